/* Stand-in for the maker's framework resource bundle: the product's texts in one locale (written from its callers in this project). */
package com.calvodex.ads.fw.common.i18n;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The texts of one locale, read from the resource bundle {@link I18N#BUNDLE_NAME}. A key the bundle
 * does not hold is answered with the key itself, so a text stored in the database as plain words
 * (rather than as a key) shows as it is; {@link #containsKey(String)} tells the two apart.
 */
public class ADSResourceBundle extends ResourceBundle {

	private final ResourceBundle texts;

	ADSResourceBundle(ResourceBundle texts) {
		this.texts = texts;
	}

	@Override
	protected Object handleGetObject(String key) {
		return texts.containsKey(key) ? texts.getObject(key) : key;
	}

	@Override
	protected Set<String> handleKeySet() {
		return texts.keySet();
	}

	@Override
	public Enumeration<String> getKeys() {
		return texts.getKeys();
	}

	@Override
	public Locale getLocale() {
		return texts.getLocale();
	}
}
