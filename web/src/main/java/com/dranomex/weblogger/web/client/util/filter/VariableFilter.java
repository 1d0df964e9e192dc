/*
 * Base class for global ID filters: subclasses decide per ID in accept, and filter applies that
 * decision to a collection.
 */
package com.dranomex.weblogger.web.client.util.filter;

import java.util.Collection;
import java.util.Iterator;

public abstract class VariableFilter {

	public abstract boolean accept(String globalId);

	/**
	 * Removes rejected IDs in place through the iterator, so the collection must support
	 * Iterator.remove.
	 */
	public void filter(Collection<String> globalIds) {
		Iterator<String> it = globalIds.iterator();
		while (it.hasNext()) {
			String globalId = it.next();
			if (!accept(globalId)) {
				it.remove();
			}
		}
	}

}
