/*
 * Renders each tree node as a row with name, description, size, last-modified and action cells,
 * and wires the action buttons to the IRC5 manager. Files get Download and Delete buttons, folders
 * an Upload button; the remote path travels on each button and is read back when it is clicked.
 * After a successful delete or upload, an onSelect event is posted to the path selector so its
 * handler rebuilds the tree from the device.
 */
package com.dranomex.weblogger.web.client.controller.custompages.irc5;

import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5PPManager;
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

public class Irc5TreeItemRenderer implements TreeitemRenderer{
	
	/**
	 * Stays null when construction fails; the button handlers then throw inside their own try
	 * blocks and show an error message.
	 */
	private Irc5PPManager irc5Manager =null;
	private Combobox pathSelector =null;

	public Irc5TreeItemRenderer(Combobox pathSelector, int deviceId) {
		try {
			this.pathSelector = pathSelector;
			irc5Manager = new Irc5PPManager(deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void render(Treeitem item, Object data) throws Exception {
		// Day-first date and time format for the last-modified cell, built anew for each rendered
		// row.
		final DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		final PPMetadata elem = (PPMetadata)data;
		final Treerow treerow = new Treerow();
		item.appendChild(treerow);
		final Treecell path = new Treecell();
		final Treecell comment = new Treecell();
		final Treecell size= new Treecell();
		final Treecell lastModified= new Treecell();
		final Treecell upDown= new Treecell();
		final Button actionButton = new Button();
		actionButton.setHflex("true");
		Hlayout hlayout = new Hlayout();
		upDown.appendChild(hlayout);
		hlayout.appendChild(actionButton);
		// The button id (or the delete button's "path" attribute) carries the remote path, and the listeners read it back.
		actionButton.setId(elem.getPath());
		// Folders keep this full-width style; the file branch replaces it with a fixed 100px
		// width.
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
						// The download is a local File that is offered to the browser and then
						// marked for deletion when the JVM exits; a null result shows the generic
						// download error.
						program = irc5Manager.downloadFileFromCN(actionButton.getId());
						if(program!= null) {
							Filedownload.save(program, null);
							program.deleteOnExit();
						} else 
							MessageBoxUtil.showError("fanuc.error.genericDownloadError");
					} catch (Exception e) {
						MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						e.printStackTrace();
					}
				}

			});
			final Button actionDelete = new Button();
			hlayout.appendChild(actionDelete);
			actionDelete.setHflex("true");
			// Delete reads the path from this attribute rather than from the id, though both hold
			// the same value.
			actionDelete.setAttribute("path", elem.getPath());
			actionDelete.setStyle("display: block; width: 100px; text-align: center;");
			actionDelete.setImage("/images/close.png");
			actionDelete.setLabel("Delete");
			actionDelete.addEventListener("onClick", new EventListener() {

				@Override
				public void onEvent(Event event) throws Exception {
					try {
						boolean deletedFile = irc5Manager.deleteFile((String) actionDelete.getAttribute("path"));
						if(deletedFile){
							MessageBoxUtil.showInfo("opcua.partprogram.deleteok");
							// Reselecting the current folder makes the config controller build a
							// new model, so the deleted file drops out of the tree.
							Events.postEvent("onSelect", pathSelector, null);
						}else
							MessageBoxUtil.showError("opcua.partprogram.deleteerror");
					} catch (Exception e) {
						MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[] {e.getMessage()});
						e.printStackTrace();
					}
				}

			});
		}else if(elem.isFolder()){
			actionButton.setId(elem.getPath());
			actionButton.setImage("/images/upload.png");
			actionButton.setLabel("Upload");
			// Turns the button into an upload trigger, so clicking it opens a file chooser and
			// fires onUpload instead of onClick.
			actionButton.setUpload("true");
			actionButton.addEventListener("onUpload", new EventListener() {

				@Override
				public void onEvent(Event event) throws Exception {
					try {
						UploadEvent ev = (UploadEvent) event;
						Media media = ev.getMedia();
						// The uploaded media is first written to a local temporary file, which the
						// manager then sends to the folder whose path is the button id.
						File tempFile = UploadUtils.upload(media);
						boolean result = irc5Manager.uploadFileToCN(tempFile, actionButton.getId());
						if(!result)
							MessageBoxUtil.showError("fanuc.error.genericUploadError");
						else{
							MessageBoxUtil.showInfo("heidenhain.fileUploaded");
							Events.postEvent("onSelect", pathSelector, null);
						}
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
		// An empty or null description shows as an empty cell.
		comment.setLabel(!StringUtils.isEmpty(elem.getDescription())? elem.getDescription():"");
		
		// Only files with a known non-zero length show a size, e.g. 12 becomes "12 Kb"; folders
		// and zero or missing lengths show "n.a.".
		size.setLabel(elem.isFile()&&elem.getLength()!=null&&elem.getLength()!=0?String.valueOf(elem.getLength()) +" Kb":"n.a.");
		
		// Folders always leave this cell blank; files show "n.a." when no date is known.
		if(elem.getLastModified() == null)
			lastModified.setLabel(elem.isFile()?"n.a.":"");
		else
			lastModified.setLabel(elem.isFile()?df.format(elem.getLastModified()):"");
	}

}
