package com.calvodex.itsf.onpremise;

import com.calvodex.itsf.common.factory.AuditBase;

import java.util.logging.Logger;

/**
 * The AUDIT_IMPL behind AuditHandler. No table of the program keeps an audit trail, so each
 * audited action is written to the log of the "audit" logger.
 */
public class AuditImpl implements AuditBase {

	/**
	 * The logger is named "audit" rather than after the class, so its output can be routed to its
	 * own handler.
	 */
	private static final Logger AUDIT_LOGGER = Logger.getLogger("audit");

	@Override
	public void hostAddAudit(String s) {
		// The caller's string is written as given; a null shows as "null".
		AUDIT_LOGGER.info("Device added: " + s);
	}

	@Override
	public void hostUpdateAudit(String s) {
		AUDIT_LOGGER.info("Device updated: " + s);
	}
}
