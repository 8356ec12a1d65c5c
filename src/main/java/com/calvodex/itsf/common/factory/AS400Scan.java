/*
 * Single-method contract that AS400Handler forwards fetchTask calls to.
 */
package com.calvodex.itsf.common.factory;

public interface AS400Scan {

    public void fetchTask(String dnsname, long deviceId);

}
