package com.calvodex.itsf.common.logcollection.logcollector.request;

/**
 * Log Collector extended application Query Conditions.
 * 
 * Defines the query condition that needs to be applied.
 *
 */
public enum LCExtendedApplQueryConditions {

	/**
	 * The values 0 to 2 are the condition codes; keep them stable if they are stored.
	 */
	EQUAL (0), NOT_EQUAL (1), 
	CONTAINS (2);
	
	private long value;

	private LCExtendedApplQueryConditions(long value)
	{
		this.value = value;
	}
	
	public long getValue() {
		return value;
	}	
}
