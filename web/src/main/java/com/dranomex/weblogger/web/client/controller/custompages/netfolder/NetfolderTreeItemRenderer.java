/*
 * Renders each netfolder tree node as a row: name, description, size, last-modified time and
 * action buttons. Files get Download and Delete buttons and folders get an Upload button, each
 * calling NetFolderPPManager for the device given at construction. After a successful delete or
 * upload, it posts onSelect to the path combobox. That makes NetfolderPartProgramsControllerConfig
 * rebuild the model, so the tree shows the new folder contents. Failures are reported in message
 * boxes rather than thrown to ZK.
 */
package com.dranomex.weblogger.web.client.controller.custompages.netfolder;

import com.dranomex.weblogger.protocol.siemens.requests.NetFolderPPManager;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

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

public class NetfolderTreeItemRenderer implements TreeitemRenderer {

	private NetFolderPPManager  netfolderManager = null;
	/**
	 * Target of the refresh event posted after a change.
	 */
	private Combobox pathSelector;
	public NetfolderTreeItemRenderer( Combobox pathSelector, Integer devId) {
		
		this.pathSelector = pathSelector;
		netfolderManager = new NetFolderPPManager(devId);
	}
	
	@Override
	public void render(final Treeitem item, Object data) throws Exception {
		// Day/month/year with a 24-hour clock, created per render call.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		
		final PPMetadata elem = (PPMetadata)data;
		final Treerow treerow = new Treerow();
		item.appendChild(treerow);
		Treecell path = new Treecell();
		Treecell description = new Treecell();
		Treecell size = new Treecell();
		Treecell lastModified = new Treecell();
		Treecell upDown = new Treecell();
		final Button actionButton = new Button();
		actionButton.setHflex("true");
		final Hlayout hButton = new Hlayout();
		upDown.appendChild(hButton);
		hButton.appendChild(actionButton);
		
		// The node path doubles as the button id, which the download and upload handlers read back
		// as their target path.
		actionButton.setId(elem.getPath());
		// Files are checked first, so a node reporting both kinds renders as a file; a node
		// reporting neither gets only an unlabelled button.
		if(elem.isFile()) {
			actionButton.setStyle("display: block;width: 100px; text-align: center;");
			actionButton.setImage("/images/download.png");
			actionButton.setLabel("Download");
			actionButton.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					File program =null;
					try {
						// A null result and an exception show the same download error.
						program = netfolderManager.downloadFileFromCN(actionButton.getId());
						if(program != null) {
								Filedownload.save(program,null);
								// The temporary file is removed only when the JVM exits.
								program.deleteOnExit();
						} else {
								MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						}
					} catch (Exception e) {
							MessageBoxUtil.showError("fanuc.error.genericDownloadError");
							e.printStackTrace();
					}
				
				}
			});
			final Button actionDelete  = new Button();
			hButton.appendChild(actionDelete);
			actionDelete.setHflex("true");
			// The delete handler reads its target from this attribute rather than from an id.
			actionDelete.setAttribute("path", elem.getPath());
			actionDelete.setStyle("display: block; width: 100px; text-align: center;");
			actionDelete.setImage("/images/close.png");
			actionDelete.setLabel("Delete");
			actionDelete.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					try {
						boolean deletedFile = netfolderManager.deleteFile((String) actionDelete.getAttribute("path"));
						if(deletedFile) {
							MessageBoxUtil.showInfo("opcua.partprogram.deleteok");
							// Re-selecting the combobox rebuilds the model, so the deleted file
							// drops out of the tree.
							Events.postEvent(Events.ON_SELECT, pathSelector, null);
						} else { 
							MessageBoxUtil.showError("opcua.partprogram.deleteerror");
						}
					} catch (Exception e) {
							MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[]{e.getMessage()});
							e.printStackTrace();
					}
				
				}
			});
					
		} else if(elem.isFolder()) {
	
			actionButton.setId(elem.getPath());
			actionButton.setImage("/images/upload.png");
			actionButton.setLabel("Upload");
			actionButton.setStyle("display: block; width: 100%; text-align: center;");
			// Makes a click open the browser's upload dialog; the chosen file then arrives as an
			// ON_UPLOAD event.
			actionButton.setUpload("true");
			actionButton.addEventListener(Events.ON_UPLOAD, new EventListener() {
				public void onEvent(Event event) throws Exception {
					try {
							UploadEvent ev = (UploadEvent)event;
							Media media = ev.getMedia();
							// The media is written to a temporary file first, which is sent with
							// the folder path as its destination.
							File tempFile = UploadUtils.upload(media);
							boolean result = netfolderManager.uploadFileToCN(tempFile, actionButton.getId());
							if(!result) {
								MessageBoxUtil.showError("fanuc.error.genericUploadError");
							} else {
								MessageBoxUtil.showInfo("heidenhain.fileUploaded");
								// Triggers the same rebuild as after a delete, so the uploaded
								// file appears.
								Events.postEvent(Events.ON_SELECT, pathSelector, null);
							}
							// Runs whether the upload returned true or false; the file is removed
							// only at JVM exit.
							tempFile.deleteOnExit();
					} catch (Exception e) {
						MessageBoxUtil.showError("fanuc.error.genericUploadError");
						e.printStackTrace();
					}
				}
			});
		}

		treerow.appendChild(path);
		treerow.appendChild(description);
		treerow.appendChild(size);
		treerow.appendChild(lastModified);
		treerow.appendChild(upDown);
		// The item label and the first cell both show the name; folders get bold text.
		item.setLabel(elem.getName());
		path.setLabel(elem.getName());
		if(elem.isFolder())
			path.setStyle("font-weight:bold");
		description.setLabel(!StringUtils.isEmpty(elem.getDescription())?elem.getDescription():"");
		// The length is shown as returned, with " Kb" appended and no conversion; folders leave
		// size and date blank.
		size.setLabel(elem.isFile()?String.valueOf(elem.getLength())+" Kb":"");
		lastModified.setLabel(elem.isFile()?df.format(elem.getLastModified()):"");
	}
}
