/*
 * Builds one grid row per File: a link named after the file, its last-modified date and, for
 * non-anonymous users, a delete button. The button carries the file's absolute path under
 * DOCUMENT_NAME_ATTRIBUTE and fires the listener the caller supplied, which reads that attribute
 * back.
 */
package com.dranomex.weblogger.web.client.controller.userpartprograms;

import com.dranomex.weblogger.web.client.SecurityUtils;
import com.dranomex.weblogger.web.client.util.DateUtils;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

public class UserPartProgramsRenderer implements RowRenderer {
	private static final Logger logger = LoggerFactory.getLogger(UserPartProgramsRenderer.class);

	public static final String DOCUMENT_ID_ATTRIBUTE = "documentId";
	public static final String DOCUMENT_NAME_ATTRIBUTE = "documentName";

	private final EventListener deleteListener;
	private final String baseDocPath;

	public UserPartProgramsRenderer(String baseDocPath, final EventListener deleteListener) {
		this.baseDocPath = baseDocPath;
		this.deleteListener = deleteListener;
	}

	@Override
	public void render(final Row row, final Object data) throws Exception {
		File rowData = (File) data;
		final A link = new A(rowData.getName());
		// baseDocPath has no trailing separator
		link.setHref(baseDocPath + "/" + rowData.getName());
		link.setTarget("_blank");

		row.appendChild(link);

		row.appendChild(new Label(DateUtils.toDateString(new Date(rowData.lastModified()), 3)));

		// delete button, shown only to logged users
		if (!SecurityUtils.isAnonymous()) {
			final Button deleteButton = new Button(Labels.getLabel("delete"));
			deleteButton.setImage("/images/trash_16.png");
			// The absolute path is stored, not the bare name, because the delete listener passes
			// it straight to new File.
			deleteButton.setAttribute(DOCUMENT_NAME_ATTRIBUTE, rowData.getAbsolutePath());
			deleteButton.addEventListener(Events.ON_CLICK, deleteListener);

			row.appendChild(deleteButton);
		}
	}
}
