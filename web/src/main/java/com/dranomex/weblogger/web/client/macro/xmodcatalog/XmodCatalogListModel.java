/*
 * Builds the xmod catalog list model once, in the constructor. It reads every row from the DAO,
 * sorts the rows by supplier and then model, and keeps those that match the text filter and are
 * not listed under hiddenXmod in the user properties bean. The total row count is kept separately,
 * so callers can tell an empty catalog from one emptied by filtering.
 */
package com.dranomex.weblogger.web.client.macro.xmodcatalog;

import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.web.client.AppContext;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zul.ListModelList;

class XmodCatalogListModel extends ListModelList {
	private static final Logger logger = LoggerFactory.getLogger(XmodCatalogListModel.class);

	private static final Splitter xmodSplitter = Splitter.on(";").trimResults();

	private int unfilteredSize = 0;

	/**
	 * Crea il modello
	 *
	 * @param textFilter
	 *        filtro testuale (null o stringa vuota per non filtrare)
	 *
	 */
	public XmodCatalogListModel(String textFilter) {

		try {
			final PropertiesConfiguration propConfig = AppContext.getApplicationContext().getBean("wlWebclientUserProperties", PropertiesConfiguration.class);
			final List<Object> hiddenXmods = propConfig.getList("hiddenXmod");

			final List<XmodData> datas = sort(XmodDataDAO.getAll());
			for (XmodData xmodData : datas) {
				if (accept(xmodData, textFilter, hiddenXmods)) {
					add(xmodData);
				}
			}
			// Stays 0 if the DAO throws SQLException, because this assignment is then skipped.
			unfilteredSize = datas.size();
		} catch (SQLException e) {
			logger.error("Errore nel recupero dati xmod dal db", e);
		}
	}

	private static List<XmodData> sort(List<XmodData> data) {
		final List<XmodData> sortedData = Lists.newArrayList();
		// Sorts a copy, leaving the DAO list's order untouched; rows with equal supplier and model
		// keep their DAO order because Collections.sort is stable.
		sortedData.addAll(data);

		// Ordina
		Collections.sort(sortedData, new Comparator<XmodData>() {
			@Override
			public int compare(XmodData o1, XmodData o2) {
				final int supplierComparation = o1.getSupplier().compareToIgnoreCase(o2.getSupplier());
				if (supplierComparation == 0) {
					return o1.getModel().compareToIgnoreCase(o2.getModel());
				} else {
					return supplierComparation;
				}
			}
		});
		return sortedData;
	}

	private boolean accept(XmodData xmodData, String textFilter, List<Object> hiddenXmods) {

		// Returns early when there is no text to filter and no entry to hide.
		if ((textFilter == null || textFilter.trim().isEmpty()) && hiddenXmods.isEmpty()) {
			return true;
		}

		boolean matchTextFilter = true;
		if (textFilter != null) {
			textFilter = textFilter.trim();
			// Matches case-insensitively as a substring in any of four fields; for example, the
			// filter " x1 " is trimmed to "x1" and matches the model "AX10". A blank filter that
			// reaches this point trims to empty and matches any non-null field.
			matchTextFilter = find(textFilter, xmodData.getModel()) || find(textFilter, xmodData.getSupplier()) || find(textFilter, xmodData.getProtocol())
					|| find(textFilter, xmodData.getDeviceVersion());
		}

		boolean hide = false;
		for (Object obj : hiddenXmods) {
			// Each hidden entry has the form supplier;model;deviceVersion with trimmed parts, and
			// is compared by exact, case-sensitive equality, unlike the text filter.
			final List<String> deviceKey = xmodSplitter.splitToList((String) obj);
			if (xmodData.getSupplier().equals(deviceKey.get(0)) && xmodData.getModel().equals(deviceKey.get(1)) && xmodData.getDeviceVersion().equals(deviceKey.get(2))) {
				hide = true;
				break;
			}
		}

		return matchTextFilter && !hide;
	}

	private boolean find(String key, String in) {
		if (in == null) {
			return false;
		} else {
			// Never matches a null field.
			return in.toUpperCase().indexOf(key.toUpperCase()) >= 0;
		}
	}

	public int getUnfilteredSize() {
		return unfilteredSize;
	}
}
