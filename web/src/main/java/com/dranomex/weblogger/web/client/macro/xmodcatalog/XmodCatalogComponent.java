/*
 * Provides a ZK macro component that shows the xmod catalog in a list box, filtered by an embedded
 * SimpleFilterComponent. Each filter change rebuilds the list model through update, which queries
 * the catalog again and picks the empty-list message. A selection of exactly one row becomes an
 * XmodCatalogSelectionEvent carrying that row's XmodData, which is handed to the listeners
 * registered under onXmodCatalogSelection.
 */
package com.dranomex.weblogger.web.client.macro.xmodcatalog;

import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.web.client.macro.simplefilter.SimpleFilterComponent;
import com.dranomex.weblogger.web.client.macro.simplefilter.event.SimpleFilterChangeEvent;
import com.dranomex.weblogger.web.client.macro.xmodcatalog.event.XmodCatalogSelectionEvent;

import cz.datalite.zk.annotation.ZkComponent;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class XmodCatalogComponent extends HtmlMacroComponent {
	private static final Logger logger = LoggerFactory.getLogger(XmodCatalogComponent.class);

	private Listbox xmodCatalogList;

	private final XmodCatalogListRenderer xmodCatalogListRenderer = new XmodCatalogListRenderer();

	@ZkComponent
	private SimpleFilterComponent simpleFilter;

	@Override
	public void afterCompose() {
		super.afterCompose();
		logger.debug("afterCompose");

		// Skips setting the renderer and the first model load when the list box is absent, because
		// update writes to the list box.
		if (this.xmodCatalogList == null) {
			logger.error("Wiring fallito");
			return;
		}

		this.xmodCatalogList.setItemRenderer(xmodCatalogListRenderer);
		update();
	}

	/**
	 * Receives events forwarded from the embedded filter; update reads the new text again from the
	 * filter component, so the origin event is used only for logging.
	 */
	public void onSimpleFilterChange$simpleFilter(ForwardEvent event) {
		final SimpleFilterChangeEvent changeEvent = (SimpleFilterChangeEvent) event.getOrigin();
		logger.debug("Filtro reimpostato su " + changeEvent.getFilter());
		update();
	}

	public void onSelect$xmodCatalogList(ForwardEvent forwardEvent) throws Exception {
		final SelectEvent selectEvent = (SelectEvent) forwardEvent.getOrigin();

		// Raises no event when zero or several rows are selected.
		if (selectEvent.getSelectedItems().size() != 1) {
			return;
		}

		// Crea eventi
		final Listitem item = (Listitem) selectEvent.getSelectedItems().iterator().next();
		// Reads the XmodData from the attribute that the renderer stored on the item in render.
		final XmodData data = xmodCatalogListRenderer.getData(item);
		logger.debug("Selezionato {} {} {}", data.getSupplier(), data.getModel(), data.getDeviceVersion());
		final XmodCatalogSelectionEvent event = new XmodCatalogSelectionEvent(null, this, data);

		final Iterator<?> listeners = getListenerIterator("onXmodCatalogSelection");
		// Calls listeners directly, so an exception from one propagates out of this handler and
		// the later listeners are not called.
		while (listeners.hasNext()) {
			final EventListener listener = (EventListener) listeners.next();
			listener.onEvent(event);
		}
	}

	public void update() {
		logger.debug("update");
		// Builds a fresh model on every call, so each filter change reloads the catalog data.
		final XmodCatalogListModel model = new XmodCatalogListModel(simpleFilter.getFilter());

		// Messaggio placeholder
		final boolean noDevices = model.getUnfilteredSize() <= 0;
		final String emptyMessage = Labels.getLabel(noDevices ? "xmodCatalog.emptyMessage.noDevices" : "xmodCatalog.emptyMessage.filtered");
		this.xmodCatalogList.setEmptyMessage(emptyMessage);

		this.xmodCatalogList.setModel(model);
	}

	public void setFilter(String newFilter) {
		logger.debug("setFilter");
		// Goes through the filter component, so a changed value comes back through
		// onSimpleFilterChange and triggers update.
		this.simpleFilter.setFilter(newFilter);
	}
}
