/* Stand-in for the maker's framework i18n service: hands out the product's resource bundle per locale (written from its callers in this project). */
package com.calvodex.ads.fw.common.i18n;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the product's texts, the classpath resource bundle ApplicationResources, in the asked
 * locale; a locale without its own file falls back to the English base file.
 */
public class I18N {

	public static final String BUNDLE_NAME = "ApplicationResources";

	private static final I18N INSTANCE = new I18N();

	private final Map<Locale, ADSResourceBundle> bundles = new ConcurrentHashMap<>();

	private I18N() {
	}

	public static I18N getInstance() {
		return INSTANCE;
	}

	/**
	 * The bundle of the default (English) locale.
	 */
	public ADSResourceBundle getBundle() {
		return getBundle(Locale.ENGLISH);
	}

	/**
	 * The bundle of the locale; a null locale means English.
	 */
	public ADSResourceBundle getBundle(Locale locale) {
		Locale key = (locale != null) ? locale : Locale.ENGLISH;
		return bundles.computeIfAbsent(key, l -> new ADSResourceBundle(
				ResourceBundle.getBundle(BUNDLE_NAME, l, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES))));
	}

	/**
	 * The bundle of the locale the request asks for (its Accept-Language header).
	 */
	public ADSResourceBundle getBundle(HttpServletRequest request) {
		return getBundle(request.getLocale());
	}
}
