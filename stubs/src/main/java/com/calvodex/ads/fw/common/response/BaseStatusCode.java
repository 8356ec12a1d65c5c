/* Stand-in for the maker's framework status code: an exception carrying a status code and the text shown for it (written from its callers in this project). */
package com.calvodex.ads.fw.common.response;

import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;

import java.util.Locale;

/**
 * A status code that is thrown as an exception and also set on a {@link ResponseBuilder}.
 * The text shown for a code comes from the resource bundle under the key "statuscode.CODE";
 * a message given by the caller (a bundle key or plain text) takes its place.
 * Codes 0 and 6657 mean success.
 */
public class BaseStatusCode extends Exception {

	private static final long serialVersionUID = 1L;

	/** Status code of a successful request. */
	public static final int SUCCESS = 0;

	/** A log source was added and its log store is still to be configured; a success too. */
	public static final int LOGSOURCE_TO_BE_CONFIGURED = 6657;

	private final int statusCode;
	private final String message;
	private String displayText;

	private BaseStatusCode(int statusCode, String message) {
		super(resolve(statusCode, message, Locale.ENGLISH));
		this.statusCode = statusCode;
		this.message = message;
		this.displayText = getMessage();
	}

	public static BaseStatusCode getBaseStatusCode(int statusCode) {
		return new BaseStatusCode(statusCode, null);
	}

	/**
	 * For codes read as numbers of another width, such as a status column.
	 */
	public static BaseStatusCode getBaseStatusCode(long statusCode) {
		return getBaseStatusCode(Math.toIntExact(statusCode));
	}

	/**
	 * @param message a bundle key, or the text itself when the bundle has no such key
	 */
	public static BaseStatusCode getBaseStatusCode(int statusCode, String message) {
		return new BaseStatusCode(statusCode, message);
	}

	/**
	 * @param message        the text shown (a bundle key or the text itself)
	 * @param details        a longer description of the failure, which no caller reads back
	 * @param tbShootingLink a help link for the failure, which no caller reads back (callers pass "")
	 */
	public static BaseStatusCode getBaseStatusCode(int statusCode, String message, String details, String tbShootingLink) {
		return new BaseStatusCode(statusCode, message);
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The code this status was created with.
	 */
	public int getOrgStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		return statusCode == SUCCESS || statusCode == LOGSOURCE_TO_BE_CONFIGURED;
	}

	/**
	 * The text for this code, in English until {@link #resolveDisplayText(Locale)} is called.
	 */
	public String getDisplayText() {
		return displayText;
	}

	/**
	 * The bundle's help link "statuscode.CODE.link", or an empty string.
	 */
	public String getTbShootingLink() {
		ADSResourceBundle bundle = I18N.getInstance().getBundle();
		String key = "statuscode." + statusCode + ".link";
		return bundle.containsKey(key) ? bundle.getString(key) : "";
	}

	/**
	 * Sets the display text in the given locale and returns this status.
	 */
	public BaseStatusCode resolveDisplayText(Locale locale) {
		displayText = resolve(statusCode, message, locale);
		return this;
	}

	private static String resolve(int statusCode, String message, Locale locale) {
		ADSResourceBundle bundle = I18N.getInstance().getBundle(locale);
		if (message != null) {
			return bundle.getString(message);
		}
		String key = "statuscode." + statusCode;
		return bundle.containsKey(key) ? bundle.getString(key) : "Status code " + statusCode;
	}

	@Override
	public String toString() {
		return "BaseStatusCode[" + statusCode + "] " + displayText;
	}
}
