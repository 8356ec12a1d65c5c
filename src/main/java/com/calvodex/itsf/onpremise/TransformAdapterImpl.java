package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.calvodex.ads.fw.common.table.converter.ConversionConstants;
import com.calvodex.itsf.common.factory.TransformAdapter;
import com.calvodex.itsf.common.logsource.base.config.LogSourceConfigUtil;
import com.calvodex.itsf.common.logsource.constants.LogFormatConstants;

import java.util.Map;

/**
 * Table value transformers of TransformHandler (TRANSFORM_METHODS_IMPL). Only isFIMFilterConfigured
 * is named by a table definition (the FIM devices table); no line of the program and no table
 * definition uses the others, so what they would show is not known.
 */
public class TransformAdapterImpl implements TransformAdapter {

	/**
	 * Whether file integrity monitoring is configured on the host of the row, whose HOST_ID is the
	 * column given as the transformer's argument.
	 */
	@Override
	public Object isFIMFilterConfigured(Object value, Map<Column, Object> columnVSData, Map<Object, Object> userSpecificArgs) {
		// DEFAULT_ARGS holds the columns given as the transformer's arguments. The first of them
		// is read as the HOST_ID column.
		Column[] columns = (Column[]) userSpecificArgs.get(ConversionConstants.DEFAULT_ARGS);
		Object hostId = (columns == null || columns.length == 0) ? null : columnVSData.get(columns[0]);
		// With no argument column, or no value in the row, the result is false and no lookup runs.
		if (hostId == null) {
			return Boolean.FALSE;
		}
		// Going through Number accepts both Integer and Long values from the row.
		return LogSourceConfigUtil.isFormatAlreadyConfigured(((Number) hostId).longValue(), LogFormatConstants.FIM);
	}

	@Override
	public Object getFIMUserAuditStatus(Object value, Map<Column, Object> columnVSData, Map<Object, Object> userSpecificArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getLogFileDirectory(Object value, Map<Column, Object> columnVSData, Map<Object, Object> userSpecificArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getWebServerStatus(Object value, Map<Column, Object> columnVSData, Map<Object, Object> userSpecificArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String convertAlertType(Object value, Map<Column, Object> columnVSData, Map<Object, Object> userSpecificArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String convertAlertDevice(Object value, Map<Column, Object> columnVSData, Map<Object, Object> userSpecificArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNotificationType(Object value, Map<Column, Object> columnVSData, Map<Object, Object> userSpecificArgs) {
		throw new UnsupportedOperationException();
	}
}
