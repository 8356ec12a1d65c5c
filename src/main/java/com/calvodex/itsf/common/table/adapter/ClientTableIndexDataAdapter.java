/*
 * Base for index-backed table adapters that holds query settings for subclasses to read: a time
 * window, sort field and direction, search direction, selected and dummy columns, and a hit count.
 * Paging and criteria are no-op defaults here, since page returns null and addCriteria ignores its
 * arguments.
 */
package com.calvodex.itsf.common.table.adapter;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.TableUniqueIdentifier;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.itsf.common.table.datasource.FieldInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;

public abstract class ClientTableIndexDataAdapter extends ClientTableDataAdapter
{

    public static enum SearchCondition {
        EQUAL, NOTEQUAL, CONTAINS, EQUALS_REGEX, EXISTS
    }

    protected String sortField = null;
    protected boolean sortOrder;
    protected boolean isForwardSearch = true;

    /**
     * Starts null and nothing in this class assigns it. A subclass must set a list before
     * setFields, addField or getAllColumns is called, because all three dereference it.
     */
    protected List<FieldInfo<String>> selectFields = null;
    protected List<FieldInfo<String>> dummyColumn = null;

    /**
     * Returned by getTotalCount; no code in this class changes it from 0.
     */
    protected Long hitCount = 0l;

    public ClientTableIndexDataAdapter(TableUniqueIdentifier tableIdentifier, Locale locale, TimeZone timeZone, String dateFormat) throws BaseStatusCode
    {
        super(tableIdentifier, locale, timeZone, dateFormat);
    }

    public void setStartTime(long strt)
    {
        this.startTIme = strt;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public long getStartTime()
    {
        return this.startTIme;
    }

    public long getEndTime()
    {
        return this.endTime;
    }

    public long getTotalCount() throws BaseStatusCode
    {
        return hitCount;
    }

    public JSONArray page(int pageLength, int indexType, long startTime, long endTime)
    {
        return null;
    }
    public void addCriteria(String field , Object value , SearchCondition condn) throws BaseStatusCode
    {

    }
    public void addSort(String field, boolean isAscending)
    {
        // Only one sort is held, so each call replaces the previous field and direction.
        sortField = field;
        sortOrder = isAscending;
    }

    public String getSortField()
    {
        return sortField;
    }
    public boolean getSortOrder()
    {
        return sortOrder;
    }

    public void setForwardSearch(boolean frwdSearch)
    {
        isForwardSearch = frwdSearch;
    }

    /**
     * Appends to the current selection rather than replacing it; a null list is ignored.
     */
    public void setFields(List<FieldInfo<String>> fieldList)
    {
        if (fieldList != null)
        {
            selectFields.addAll(fieldList);
        }
    }

    public void addField(FieldInfo<String> field)
    {
        if (field != null)
        {
            selectFields.add(field);
        }
    }

    /**
     * Replaces any earlier dummy list and keeps the caller's list reference. Passing null clears
     * it.
     */
    public void setDummyFields(List<FieldInfo<String>> dummyColumn)
    {
        this.dummyColumn = dummyColumn;
    }


    public List<FieldInfo<String>> getAllColumns()
    {
        // Copies into a new list, selected fields first and dummy columns after, so callers can
        // change the result without touching the adapter's lists. For example, selected a, b and
        // dummy x give a, b, x.
        ArrayList<FieldInfo<String>> cols = new ArrayList<FieldInfo<String>>(selectFields);
        if (dummyColumn != null)
        {
            cols.addAll(dummyColumn);
        }

        return cols;
    }
}
