/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a text with its locale.
 */

package org.opcfoundation.ua.builtintypes;

import java.util.Locale;

public class LocalizedText {

	private final String text;
	private final String locale;

	public LocalizedText(String text) {
		this(text, (String) null);
	}

	public LocalizedText(String text, Locale locale) {
		this(text, locale != null ? locale.toLanguageTag() : null);
	}

	public LocalizedText(String text, String locale) {
		this.text = text;
		this.locale = locale;
	}

	public String getText() {
		return text;
	}

	public String getLocaleId() {
		return locale;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LocalizedText && java.util.Objects.equals(((LocalizedText) o).text, text) && java.util.Objects.equals(((LocalizedText) o).locale, locale);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(text, locale);
	}

	@Override
	public String toString() {
		return text;
	}
}
