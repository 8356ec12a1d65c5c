/*
 * Contract that CredentialHandler delegates to, returning a BaseCredentialHandler with or without
 * a handler key.
 */
package com.calvodex.itsf.common.factory;

import com.calvodex.itsf.common.credential.BaseCredentialHandler;

public interface CredentialAdapter {
    BaseCredentialHandler getCredentialHandler();

    BaseCredentialHandler getCredentialHandler(String handlerKey);
}
