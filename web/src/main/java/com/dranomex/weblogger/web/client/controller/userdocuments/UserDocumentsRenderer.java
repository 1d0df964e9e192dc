/*
 * Renders one row of the user documents grid from a UserDocuments entity. Each row gets a link
 * that opens the file in a new window, the description, and the upload date in short format. For
 * users who are not anonymous, it also gets a delete button that carries the document id and name
 * as attributes and calls the listener supplied by the grid controller.
 */
package com.dranomex.weblogger.web.client.controller.userdocuments;

import com.dranomex.weblogger.model.entity.UserDocuments;
import com.dranomex.weblogger.web.client.SecurityUtils;
import com.dranomex.weblogger.web.client.util.DateUtils;

import java.text.DateFormat;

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
 * Renderer per una riga della grid
 */
public class UserDocumentsRenderer implements RowRenderer {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(UserDocumentsRenderer.class);

	/**
	 * Documento id
	 */
	public static final String DOCUMENT_ID_ATTRIBUTE = "documentId";

	/**
	 * Nome documento
	 */
	public static final String DOCUMENT_NAME_ATTRIBUTE = "documentName";

	/**
	 * Listener per l'eliminazione del documento
	 */
	private final EventListener deleteListener;

	/**
	 * Costruttore
	 */
	public UserDocumentsRenderer(final EventListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void render(final Row row, final Object data) throws Exception {
		final UserDocuments rowData = (UserDocuments) data;

		// link
		final A link = new A(rowData.getName());
		// The link is the fixed base path followed by the stored document name. A document is
		// therefore reachable by its name alone, which is why names must be unique.
		final String baseDocPath = "/userData/documents/";
		link.setHref(baseDocPath + rowData.getName());
		link.setTarget("_blank");
		row.appendChild(link);
		// descrizione
		row.appendChild(new Label(rowData.getDescription()));
		// data di upload
		row.appendChild(new Label(DateUtils.toDateString(rowData.getUploadDate(), DateFormat.SHORT)));

		// This condition must match the delete column visibility set by UserDocumentsController,
		// so that the cell count agrees with the visible columns.
		if (!SecurityUtils.isAnonymous()) {
			// colonna con il pulsante per l'eliminazione
			final Button deleteButton = new Button(Labels.getLabel("delete"));
			deleteButton.setImage("/images/trash_16.png");
			// The listener gets no row data of its own. It reads the document id and name back
			// from these attributes on the clicked button.
			deleteButton.setAttribute(DOCUMENT_ID_ATTRIBUTE, rowData.getDocumentId());
			deleteButton.setAttribute(DOCUMENT_NAME_ATTRIBUTE, rowData.getName());
			deleteButton.addEventListener("onClick", deleteListener);
			row.appendChild(deleteButton);
		}

	}

}
