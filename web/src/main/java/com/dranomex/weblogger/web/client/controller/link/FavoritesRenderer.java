package com.dranomex.weblogger.web.client.controller.link;

import com.dranomex.weblogger.model.entity.Favorites;
import com.dranomex.weblogger.web.client.SecurityUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

/**
 * Renderer per la lista dei link preferiti
 * 
 */
public class FavoritesRenderer implements RowRenderer {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(FavoritesRenderer.class);

	/** Attributo del pulsante di eliminazione che contiene l'id del preferito */
	public static final String FAVORITE_ID_ATTRIBUTE = "favoriteId";

	/** Attributo del pulsante di eliminazione che contiene il nome del preferito */
	public static final String FAVORITE_NAME_ATTRIBUTE = "favoriteName";

	/** Listener da agganciare al pulsante di eliminazione di un preferito */
	private final EventListener deleteListener;

	/**
	 * Costruttore per il renderer con impostato il listener per la gestione del
	 * pulsante di eliminazione
	 * 
	 * @param deleteListener listener del pulsante di eliminazione
	 */
	public FavoritesRenderer(EventListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Renderizza la riga
	 */
	public void render(Row row, Object data) throws Exception {
		Favorites rowData = (Favorites) data;
		row.appendChild(new Label(rowData.getName()));
		// The URL is always shown as text, but it becomes a clickable href only when isLinkableUrl
		// accepts it.
		A link = new A(rowData.getUrl());
		if (isLinkableUrl(rowData.getUrl())) {
			link.setHref(rowData.getUrl());
		}
		link.setTarget("_blank");
		row.appendChild(link);
		// Delete buttons are rendered only for logged-in users. Each one carries the favorite's id
		// and name for the delete listener.
		if (!SecurityUtils.isAnonymous()) {
			Button deleteButton = new Button(Labels.getLabel("delete"));
			deleteButton.setImage("/images/trash_16.png");
			deleteButton.setAttribute(FavoritesRenderer.FAVORITE_ID_ATTRIBUTE,
					rowData.getFavoriteId());
			deleteButton.setAttribute(
					FavoritesRenderer.FAVORITE_NAME_ATTRIBUTE,
					rowData.getName());
			deleteButton.addEventListener("onClick", this.deleteListener);
			row.appendChild(deleteButton);
		}
	}

	/**
	 * Verifica che l'url sia relativo oppure usi uno schema di navigazione
	 * (http, https, ftp, mailto)
	 * 
	 * @param url url del preferito
	 * @return true se l'url puo' essere usato come collegamento
	 */
	private static boolean isLinkableUrl(String url) {
		// A null URL is never linked.
		if (url == null) {
			return false;
		}
		String value = url.trim();
		int colon = value.indexOf(':');
		if (colon < 0) {
			return true;
		}
		String scheme = value.substring(0, colon);
		// If a "/", "?" or "#" comes before the first colon, as in "docs/a:b", the colon is not a
		// scheme separator and the URL counts as relative.
		if (scheme.contains("/") || scheme.contains("?")
				|| scheme.contains("#")) {
			return true;
		}
		// Scheme matching ignores case, so "HTTP:" is accepted, while any other scheme such as
		// "javascript:" gets no href.
		scheme = scheme.toLowerCase(Locale.ROOT);
		return "http".equals(scheme) || "https".equals(scheme)
				|| "ftp".equals(scheme) || "mailto".equals(scheme);
	}

}
