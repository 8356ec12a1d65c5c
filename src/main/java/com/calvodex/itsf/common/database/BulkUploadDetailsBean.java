/*
 * Holds the settings for one bulk load of a data file into a table: the target table and column
 * order, field and line terminators, enclose and escape characters, a starting string, and three
 * flags. Instances are plain mutable holders with no validation. The uploader hands the bean to
 * the database handler to build the load query, then reads the delete flag after a successful
 * load.
 */
package com.calvodex.itsf.common.database;

public class BulkUploadDetailsBean
{
    /**
     * Stays null until set. Every String field here starts null, so whatever reads the bean must
     * cope with unset values.
     */
    private String                  tableName          = null;

    private String                  columnOrder        = null;

    private String                  fieldTerminator    = null;

    private String                  lineTerminator     = null;

    private String                  encloseChar        = null;

    private String                  escapeChar         = null;

    private String                  startingString     = null;
    
    /**
     * Defaults to true, so the uploader deletes each data file after a successful load unless a
     * caller turns this off.
     */
    private boolean                 deleteAfterDump    = true;

    /**
     * Defaults to false. Nothing in this class acts on it; it is only carried to whatever reads
     * the bean.
     */
    private boolean                 characterFormat    = false;
    
    /**
     * Defaults to true. Like the other settings, it is only carried here and applied by whatever
     * reads it.
     */
    private boolean                 nullValueForEmptyColumn = true;

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getColumnOrder()
    {
        return columnOrder;
    }

    public void setColumnOrder(String columnOrder)
    {
        this.columnOrder = columnOrder;
    }

    public String getFieldTerminator()
    {
        return fieldTerminator;
    }

    public void setFieldTerminator(String fieldTerminator)
    {
        this.fieldTerminator = fieldTerminator;
    }

    public String getLineTerminator()
    {
        return lineTerminator;
    }

    public void setLineTerminator(String lineTerminator)
    {
        this.lineTerminator = lineTerminator;
    }

    public String getEncloseChar()
    {
        return encloseChar;
    }

    public void setEncloseChar(String encloseChar)
    {
        this.encloseChar = encloseChar;
    }

    public String getEscapeChar()
    {
        return escapeChar;
    }

    public void setEscapeChar(String escapeChar)
    {
        this.escapeChar = escapeChar;
    }

    public boolean isDeleteAfterDump()
    {
        return deleteAfterDump;
    }

    public void setDeleteAfterDump(boolean deleteAfterDump)
    {
        this.deleteAfterDump = deleteAfterDump;
    }

    public boolean isCharacterFormat()
    {
        return characterFormat;
    }

    public void setCharacterFormat(boolean characterFormat)
    {
        this.characterFormat = characterFormat;
    }

    public void setStartingString(String startingString)
    {
        this.startingString = startingString;
    }

    public String getStartingString()
    {
        return startingString;
    }

    public void setNullValueForEmptyColumn(boolean nullValueForEmptyColumn)
    {
        this.nullValueForEmptyColumn = nullValueForEmptyColumn;
    }

    public boolean isNullValueForEmptyColumn()
    {
        return nullValueForEmptyColumn;
    }

}
