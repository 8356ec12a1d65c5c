/*
 * Static front for the AuditBase implementation registered under AUDIT_IMPL, resolved once at
 * class load. Both methods forward their string unchanged.
 */
package com.calvodex.itsf.common.factory;

import com.calvodex.ads.fw.common.util.ObjectFactory;

public class AuditHandler {

    private static final AuditBase AUDIT_ADAPTER;

    static {
        AuditBase auditBase = null;
        try {
            auditBase = (AuditBase) ObjectFactory.getInstance().getImpl("AUDIT_IMPL");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Assigned in finally so the final field is set exactly once on both paths.
            AUDIT_ADAPTER = auditBase;
        }
    }

    public static void hostAddAudit(String s){
        AUDIT_ADAPTER.hostAddAudit(s);
    }

    public static void  hostUpdateAudit(String s){
        AUDIT_ADAPTER.hostUpdateAudit(s);
    }
}
