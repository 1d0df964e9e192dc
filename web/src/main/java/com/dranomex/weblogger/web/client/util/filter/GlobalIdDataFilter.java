/*
 * Acts as an allow list or a deny list of global IDs, depending on the accept flag.
 */
package com.dranomex.weblogger.web.client.util.filter;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalIdDataFilter extends VariableFilter {
	
	private static final Logger logger = LoggerFactory.getLogger(GlobalIdDataFilter.class);
	
	private final List<String> globalIds;
	
	private boolean accept = true;
	
	public GlobalIdDataFilter(String globalId, boolean accept){
		this(Lists.newArrayList(globalId), accept);
	}
	
	public GlobalIdDataFilter(Collection<String> globalId, boolean accept){
		this.accept = accept;
		// Copies the IDs into a new list, so later changes to the caller's collection do not
		// affect the filter.
		this.globalIds = Lists.newArrayList(globalId);
	}
	
	@Override
	public boolean accept(String globalId) {
		// With list {"a"} and accept false, "a" gives false == true and is rejected, while "b"
		// gives false == false and is kept.
		return this.accept == this.globalIds.contains(globalId);
	}
	
	@Override
	public String toString() {
		return "GlobalIdDataFilter [globalIds=" + globalIds + ", accept=" + accept + "]";
	}
}
