/*
 * Defaults a handler supplies for bulk data: delimiter, null marker, enclose character, escaping
 * and batch limit.
 */
package com.calvodex.itsf.common.database;

public interface DefaultValueProvider
{
    public int getBulkUploadLimit();
    
    public String getFieldDelimiter();

    public String getNullValue();

    public String getEncloseChar();

    public String getEscapedString(String data);

}
