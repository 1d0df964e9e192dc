/*
 * Builds each row of a ZK tree of remote SFTP entries, turning one PPMetadata into cells for name,
 * description, size, last-modified time and actions. Files get Download and Delete buttons and
 * folders get an Upload button. All of these handlers call the one SftpPPManager that the
 * constructor creates for the device. After a successful delete or upload, an onSelect event is
 * posted to the path Combobox, so that combobox's listeners run again once the remote folder has
 * changed.
 */
package com.dranomex.weblogger.web.client.controller.custompages.sftp;

import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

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

public class SftpTreeItemRenderer implements TreeitemRenderer {

	/**
	 * Shared by the button handlers of every rendered row. It stays null if creating it throws,
	 * because the constructor only prints the exception.
	 */
	private SftpPPManager sftpManager = null;
	private Combobox pathSelector;

	public SftpTreeItemRenderer(int deviceId, Combobox pathSelector) {
		try {
			// pathSelector is assigned after this call inside the same try, so it also stays null
			// if this line throws.
			this.sftpManager = new SftpPPManager(deviceId);
			this.pathSelector = pathSelector;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zul.TreeitemRenderer#render(org.zkoss.zul.Treeitem, java.lang.Object)
	 */
	@Override
	public void render(Treeitem item, Object data) throws Exception {

		// Day, month and four-digit year, then 24-hour time with seconds. A new instance is built
		// on each render call.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// data must be a PPMetadata; anything else throws ClassCastException here.
		PPMetadata elem = (PPMetadata) data;
		Treerow treerow = new Treerow();
		item.appendChild(treerow);
		Treecell path = new Treecell();
		Treecell comment = new Treecell();
		Treecell size = new Treecell();
		Treecell lastModified = new Treecell();
		Treecell upDown = new Treecell();
		// Declared final so the anonymous listeners can read its id when the event fires, not when
		// the row is rendered.
		final Button actionButton = new Button();
		actionButton.setHflex("true");
		Hlayout hlayout = new Hlayout();
		upDown.appendChild(hlayout);
		hlayout.appendChild(actionButton);

		// The button id carries the remote path. The Download and Upload handlers read it back
		// with getId() rather than holding on to elem.
		actionButton.setId(elem.getPath());
		// This is the default style. The file branch replaces it with a fixed 100px width, and
		// folders keep the full width.
		actionButton.setStyle("display: block;width: 100%");
		// isFile is tested first, so an entry reporting both file and folder gets only the file
		// buttons. An entry reporting neither keeps a bare button with no label or listener.
		if (elem.isFile()) {
			actionButton.setImage("/images/download.png");
			actionButton.setLabel("Download");
			actionButton.setStyle("display: block; width: 100px; text-align: center;");
			actionButton.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					File program = null;
					try {
						// A null return is reported with the same generic error message as an
						// exception.
						program = sftpManager.downloadFileFromCN(actionButton.getId());
						if (program != null) {
							// Sends the local copy to the browser as a download.
							Filedownload.save(program, null);
						} else
							MessageBoxUtil.showError("fanuc.error.genericDownloadError");
					} catch (Exception e) {
						MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						e.printStackTrace();
					}
				}
			});
			// Delete button
			final Button actionDelete = new Button();
			hlayout.appendChild(actionDelete);
			actionDelete.setHflex("true");
			// Captured once at render time. The download and upload handlers read the button id
			// instead.
			final String deletePath = elem.getPath();
			actionDelete.setStyle("display: block; width: 100px; text-align: center;");

			actionDelete.setImage("/images/close.png");
			actionDelete.setLabel("Delete");
			actionDelete.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(final Event event) throws Exception {
					try {
						
						boolean deletedFile = sftpManager.deleteFile(deletePath);
						if (deletedFile) {
							MessageBoxUtil.showInfo("opcua.partprogram.deleteok");
							// Posts with null data, so the combobox's onSelect listeners run after
							// this handler finishes, once the file is gone.
							Events.postEvent("onSelect", pathSelector, null);
						} else
							MessageBoxUtil.showError("opcua.partprogram.deleteerror");
					} catch (Exception e) {
						// The exception message is passed as the argument to the message key.
						MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[]{e.getMessage()});
						e.printStackTrace();
					}
				}
			});
		} else if (elem.isFolder()) {
			
			// Sets the same value that was already set above.
			actionButton.setId(elem.getPath());
			actionButton.setImage("/images/upload.png");
			actionButton.setLabel("Upload");
			// Makes the button open a file picker. The chosen file arrives as an onUpload event
			// rather than onClick.
			actionButton.setUpload("true");
			actionButton.addEventListener("onUpload", new EventListener(){

				@Override
				public void onEvent(final Event event) throws Exception {
					try {
						final UploadEvent ev = (UploadEvent) event;
						final Media media = ev.getMedia();
						// Writes the uploaded Media to a local File. uploadFileToCN then sends it
						// into the folder whose path is held in the button id.
						final File tempFile = UploadUtils.upload(media);
						boolean result = sftpManager.uploadFileToCN(tempFile, actionButton.getId());
						if (!result)
							MessageBoxUtil.showError("fanuc.error.genericUploadError");
						else {
							MessageBoxUtil.showInfo("heidenhain.fileUploaded");
							Events.postEvent("onSelect", pathSelector, null);
						}
						// Only schedules removal at JVM exit, and is reached only if nothing above
						// threw.
						tempFile.deleteOnExit();
					} catch (Exception e) {
							MessageBoxUtil.showError("fanuc.error.genericUploadError");
							e.printStackTrace();
					}
				}
			});
		}
		// Cells are appended in this order, so the tree's columns follow it: name, description,
		// size, time, actions.
		treerow.appendChild(path);
		treerow.appendChild(comment);
		treerow.appendChild(size);
		treerow.appendChild(lastModified);
		treerow.appendChild(upDown);
		item.setLabel(elem.getName());
		path.setLabel(elem.getName());
		if (elem.isFolder())
			path.setStyle("font-weight:bold");
		comment.setLabel(StringUtils.isEmpty(elem.getDescription()) ? "" :  elem.getDescription());
		// Prints getLength followed by " Kb" with no conversion, so a length of 12 shows as "12
		// Kb".
		size.setLabel(elem.isFile() ? String.valueOf(elem.getLength()) + " Kb" : "");
		// A file with no time shows new Date(0), the epoch, in the server's default time zone.
		// Folders always get an empty cell.
		if (elem.getLastModified() == null) {
			Date d = new Date(0);
			lastModified.setLabel(elem.isFile() ? df.format(d) : "");
		} else
			lastModified.setLabel(elem.isFile() ? df.format(elem.getLastModified()) : "");
	}

}
