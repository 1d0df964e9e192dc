/*
 * Builds the grouped grid model for the variable editor of one device. create walks the device's
 * items from the given service. It keeps those whose global id, description, polling priority or
 * watched-event label contains the filter text. Each kept item becomes a row carrying its block
 * name, engineering unit, read state, banner category and numeric type. The returned model uses
 * openBlockName to decide which groups start open, and Filter is a separate test on description
 * and enabled state.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.util.CategoryUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableEditorModelBuilder {

	private static final Logger logger = LoggerFactory.getLogger(VariableEditorModelBuilder.class);

	public static class Filter {

		private final String token;
		private final boolean readingEnabledOnly;

		public Filter(final String token, final boolean readingEnabledOnly) {
			// Surrounding spaces are trimmed, so "  temp " becomes "temp". A null or blank token
			// becomes null, meaning no text test.
			this.token = ((token != null) && !token.trim().isEmpty()) ? token.trim() : null;
			this.readingEnabledOnly = readingEnabledOnly;
		}

		/**
		 * With a token set, an item with no description never matches, because an empty string
		 * contains no non-empty token.
		 */
		public boolean accept(final Item item) {
			if (readingEnabledOnly && !item.getXvarElement().isEnabled()) {
				return false;
			}
			if (token == null) {
				return true;
			}
			String description = item.getXvarElement().getDescription();
			if (description == null) {
				description = "";
			}
			return description.toUpperCase().indexOf(token.toUpperCase()) >= 0;
		}

		public String getToken() {
			return token;
		}

		public boolean isReadingEnabledOnly() {
			return readingEnabledOnly;
		}

	}

	public static VariableEditorGroupsModel create(final XvarService writableXvarService, final String filter, final int deviceId,
			final String openBlockName, final AuthorizationsService permissionsService) {

		logger.debug("Creazione modello");

		final List<VariableEditorRowModel> rowDatas = new ArrayList<VariableEditorRowModel>();
		for (final Item item : writableXvarService.getItems(deviceId, false)) {
			if (!matches(item, filter)) {
				continue;
			}
			final String globalId = item.getXvarElement().getGlobalId();
			final String blockName = writableXvarService.getVariableBlockName(globalId);
			final String engUnit = writableXvarService.getVariableEngUnit(globalId);
			final boolean currentlyReadingEnabled = writableXvarService.isReadEnabled(globalId);
			final boolean bannerVariable = isBannerVariable(globalId, writableXvarService);
			// Only the NUMERIC return type marks a row as numeric.
			final boolean numeric = ReturnDataType.NUMERIC.equals(writableXvarService.getReturnDataType(globalId));
			rowDatas.add(new VariableEditorRowModel(item, blockName, engUnit, numeric, currentlyReadingEnabled, bannerVariable));
		}

		logger.debug("Selezionate {} variabili per il modello", rowDatas.size());

		return new VariableEditorGroupsModel(rowDatas) {
			@Override
			protected boolean createGroupClose(final Object[] groupdata, final int index, final int col) {
				if ((openBlockName != null) && !openBlockName.isEmpty()) {
					final VariableEditorRowModel rowData = (VariableEditorRowModel) groupdata[0];
					return !openBlockName.equalsIgnoreCase(rowData.getBlockName());
				} else {
					return super.createGroupClose(groupdata, index, col);
				}
			}
		};
	}

	private static boolean isBannerVariable(final String globalId, final XvarService writableXvarService) {
		final Set<String> categories = writableXvarService.getVariableCategories(globalId);
		// A variable counts as a banner variable when CategoryUtils finds "banner" among its
		// categories.
		return CategoryUtils.hasCategory("banner", categories);
	}

	private static boolean matches(final Item item, final String filter) {

		// The filter is used untrimmed and compared ignoring case. An empty string matches every
		// item, since indexOf of "" is 0.
		if (filter == null) {
			return true;
		}

		String globalId = item.getXvarElement().getGlobalId();
		if (globalId == null) {
			globalId = "";
		}
		String description = item.getXvarElement().getDescription();
		if (description == null) {
			description = "";
		}
		String pollingPriority = item.getXvarElement().getPollingPriority().name();
		if (pollingPriority == null) {
			pollingPriority = "";
		}
		Event event = null;
		// The event is resolved through the registry's XvarService only when a watched event is
		// set. An event named Start with id 5 gives the label "Start - (evId:5)", so the filter
		// "evid:5" matches it.
		if (item.getXvarElement().getWatchedEvent() != null) {
			XvarService xvarService;
			xvarService = WebLoggerRegistry.get(XvarService.class);
			event = xvarService.getEvent(item.getXvarElement().getWatchedEvent());
		}
		String eventStr = "";
		if (event != null) {
			eventStr = event.getName() + " - (evId:" + event.getEventId() + ")";
		}
		return (globalId.toUpperCase().indexOf(filter.toUpperCase()) >= 0) || (description.toUpperCase().indexOf(filter.toUpperCase()) >= 0)
				|| (pollingPriority.toUpperCase().indexOf(filter.toUpperCase()) >= 0) || (eventStr.toUpperCase().indexOf(filter.toUpperCase()) >= 0);
	}
}
