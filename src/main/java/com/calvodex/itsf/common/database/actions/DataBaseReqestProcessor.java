/*
 * Database helpers for discovery settings and updates. initializeWindowsAttributes looks up the
 * attributes configured for a Windows discovery category through a join from categories to
 * attribute mappings to attribute details. It fills the discovery parameters with the attribute
 * names, per-attribute details and a column-order string. The executeUpdateQuery overloads build
 * one update on a table that sets one or more columns on every row matching the criteria. They
 * pass the trailing flags unchanged to PersistenceHandler.getPersistence.
 */
package com.calvodex.itsf.common.database.actions;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.data.conversion.DefaultDataTransformer;
import com.calvodex.itsf.common.discovery.DiscoveryParameters;
import com.calvodex.itsf.common.discovery.windows.WindowsAttributes;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DataBaseReqestProcessor
{
    private static final Logger LOGGER = Logger.getLogger(DataBaseReqestProcessor.class.getName());

    public static void initializeWindowsAttributes(String categryName, JSONObject domainDetails, DiscoveryParameters parameters) throws DataAccessException
    {
        // These lists belong to the parameters object and are appended to in place; any entries
        // already there are kept.
        ArrayList<String> attributeList = parameters.getAttriubuteList();
        ArrayList<WindowsAttributes> attributeDetails = parameters.getAttriubuteDetails();
        // Collects one database column name per attribute row for the column-order string set at
        // the end.
        ArrayList<String> columnOrder = new ArrayList<String>();
        
        Table categ = Table.getTable("ELAWindowsDiscoveryCategories");
        Table attrmapping = Table.getTable("ELAWindowsAttributeMapping");
        Table attrdetails = Table.getTable("ELAWindowsAttributeDetails");

        SelectQuery query = new SelectQueryImpl(categ);
        query.addSelectColumn(Column.getColumn(null, "*"));
        // Inner joins are used for both joins, from categories to mappings and from mappings to
        // attribute details.
        query.addJoin(new Join(categ, attrmapping, new String[]{"CATEGORY_ID"}, new String[]{"CATEGORY_ID"}, Join.INNER_JOIN ));
        query.addJoin(new Join(attrmapping, attrdetails, new String[]{"ATTRIB_ID"}, new String[]{"ATTRIB_ID"}, Join.INNER_JOIN ));
        query.addSortColumn(new SortColumn(Column.getColumn("ELAWindowsAttributeMapping", "PRIORITY"), true));

        // Restricts the result to the category whose name equals the given name.
        Criteria crit = new Criteria(Column.getColumn("ELAWindowsDiscoveryCategories", "CATEGORY_NAME"), categryName, QueryConstants.EQUAL, false );

        query.setCriteria( crit );

        DataObject dobj = PersistenceHandler.getPersistenceLite().get( query );
        // Only the attribute detail rows are read. Each one becomes one attribute and adds one
        // entry to each of the three lists.
        Iterator<?> itr = dobj.getRows("ELAWindowsAttributeDetails");
        while (itr.hasNext())
        {
            WindowsAttributes attr = new WindowsAttributes();
            Row row = (Row) itr.next();
            // The LDAP name serves as the field name, as the entry added to the attribute list,
            // and as the fallback source attribute.
            String attrName = (String) row.get("ATTRIB_LDAP_NAME");
            attr.setAttributeName((String) row.get("ATTRIB_DISP_NAME"));
            attr.setFieldName(attrName);

            if (row.get("ATTRIB_SOURCE_FIELD") != null)
            {
                attr.setSourceAttribute((String) row.get("ATTRIB_SOURCE_FIELD"));
            }
            else
            {
                attr.setSourceAttribute(attrName);
            }
            
            // Runs the registered transformer with no input value and a map holding the domain
            // details under the key discoverydomaindetails. Its result, turned into a string,
            // becomes the field's default value.
            if ( row.get("DEFAULTVALUE_CONVERSION_ID") != null)
            {
                HashMap<String, Object> args = new HashMap<String, Object> ();
                args.put("discoverydomaindetails", domainDetails);
                Object afterConversion = null;
                Long transFormer = (Long) row.get("DEFAULTVALUE_CONVERSION_ID");
                if (transFormer != null)
                {
                    try
                    {
                        afterConversion = DefaultDataTransformer.getTransformer(transFormer).transform(null, args, null);
                    }
                    catch (BaseStatusCode code)
                    {
                        // A conversion error is logged at fine level and leaves the default unset;
                        // the attribute is still added.
                        LOGGER.fine("Got Exception while converting Field " + attr.getFieldName() + " ,  Details " + code.getMessage());
                    }
                    if (afterConversion != null)
                    {
                        attr.setFieldDefaultValue(afterConversion.toString());
                    }
                }
            }
            
            // The transformer ID is copied only when present; otherwise the attribute keeps its
            // initial value.
            if (row.get("TRANSFORMER_ID") != null)
            {
                attr.setTransFormerID((Long) row.get("TRANSFORMER_ID"));
            }
            attributeList.add(attrName);
            attributeDetails.add(attr);
            columnOrder.add((String) row.get("ATTRIB_COLUMN_NAME"));
         }
        // Joins the collected column names into one string with the string utility and stores it
        // as the parameters' column order.
        parameters.setColumnOrder(StringUtil.listToString(columnOrder));
    }

    public static void executeUpdateQuery(String tableName, String column,  Object value, Criteria criteria, boolean... flag ) throws DataAccessException
    {
        UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn(column, value);
        PersistenceHandler.getPersistence( flag ).update(updateQuery);
    }
    
    public static void executeUpdateQuery(String tableName, List<String> column,  List<Object> value, Criteria criteria, boolean... flag ) throws DataAccessException
    {
        UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
        updateQuery.setCriteria(criteria);
        // Column names and values are paired by index. The value list needs at least as many
        // entries as the column list, and any extra values are ignored.
        for (int index = 0; index < column.size(); index++)
        {
            updateQuery.setUpdateColumn(column.get(index), value.get(index));    
        }
        PersistenceHandler.getPersistence( flag ).update(updateQuery);
    }
    
    public static void executeUpdateQuery(String tableName, Map<String, Object> data, Criteria criteria, boolean... flag ) throws DataAccessException
    {
        UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
        updateQuery.setCriteria(criteria);
        Set<?> keySet = data.keySet();
        // Each map key becomes a column name through toString and is set to its mapped value.
        for (Object key : keySet)
        {
            updateQuery.setUpdateColumn(key.toString(), data.get(key));    
        }
        PersistenceHandler.getPersistence( flag ).update(updateQuery);
    }
}
