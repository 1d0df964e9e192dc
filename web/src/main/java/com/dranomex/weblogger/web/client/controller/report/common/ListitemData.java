/*
 * Pairs a value with a display label for list widgets. Equality and hashing use only the value, so
 * two items with different labels count as one in sets and maps.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

/**
 * Elemento di una lista (listbox/combobox): un valore con la relativa etichetta da visualizzare.
 * Due elementi sono uguali se hanno lo stesso valore, indipendentemente dall'etichetta.
 *
 * @param <T> tipo del valore
 */
public class ListitemData<T> {
	private final T value;
	private final String label;

	public ListitemData(final T value, final String label) {
		this.value = value;
		this.label = label;
	}

	public T getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public int hashCode() {
		return (value == null) ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
		// plain ListitemData.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ListitemData<?> other = (ListitemData<?>) obj;
		return (value == null) ? other.value == null : value.equals(other.value);
	}

	@Override
	public String toString() {
		// String conversion yields the label, or null if none was given.
		return label;
	}
}
