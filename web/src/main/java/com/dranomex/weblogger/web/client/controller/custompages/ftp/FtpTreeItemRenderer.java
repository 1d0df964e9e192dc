/*
 * Renders each PPMetadata of the FTP tree as a row of name, description, size, last-modified time
 * and action buttons. Files get download and delete buttons, and folders get an upload button. All
 * buttons use this renderer's own FtpPPManager, which is disconnected after each operation. After
 * a successful delete or upload, the renderer posts onSelect to the path combobox so that its
 * listener rebuilds the tree.
 */
package com.dranomex.weblogger.web.client.controller.custompages.ftp;

import com.dranomex.weblogger.protocol.siemens.requests.FtpPPManager;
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

public class FtpTreeItemRenderer implements TreeitemRenderer {

	private FtpPPManager ftpManager = null;

	private Combobox pathSelector;

	/**
	 * If creating the manager throws, the error is printed and both fields stay null.
	 */
	public FtpTreeItemRenderer(int deviceId, Combobox pathSelector) {
		super();
		try {
			ftpManager = new FtpPPManager(deviceId);
			this.pathSelector = pathSelector;
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void render(final Treeitem item, Object data) throws Exception {
		final DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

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

		// The button id holds the node path. The download and upload handlers read it back to know
		// the remote target.
		actionButton.setId(elem.getPath());
		actionButton.setStyle("display: block;width: 100%");

		if (elem.isFile()) {

			actionButton.setImage("/images/download.png");
			actionButton.setLabel("Download");
			actionButton.setStyle("display: block; width: 100px; text-align: center;");
			actionButton.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					File program = null;
					try {
						// A null file means the download produced nothing, and it is reported with
						// the same error as an exception.
						program  = ftpManager.downloadFileFromCN(actionButton.getId());
						ftpManager.disconnect();
						if (program != null) {
							Filedownload.save(program, null);
						} else {
							MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						}
					} catch (Exception e) {
						MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						e.printStackTrace();
					}
				}
			});

			final Button actionDelete = new Button();
			hlayout.appendChild(actionDelete);
			actionDelete.setHflex("true");
			// The "delete:" prefix keeps this id distinct from the download button's id, which is
			// the bare path.
			actionDelete.setId("delete:" + elem.getPath());
			actionDelete.setStyle("display: block; width: 100px; text-align: center;");
			actionDelete.setImage("/images/close.png");
			actionDelete.setLabel("Delete");
			actionDelete.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {

					boolean deletedFile = false;
					try {
						deletedFile = ftpManager.deleteFile(elem.getPath());
						ftpManager.disconnect();
						if (deletedFile) {
							MessageBoxUtil.showInfo("opcua.partprogram.deleteok");
							// Posting onSelect re-runs the combobox listener. That listener
							// replaces the tree model, so listings are fetched again.
							Events.postEvent("onSelect",pathSelector,null);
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
			// setUpload makes the button open a file chooser and fire onUpload with the chosen
			// media.
			actionButton.setUpload("true");
			actionButton.addEventListener("onUpload", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					try {
						UploadEvent ev = (UploadEvent) event;
						Media media = ev.getMedia();
						// The upload is staged in a temporary file and sent into the folder named
						// by the button id. The file is then marked for deletion when the JVM
						// exits, rather than deleted at once.
						File tempFile = UploadUtils.upload(media);
						boolean result = ftpManager.uploadFileToCN(tempFile, actionButton.getId());
						ftpManager.disconnect();
						if (!result)
							MessageBoxUtil.showError("fanuc.error.genericUploadError");
						else {
							MessageBoxUtil.showInfo("heidenhain.fileUploaded");
							Events.postEvent("onSelect",pathSelector,null);
						}
						tempFile.deleteOnExit();
					} catch (Exception e) {
						MessageBoxUtil.showError("fanuc.error.genericUploadError");
						e.printStackTrace();
					}
				}
			});
		}

		// Cells are appended in this order: name, description, size, last modified, actions.
		treerow.appendChild(path);
		treerow.appendChild(comment);
		treerow.appendChild(size);
		treerow.appendChild(lastModified);
		treerow.appendChild(upDown);

		item.setLabel(elem.getName());
		path.setLabel(elem.getName());
		if (elem.isFolder())
			path.setStyle("font-weight:bold");

		comment.setLabel(!StringUtils.isEmpty(elem.getDescription()) ? elem.getDescription() : "");
		// The length is shown unconverted with a " Kb" suffix, so a length of 12 reads "12 Kb";
		// folders get an empty cell.
		size.setLabel(elem.isFile() ? (String.valueOf(elem.getLength()) + " Kb") : "");

		// A missing time is shown as the epoch, formatted in the server's default time zone.
		// Folders always get an empty cell.
		if(elem.getLastModified()==null){
			Date d = new Date(0L);
			lastModified.setLabel(elem.isFile() ? df.format(d) : "" );
		}else {
			lastModified.setLabel(elem.isFile() ? df.format(elem.getLastModified()) : "");
		}
	}

}
