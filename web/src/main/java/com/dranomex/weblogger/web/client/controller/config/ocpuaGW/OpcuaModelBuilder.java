/*
 * Builds the grouped model for the variable grid and offers a Filter that matches variable items
 * by enabled state and description text.
 */
package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

import com.dranomex.weblogger.schema.xvar.Item;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpcuaModelBuilder {

	private static final Logger logger = LoggerFactory
			.getLogger(OpcuaModelBuilder.class);

	public static class Filter {
		private final String token;
		private final boolean readingEnabledOnly;

		public Filter(String token, boolean readingEnabledOnly) {
			// A null or blank token becomes null, meaning no text filter; otherwise surrounding
			// spaces are trimmed, so " pump " searches for "pump".
			this.token = (token == null || token.trim().isEmpty()) ? null
					: token.trim();
					this.readingEnabledOnly = readingEnabledOnly;
		}

		/**
		 * The enabled check runs first; with a token the match is a case-insensitive substring
		 * test, so "PUMP" accepts "Main pump 2", and a null description never matches.
		 */
		public boolean accept(Item item) {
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

	public static OpcuaGroupsModel create(List<OpcuaGridRowModel> rowDatas, final String DeviceId) {
		logger.debug("Creazione modello");
		logger.debug("Selezionate {} variabili per il modello", rowDatas.size());

		OpcuaGroupsModel groupModel = new OpcuaGroupsModel(rowDatas) {

			// only the group of the given device stays open
			@Override
			protected boolean createGroupClose(Object[] groupdata, int index, int col) {
				// With no device id every group keeps the default close state; otherwise a group
				// stays open only when its first row's device id equals the given one, ignoring
				// case.
				if (DeviceId == null || DeviceId.isEmpty()) {
					return super.createGroupClose(groupdata, index, col);
				} else {
					OpcuaGridRowModel rowData = (OpcuaGridRowModel) groupdata[0];
					return (!DeviceId.equalsIgnoreCase(rowData.getDeviceId()));
				}
			}

		};

		return groupModel;
	}

}
