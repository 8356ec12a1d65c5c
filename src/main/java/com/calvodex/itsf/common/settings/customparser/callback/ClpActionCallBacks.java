package com.calvodex.itsf.common.settings.customparser.callback;

import com.calvodex.itsf.common.settings.customparser.handler.ClpActions;

import java.util.List;

/**
 * Base hooks for custom parser changes. Every method here is an empty no-op, so nothing happens
 * unless a subclass overrides it. Only canDeleteFields and onFieldDelete declare exceptions, so
 * only those two can refuse a change by throwing.
 */
public class ClpActionCallBacks
{

	/**
	 * It will be called when a particular rule is added or deleted
	 *
	 * @param actionType
	 * @param rules
	 */
	public void onRuleModification(ClpActions.ActionType actionType, List<String> rules)
	{

	}

	/**
	 * It will be called when field getting edited
	 *
	 * @param oldFieldName
	 * @param newFieldName
	 */
	public void onFieldEdit(String oldFieldName, String newFieldName)
	{

	}

	/**
	 * It will be called before when a particular field getting removed ,It may throw Exception for Same or different field remove
	 * @param fields
	 * @throws Exception
	 */
	public void canDeleteFields(List<String> fields) throws Exception {
	}

	/**
	 * It will be called when a particular field or fields delete
	 * @param fields
	 * @throws Exception
	 */
	public void onFieldDelete(List<String> fields) throws Exception {
	}

	/**
	 * It will be called when format updated
	 * @param formatName
	 */
	public void onFormatUpdate(String formatName){
	}

	/**
	 * It will be called when a particular field or fields added
	 * @param fields
	 */
	public void onFieldsAdd(List<String> fields){

	}

}
