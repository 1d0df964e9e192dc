/*
 * Renders each PPMetadata node as a row of five cells: name, description, size, last modified, and
 * a cell of action buttons. Files get Download and Delete buttons, and folders get an Upload
 * button. All three go through a MeldasPPManager created for the device id. Button ids carry the
 * node path, which the download and upload handlers read back. After a successful delete or upload
 * the renderer posts onSelect to the path selector, so the owning controller rebuilds the tree
 * from scratch.
 */
package com.dranomex.weblogger.web.client.controller.custompages.meldas;

import com.dranomex.weblogger.protocol.fanuc.request.FanucRequests;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasPPManager;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;
import com.mchange.io.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;
import org.zkoss.zul.Treerow;

public class MeldasTreeItemRenderer implements TreeitemRenderer {
	/**
	 * Compared with the node name to decide whether the row is the root: a match is opened, shown
	 * in bold and labelled with the full name.
	 */
	private static final String MELDAS_ROOT_FOLDER = "M01:\\PRG\\USER\\";
	private MeldasPPManager meldasManager = null;
	private Combobox pathSelector;

	public MeldasTreeItemRenderer(int devId, Combobox pathSelector) {
		this.meldasManager = new MeldasPPManager(devId);
		this.pathSelector = pathSelector;
	}

	public void render(final Treeitem item, Object data) throws Exception {
		// Created on each render call and used only for the last-modified cell.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		final PPMetadata elem = (PPMetadata) data;
		Treerow treerow = new Treerow();
		item.appendChild(treerow);
		Treecell path = new Treecell();
		Treecell comment = new Treecell();
		Treecell size = new Treecell();
		Treecell lastModified = new Treecell();
		Treecell upDown = new Treecell();
		final Button actionButton = new Button();
		actionButton.setHflex("true");
		Hlayout hlayout = new Hlayout();
		upDown.appendChild(hlayout);
		hlayout.appendChild(actionButton);
		// The full path becomes the component id, and the download and upload handlers use it as
		// the remote path.
		actionButton.setId(elem.getPath());
		actionButton.setStyle("display: block;width: 100%");
		// A node that is neither file nor folder keeps one unlabelled button with no listener.
		if (elem.isFile()) {
			actionButton.setImage("/images/download.png");
			actionButton.setLabel("Download");
			actionButton.setStyle("display: block; width: 100px; text-align: center;");
			actionButton.addEventListener("onClick", new EventListener() {
				public void onEvent(Event event) throws Exception {
					// The manager returns a local file that is sent to the browser under its own
					// name. The finally block deletes it whatever the outcome, and a null result
					// shows the generic download error.
					File program = null;
					try {
						program = meldasManager.downloadFileFromCN(actionButton.getId());
						if (program != null) {
							Filedownload.save(FileUtils.getBytes(program), null, program.getName());
						} else {
							MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						}
					} catch (Exception e) {
						MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						e.printStackTrace();
					} finally {
						if (program != null) {
							program.delete();
						}

					}
				}

			});
			final Button actionDelete = new Button();
			hlayout.appendChild(actionDelete);
			actionDelete.setHflex("true");
			// The "#delete" suffix keeps this id distinct from the download button, whose id is
			// the bare path.
			actionDelete.setId(elem.getPath() + "#delete");
			actionDelete.setStyle("display: block; width: 100px; text-align: center;");
			actionDelete.setImage("/images/close.png");
			actionDelete.setLabel("Delete");
			actionDelete.addEventListener("onClick", new EventListener() {
				public void onEvent(Event event) throws Exception {
					try {
						// Uses elem's path directly rather than the button id.
						boolean deletedFile = meldasManager.deleteFile(elem.getPath());
						if (deletedFile == true) {
							MessageBoxUtil.showInfo("opcua.partprogram.deleteok");
							// Posting onSelect reruns the controller's selection listener, which
							// installs a new model, so the deleted file disappears from the tree.
							Events.postEvent("onSelect", pathSelector, null);
						} else {
							MessageBoxUtil.showError("opcua.partprogram.deleteerror");
						}

					} catch (Exception e) {
						MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[] { e.getMessage() });
						e.printStackTrace();
					}
				}

			});
		} else if (elem.isFolder()) {
			actionButton.setId(elem.getPath());
			actionButton.setImage("/images/upload.png");
			actionButton.setLabel("Upload");
			// An upload button opens a file chooser and fires onUpload instead of onClick.
			actionButton.setUpload("true");
			actionButton.addEventListener("onUpload", new EventListener() {
				public void onEvent(Event event) throws Exception {
					File tempFile = null;
					try {
						UploadEvent ev = (UploadEvent) event;
						Media media = ev.getMedia();
						// The uploaded media is written to a temporary file, and that file is sent
						// into the folder named by the button id.
						tempFile = UploadUtils.upload(media);
						boolean result = meldasManager.uploadFileToCN(tempFile, actionButton.getId());
						if (!result) {
							MessageBoxUtil.showError("fanuc.error.genericUploadError");
						} else {
							MessageBoxUtil.showInfo("heidenhain.fileUploaded");
							Events.postEvent("onSelect", pathSelector, null);
						}
						tempFile.deleteOnExit();
					} catch (Exception e) {
						MessageBoxUtil.showError("fanuc.error.genericUploadError");
						e.printStackTrace();
					} finally {
						// The temporary file is removed after the attempt whether the upload
						// succeeded, failed or threw.
						if (tempFile != null) {
							tempFile.delete();
						}
					}
				}

			});
		}
		treerow.appendChild(path);
		treerow.appendChild(comment);
		treerow.appendChild(size);
		treerow.appendChild(lastModified);
		treerow.appendChild(upDown);

		// Rows other than the root show only the last path element, obtained through
		// FanucRequests.parseNameWithoutPath. Folders stay bold.
		if (MELDAS_ROOT_FOLDER.equals(elem.getName())) {
			item.setOpen(true);
			item.setLabel(elem.getName());
			path.setLabel(elem.getName());
			path.setStyle("font-weight:bold");
		} else {
			item.setLabel(FanucRequests.parseNameWithoutPath(elem.getName()));
			path.setLabel(FanucRequests.parseNameWithoutPath(elem.getName()));
			if (elem.isFolder()) {
				path.setStyle("font-weight:bold");
			}
		}
		comment.setLabel(!StringUtils.isEmpty(elem.getDescription()) ? elem.getDescription() : "");
		// Only files show a size, for example a length of 2048 gives "2048 byte". Folders get an
		// empty cell.
		size.setLabel(elem.isFile() ? String.valueOf(elem.getLength()) + " byte" : "");
		// A file with no modification time shows Date(0), the epoch formatted in the server's
		// default time zone. In UTC that is "01/01/1970 00:00:00". Folders show nothing in either
		// case.
		if (elem.getLastModified() == null) {
			Date d = new Date(0);
			lastModified.setLabel(elem.isFile() ? df.format(d) : "");
		} else {
			lastModified.setLabel(elem.isFile() ? df.format(elem.getLastModified()) : "");
		}
	}
}
