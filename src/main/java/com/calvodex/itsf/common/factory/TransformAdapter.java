/*
 * Contract for value transformers that share one signature. Each receives a value, a map from
 * Column to data and caller-specific arguments, and returns the converted value.
 */
package com.calvodex.itsf.common.factory;

import com.adventnet.ds.query.Column;

import java.util.Map;

import org.json.JSONException;

public interface TransformAdapter {
    /**
     * Only the first two methods declare JSONException. The rest return Object or String without
     * checked exceptions.
     */
    Object isFIMFilterConfigured(Object value, Map<Column, Object> columnVSData, Map<Object, Object> userSpecificArgs)
            throws JSONException;

    Object getFIMUserAuditStatus(Object value, Map<Column, Object> columnVSData,
                                 Map<Object, Object> userSpecificArgs) throws JSONException;

    Object getLogFileDirectory(Object value, Map<Column, Object> columnVSData,
                               Map<Object, Object> userSpecificArgs);

    Object getWebServerStatus(Object value, Map<Column, Object> columnVSData,
                              Map<Object, Object> userSpecificArgs);

    /**
     * The last three methods return String rather than Object.
     */
    String convertAlertType(Object value, Map<Column, Object> columnVSData,
                            Map<Object, Object> userSpecificArgs);

    String convertAlertDevice(Object value, Map<Column, Object> columnVSData,
                              Map<Object, Object> userSpecificArgs);

    String getNotificationType(Object value, Map<Column, Object> columnVSData,
                               Map<Object, Object> userSpecificArgs);
}
