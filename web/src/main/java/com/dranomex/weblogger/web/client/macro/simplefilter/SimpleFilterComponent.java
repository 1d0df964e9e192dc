/*
 * Provides a ZK macro component that wraps a filter text box and a remove button, keeps the
 * current filter string, and tells registered listeners when it changes. Typing, pressing Enter
 * and clicking remove all lead to setFilter. setFilter stores the value, refreshes the box and
 * button through updateUI, and notifies listeners only when the value differs from the previous
 * one. The activeWhen rule decides whether the filter counts as active, which in turn enables the
 * remove button and drives optional highlighting.
 */
package com.dranomex.weblogger.web.client.macro.simplefilter;

import com.dranomex.weblogger.web.client.macro.simplefilter.event.SimpleFilterChangeEvent;

import cz.datalite.zk.annotation.ZkComponent;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;

public class SimpleFilterComponent extends HtmlMacroComponent {
	private static final Logger logger = LoggerFactory.getLogger(SimpleFilterComponent.class);

	private static final String FILTER_HIGHLIGHT_SCLASS = "highlightedSimpleFilter";

	public static final String ACTIVE_WHEN_NOT_BLANK = "!blank";

	public static final String ACTIVE_WHEN_NOT_EMPTY = "!empty";

	/**
	 * Holds either rule string, compared case-insensitively; a null or empty value falls through
	 * in isActive to the not-empty rule.
	 */
	private String activeWhen = ACTIVE_WHEN_NOT_EMPTY;

	private boolean highlightWhenActive = false;

	@ZkComponent
	private Textbox txtFilter;

	@ZkComponent
	private Button bttRemoveFilter;

	private String filter;

	@Override
	public void afterCompose() {
		super.afterCompose();
		logger.debug("afterCompose");
		updateUI();
	}

	public void onOK$txtFilter() {
		final String newFilter = txtFilter.getText();
		logger.debug("onOK: {}", newFilter);
		setFilter(newFilter);
	}

	/**
	 * Fires as the user types, so the filter follows each keystroke; the typed value is read from
	 * the original InputEvent inside the ForwardEvent.
	 */
	public void onChanging$txtFilter(ForwardEvent forwardEvent) {
		final InputEvent event = (InputEvent) forwardEvent.getOrigin();
		final String newFilter = event.getValue();
		logger.debug("onChanging: {}", newFilter);
		setFilter(newFilter);
	}

	public void onClick$bttRemoveFilter() {
		logger.debug("onClick (remove): {}", filter);
		setFilter(null);
	}

	private void updateUI() {
		final boolean active = isActive();

		if (txtFilter != null) {
			// Writes the text only when it differs, so a value that came from the box itself is
			// not written back to it.
			if (!StringUtils.equals(filter, txtFilter.getText())) {
				txtFilter.setText(filter);
			}
			// Sets an empty sclass when the filter is inactive or highlighting is off, which
			// removes any earlier highlight.
			txtFilter.setSclass((active && highlightWhenActive) ? FILTER_HIGHLIGHT_SCLASS : "");
		}

		if (bttRemoveFilter != null) {
			bttRemoveFilter.setDisabled(!active);
		}
	}

	private void notifyChanged() {
		logger.debug("Notifica filtro cambiato");
		// Calls listeners directly, each with its own event that has a null target and this
		// component as source; if one listener throws, the exception is logged and the remaining
		// listeners still run.
		final Iterator<?> listeners = getListenerIterator(SimpleFilterChangeEvent.NAME);
		while (listeners.hasNext()) {
			final SimpleFilterChangeEvent event = new SimpleFilterChangeEvent(null, this, getFilter());
			final EventListener listener = (EventListener) listeners.next();
			try {
				listener.onEvent(event);
			} catch (Exception e) {
				logger.error("Errore durante la notifica di cambiamento filtro", e);
			}
		}
	}

	/**
	 * Example: a filter of two spaces is inactive under !blank but active under !empty; null is
	 * inactive under both.
	 */
	public boolean isActive() {
		if (filter == null) {
			return false;
		} else if (ACTIVE_WHEN_NOT_BLANK.equalsIgnoreCase(activeWhen)) {
			return StringUtils.isNotBlank(filter);
		} else {
			return StringUtils.isNotEmpty(filter);
		}
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String newFilter) {
		// Compares with null awareness, so the same text arriving from both onChanging and onOK
		// notifies only once, while null and empty count as different.
		final boolean filterChanged = !StringUtils.equals(filter, newFilter);
		filter = newFilter;
		updateUI();

		if (filterChanged) {
			notifyChanged();
		}
	}

	/**
	 * @return la condizione che determina l'attivazione del filtro
	 */
	public String getActiveWhen() {
		return activeWhen;
	}

	/**
	 * @param activeWhen
	 *        la condizione che determina l'attivazione del filtro
	 *        (formato previsto: "!empty" per attivare il filtro solo quando non e' stringa vuota, altrimenti "!blank"
	 *        per attivare il filtro solo quando non e' stringa vuota o composta da soli spazi).
	 */
	public void setActiveWhen(String activeWhen) {
		// Accepts null, empty, or either rule string in any letter case; anything else throws and
		// leaves the previous rule in place.
		if (StringUtils.isEmpty(activeWhen) || ACTIVE_WHEN_NOT_BLANK.equalsIgnoreCase(activeWhen) || ACTIVE_WHEN_NOT_EMPTY.equalsIgnoreCase(activeWhen)) {
			this.activeWhen = activeWhen;
		} else {
			throw new IllegalArgumentException("Stringa di attivazione filtro sconosciuta: " + activeWhen);
		}
	}

	/**
	 * @return true quando il campo filtro, se attivo, deve evidenziarsi
	 */
	public boolean isHighlightWhenActive() {
		return highlightWhenActive;
	}

	/**
	 * @param highlightWhenActive
	 *        determina se quando il filtro e' attivo, il campo filtro si deve evidenziare
	 */
	public void setHighlightWhenActive(boolean highlightWhenActive) {
		// Takes effect on the next updateUI, which runs after composing and on every setFilter
		// call.
		this.highlightWhenActive = highlightWhenActive;
	}
}
