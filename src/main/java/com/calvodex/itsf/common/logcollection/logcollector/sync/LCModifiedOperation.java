/*
 * Lists the operations that can be applied to a collector item, with a two-way mapping between
 * each constant and a string name.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync;

public enum LCModifiedOperation {
	ADD , DELETE , DISABLE , ENABLE , SCAN_NOW , UPDATE;
	/**
	 * Scans every constant and returns the first whose getName equals op, or null when nothing
	 * matches; a null op throws NullPointerException.
	 */
	public static LCModifiedOperation getOperation(String op){
		for(LCModifiedOperation lcModifiedOperation : LCModifiedOperation.class.getEnumConstants()){
			if(op.equals(lcModifiedOperation.getName())){
				return lcModifiedOperation;
			}
		}
		return null;
	}
	public String getName(){
		switch(this){
		case ADD:
			return "ADD";
		case DELETE:
			return "DELETE";
		case ENABLE:
			return "ENABLE";
		case DISABLE:
			return "DISABLE";
		case SCAN_NOW:
			return "SCAN_NOW";
		case UPDATE:
			return "UPDATE";
		default:
			return null;
		}
	}
}
