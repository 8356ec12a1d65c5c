/*
 * Holds a task ID that is set once at construction; the constructor is package-private and the
 * setter is private.
 */
package com.calvodex.itsf.common.logcollection.logstore.jdkapi;

public class JDKAPIInfo {

	JDKAPIInfo(Long taskID) {
		setTaskID(taskID);
	}

	private Long taskID = null;

	public Long getTaskID() {
		return taskID;
	}

	private void setTaskID(Long taskID) {
		this.taskID = taskID;
	}

}
