/*
 * Renders one tree row per PPMetadata node, with name, description, size, last-modified and an
 * action cell, and wires the action buttons to a FocasPPManager built for the device. Files get
 * Download and Delete buttons; folders get an Upload button. Each button's ZK id carries the node
 * path, which the download and upload handlers read back as the CNC target. After a successful
 * delete or upload, an onSelect event is posted to the path combobox so its controller rebuilds
 * the tree model and the listing is re-read.
 */
package com.dranomex.weblogger.web.client.controller.custompages.focas;

import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasPPManager;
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

public class FocasTreeItemRenderer implements TreeitemRenderer {

	/* FocasPPManager per lo specifico dispositivo */
	private FocasPPManager focasManager = null;
	private Combobox pathSelector;

	public FocasTreeItemRenderer(int deviceId, Combobox pathSelector) {
		try {
			this.pathSelector = pathSelector;

			// If construction throws, the manager stays null and each button handler later fails
			// into its own catch and shows an error.
			focasManager = new FocasPPManager (deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void render(Treeitem item, Object data) throws Exception {
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// unbox
		final PPMetadata elem = (PPMetadata) data;

		// create item row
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


		// The download and upload handlers read the node path back from this id.
		actionButton.setId(elem.getPath());
		
		actionButton.setStyle("display: block;width: 100%");
		if(elem.isFile()){
			actionButton.setImage("/images/download.png");
			actionButton.setLabel("Download");
			actionButton.setStyle("display: block; width: 100px; text-align: center;");

			actionButton.addEventListener("onClick", new EventListener() {

				@Override
				public void onEvent(Event event) throws Exception {
					File program = null;
					try {
						// A null result is shown as a generic download error, the same as any
						// exception.
						program = focasManager.downloadFileFromCN(actionButton.getId());

						if (program != null){
							Filedownload.save(program,null);

						}else{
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
			// Prefixed so it differs from the download button's id, which is the bare path.
			actionDelete.setId("delete" + elem.getPath());
			actionDelete.setStyle("display: block; width: 100px; text-align: center;");
			actionDelete.setImage("/images/close.png");
			actionDelete.setLabel("Delete");
				
			actionDelete.addEventListener("onClick", new EventListener() {

				public void onEvent(Event event) throws Exception {
					try {
						boolean deletedFile = focasManager.deleteFile(elem.getPath());
						if(deletedFile){
							MessageBoxUtil.showInfo("opcua.partprogram.deleteok");
							// Re-fires the combobox's select listener, which replaces the tree
							// model so the deleted file disappears from the listing.
							Events.postEvent("onSelect", pathSelector, null);
						}
						else{
							MessageBoxUtil.showError("opcua.partprogram.deleteerror");
						}
					} catch (Exception e) {
						MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[]{e.getMessage()});
						e.printStackTrace();
					}
				}
			});
		}
		else if(elem.isFolder()){
			actionButton.setId(elem.getPath());
			actionButton.setImage("/images/upload.png");
			actionButton.setLabel("Upload");
			// Makes a click open the browser's upload dialog; the chosen file arrives as an
			// onUpload event, not onClick.
			actionButton.setUpload("true");

			actionButton.addEventListener("onUpload", new EventListener() {

				public void onEvent(Event event) throws Exception {
					try {
						UploadEvent ev = (UploadEvent) event;
						boolean result;
						Media media = ev.getMedia();
						// The upload is written to a temporary file, then sent to the folder path
						// stored in the button id.
						File tempFile = UploadUtils.upload(media);

						result = focasManager.uploadFileToCN(tempFile, actionButton.getId());

						if(!result){
							MessageBoxUtil.showError("fanuc.error.genericUploadError");
						}else{
							MessageBoxUtil.showInfo("heidenhain.fileUploaded");
							Events.postEvent("onSelect", pathSelector, null);

						}
						// Deletion is only scheduled for JVM exit, on success and failure alike;
						// an exception before this line skips it.
						tempFile.deleteOnExit();
					} catch (Exception e) {
						MessageBoxUtil.showError("fanuc.error.genericUploadError");
						e.printStackTrace();
					}
				}
			});
		}

		treerow.appendChild(path);
		treerow.appendChild(comment);
		treerow.appendChild(size);
		treerow.appendChild(lastModified);
		treerow.appendChild(upDown);
		item.setLabel(elem.getName());
		path.setLabel(elem.getName());
		if(elem.isFolder())
			path.setStyle("font-weight:bold");
		comment.setLabel(!StringUtils.isEmpty(elem.getDescription()) ? elem.getDescription() : "");
		// The length is printed as is with a Kb suffix; folders show an empty size.
		size.setLabel(elem.isFile() ? String.valueOf(elem.getLength()) + " Kb" : "");

		// A file without a timestamp shows the epoch, Date(0), in the server's default time zone;
		// folders show an empty date in both branches.
		if(elem.getLastModified() == null){
			Date d = new Date(0);
			lastModified.setLabel(elem.isFile() ? df.format(d) : "");
		}else
			lastModified.setLabel(elem.isFile() ? df.format(elem.getLastModified()) : "");
	}
}
