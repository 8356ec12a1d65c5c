/*
 * Contract that AuditHandler forwards host add and update audit strings to.
 */
package com.calvodex.itsf.common.factory;

public interface AuditBase {

    void hostAddAudit(String s);

    void  hostUpdateAudit(String s);

}
