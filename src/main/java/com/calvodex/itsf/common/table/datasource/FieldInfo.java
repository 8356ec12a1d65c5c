/*
 * Holds one column's key, numeric id and type name. Each setter returns the same instance so calls
 * can be chained. toString yields the key through String.valueOf, giving "null" when no key is
 * set.
 */
package com.calvodex.itsf.common.table.datasource;

public class FieldInfo<T> {
    protected T fieldKey = null;
    protected Long fieldID = null;
    protected String fieldType = null;

    public Long getFieldID()
    {
        return this.fieldID;
    }
    public FieldInfo<T> setFieldID(Long fieldID)
    {
        this.fieldID = fieldID;
        return this;
    }

    public T getFieldKey() {
        return fieldKey;
    }

    public FieldInfo<T> setFieldKey(T fieldKey) {
        this.fieldKey = fieldKey;
        return this;
    }

    public String getFieldType() {
        return fieldType;
    }

    public FieldInfo<T> setFieldType(String type) {
        this.fieldType = type;
        return this;
    }

    public String toString() {
        return String.valueOf(fieldKey);
    }
}
