package com.calvodex.itsf.onpremise;

import com.calvodex.itsf.common.credential.BaseCredentialHandler;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.factory.CredentialAdapter;

/**
 * The CREDENTIAL_IMPL behind CredentialHandler. Host credentials are the one kind the program
 * keeps.
 */
public class CredentialAdapterImpl implements CredentialAdapter {

	@Override
	public BaseCredentialHandler getCredentialHandler() {
		// Each call returns a new handler.
		return new HostCredentialHandler();
	}

	@Override
	public BaseCredentialHandler getCredentialHandler(String handlerKey) {
		// Keyed handlers are not supported; callers have to use the form without an argument.
		throw new UnsupportedOperationException();
	}
}
