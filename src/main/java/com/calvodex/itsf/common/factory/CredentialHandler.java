/*
 * Static access to the CredentialAdapter registered under CREDENTIAL_IMPL, looked up once during
 * class initialization. Both overloads return whatever the adapter returns for the same arguments.
 */
package com.calvodex.itsf.common.factory;

import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.credential.BaseCredentialHandler;

public class CredentialHandler {
    private static final CredentialAdapter CREDENTIAL_ADAPTER;

    static {
        CredentialAdapter credentialAdapter = null;
        try {
            // A failed lookup, or a result of another type, is printed and leaves the adapter
            // null.
            credentialAdapter = (CredentialAdapter) ObjectFactory.getInstance().getImpl("CREDENTIAL_IMPL");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CREDENTIAL_ADAPTER = credentialAdapter;
        }
    }

    public static BaseCredentialHandler getCredentialHandler(){
        return CREDENTIAL_ADAPTER.getCredentialHandler();
    }

    public static BaseCredentialHandler getCredentialHandler(String handlerKey){
        return CREDENTIAL_ADAPTER.getCredentialHandler(handlerKey);
    }
}
