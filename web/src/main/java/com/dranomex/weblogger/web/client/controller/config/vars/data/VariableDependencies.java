/*
 * Builds a two-way dependency graph between variables, keyed by global id, and answers
 * enable-state queries over it. init reads every configured item and every virtual variable. For
 * each, it records which global ids its value is computed from, and it fills two multimaps that
 * mirror each other. Lookups return empty collections until init has run, and calling init again
 * rebuilds both maps from scratch. The enable queries and enableReading use the virtual variable
 * service when it knows the id, and the item's xvar element otherwise.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.data;

import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableDependencies {

	private static final Logger logger = LoggerFactory.getLogger(VariableDependencies.class);
	private final XvarService xvarService;
	private final XvvarService xvvarService;
	/**
	 * Maps a source global id to the ids computed from it. parents holds the same edges reversed,
	 * and HashMultimap drops repeated pairs.
	 */
	private final Multimap<String, String> children = HashMultimap.create();
	private final Multimap<String, String> parents = HashMultimap.create();

	public VariableDependencies(final XvarService xvarService, final XvvarService xvvarService) {
		this.xvarService = xvarService;
		this.xvvarService = xvvarService;
	}

	public void init() {
		logger.debug("Init variable dependencies");
		children.clear();
		parents.clear();
		for (final Item item : xvarService.getItems()) {
			final Variable xmodVar = xvarService.getXmodVariable(item);
			if (xmodVar instanceof XmodVirtualVariable) {
				final XmodVirtualVariable xmodVirtVar = (XmodVirtualVariable) xmodVar;
				// Example: suppose item V's aggregate function references variables 3 and 7, and
				// those resolve on this device to global ids A and B. Then parents gains V→A and
				// V→B, and children gains A→V and B→V.
				final Set<String> globalIds = getDependentGlobalIds(xmodVirtVar, item.getXvarElement().getDeviceId());
				add(item.getXvarElement().getGlobalId(), globalIds);
			}
		}
		logger.debug("Analisi dipendenze variabili virtuali");
		for (final Xvvar xvvar : xvvarService.getVirtualVars()) {
			final String globalId = xvvar.getGlobalId();
			add(globalId, xvvarService.getReferencedGlobalIds(globalId));
		}
	}

	private void add(final String globalId, final Collection<String> parentGlobalIds) {
		// Empty sources add nothing, so a variable with no dependencies has no key in either map,
		// and lookups on it return an empty collection.
		if (!parentGlobalIds.isEmpty()) {
			parents.putAll(globalId, parentGlobalIds);
			for (final String parentGlobalId : parentGlobalIds) {
				children.put(parentGlobalId, globalId);
			}
		}
	}

	/**
	 * Variable ids in the expression are resolved on the same device as the virtual variable. A
	 * null or blank function yields an empty set.
	 */
	private Set<String> getDependentGlobalIds(final XmodVirtualVariable xmodVirtVar, final int deviceId) {
		final Set<String> globalIds = new HashSet<String>();
		final String func = xmodVirtVar.getAggregateFunction();
		if ((func != null) && !func.trim().isEmpty()) {
			final Set<Integer> variableIds = JEXLExpressionManager.getReferencedVariableIds(func);
			for (final Integer variableId : variableIds) {
				final Item item = xvarService.getItem(deviceId, variableId);
				globalIds.add(item.getXvarElement().getGlobalId());
			}
			return globalIds;
		} else {
			return globalIds;
		}
	}

	public Collection<String> getParentGlobalIds(final String globalId) {
		return parents.get(globalId);
	}

	public Collection<String> getChildrenGlobalIds(final String globalId) {
		return children.get(globalId);
	}

	/**
	 * Lists dependents whose reading is currently enabled, in the multimap's iteration order.
	 * getDisabledParents is the mirror of this for sources.
	 */
	public Collection<String> getEnabledChildren(final String globalId) {
		final Collection<String> enabledChildren = new ArrayList<String>();
		for (final String child : children.get(globalId)) {
			if (isReadingEnabled(child)) {
				enabledChildren.add(child);
			}
		}
		return enabledChildren;
	}

	public boolean isReadingEnabled(final String globalId) {
		if (xvvarService.isVirtualVar(globalId)) {
			return xvvarService.getVirtualVar(globalId).isEnabled();
		} else {
			return xvarService.getItem(globalId).getXvarElement().isEnabled();
		}
	}

	public Collection<String> getDisabledParents(final String globalId) {
		final Collection<String> disabledParents = new ArrayList<String>();
		for (final String parent : parents.get(globalId)) {
			if (!isReadingEnabled(parent)) {
				disabledParents.add(parent);
			}
		}
		return disabledParents;
	}

	/**
	 * Enables only this id and does not touch its sources, which getDisabledParents can list
	 * beforehand.
	 */
	public void enableReading(final String globalId) {
		if (xvvarService.isVirtualVar(globalId)) {
			xvvarService.getVirtualVar(globalId).setEnabled(true);
		} else {
			xvarService.getItem(globalId).getXvarElement().setEnabled(true);
		}
	}

}
