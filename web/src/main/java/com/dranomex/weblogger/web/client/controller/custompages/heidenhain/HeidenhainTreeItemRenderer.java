/*
 * Renders each PPMetadata tree node as a five-cell row: name, an empty comment, size,
 * last-modified time and an action button. Files get a Download button and folders an Upload
 * button. The button id is set to the element's path, and the handlers read it back as the remote
 * path. Each click or upload creates its own HeidenhainPPManager for devId, connects, transfers
 * and disconnects. After a successful upload the renderer posts ON_SELECT to pathSelector, so the
 * controller rebuilds the tree from the device.
 */
package com.dranomex.weblogger.web.client.controller.custompages.heidenhain;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainRequests;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;
import org.zkoss.zul.Treerow;

public class HeidenhainTreeItemRenderer implements TreeitemRenderer {

	/**
	 * Read once when the class loads, from the heidenhainRootFolder key in weblogger.properties
	 * with a default in the code; it is used to recognise the root row by its name.
	 */
	private static final String HEIDENHAIN_ROOT_FOLDER = WebLoggerRegistry
			.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString(
			"heidenhainRootFolder", "TNC:\\");

	/**
	 * Captured by the handlers so each transfer opens its own connection to this device.
	 */
	private Integer devId;
	/**
	 * The combobox to switch the root folder
	 */
	private Combobox pathSelector;

	public HeidenhainTreeItemRenderer(int devId, Combobox pathSelector) {
		this.devId = devId;
		this.pathSelector = pathSelector;
	}

	public void render(Treeitem item, final Object data) throws Exception {
		// A new formatter for each render call, because SimpleDateFormat instances are not
		// thread-safe.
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
		upDown.appendChild(actionButton);

		// The id stores the element's remote path; the download and upload handlers read it back
		// through getId.
		actionButton.setId(elem.getPath());
		actionButton.setStyle("display: block;width: 100%");

		// An element that is neither a file nor a folder gets a button with no label, image or
		// listener.
		if (elem.isFile()) {
			actionButton.setImage("/images/download.png");
			actionButton.setLabel("Download");
			actionButton.addEventListener(Events.ON_CLICK, new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					try {
						HeidenhainPPManager heidenhainManager = new HeidenhainPPManager(devId);

						// connect is called before any transfer on the new manager.
						heidenhainManager.connect();

						File program = heidenhainManager.downloadFileFromCN(actionButton.getId());
						if (program != null) {
							// Sends the file to the browser with no explicit content type; a null
							// result shows the generic download error.
							Filedownload.save(program, null);
						} else {
							MessageBoxUtil.showError("heidenhain.error.genericDownloadError");
						}

						heidenhainManager.disconnect();

					} catch (Exception e) {
						MessageBoxUtil.showError("heidenhain.error.genericDownloadError");
						e.printStackTrace();
					}
				}
			});
		} else if (elem.isFolder()) {
			// ONLY folder can be use to upload files!!!
			actionButton.setId(elem.getPath());
			actionButton.setImage("/images/upload.png");
			actionButton.setLabel("Upload");
			// With upload enabled, the button opens a file chooser and fires ON_UPLOAD instead of
			// a plain click.
			actionButton.setUpload("true");

			actionButton.addEventListener(Events.ON_UPLOAD, new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					try {
						UploadEvent ev = (UploadEvent) event;

						HeidenhainPPManager heidenhainManager = new HeidenhainPPManager(devId);

						// UPLOADING FILE ON SERVER FOR SENDING IT TO CN
						Media media = ev.getMedia();
						// The browser's file is first written to a server-side temporary file,
						// which is then sent to the device.
						File tempFile = UploadUtils.upload(media);

						heidenhainManager.connect();

						// The target directory on the device is the folder path stored in the
						// button id.
						boolean result = heidenhainManager.uploadFileToCN(tempFile, actionButton.getId());

						if (!result) {
							MessageBoxUtil.showError("heidenhain.error.genericUploadError");
						} else {
							MessageBoxUtil.showInfo("heidenhain.fileUploaded");
							// refresh the navigation tree
							Events.postEvent(Events.ON_SELECT, pathSelector, null);
						}

						heidenhainManager.disconnect();
						// schedule the temporary file for deletion
						tempFile.deleteOnExit();
					} catch (Exception e) {
						MessageBoxUtil.showError("heidenhain.error.genericUploadError");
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

		// The root is recognised only by an exact name match; it is expanded, bold, and shown with
		// its full name. Other rows show the name as returned by parseNameWithoutPath.
		if (HEIDENHAIN_ROOT_FOLDER.equals(elem.getName())) {
			item.setOpen(true);
			item.setLabel(elem.getName());
			path.setLabel(elem.getName());
			path.setStyle("font-weight:bold");
		} else {
			item.setLabel(HeidenhainRequests.parseNameWithoutPath(elem.getName()));
			path.setLabel(HeidenhainRequests.parseNameWithoutPath(elem.getName()));
			if (elem.isFolder()) {
				path.setStyle("font-weight:bold");
			}
		}

		comment.setLabel("");

		// The length is printed as stored, with a " Kb" suffix and no conversion; for example,
		// 2048 shows as "2048 Kb". Folders show an empty cell.
		size.setLabel(elem.isFile() ? String.valueOf(elem.getLength()) + " Kb" : "");

		if (elem.getLastModified() == null) {
			// A file with no modification time shows the formatted epoch-zero instant; folders
			// always show an empty cell.
			Date d = new Date(0);
			lastModified.setLabel(elem.isFile() ? df.format(d) : "");
		} else {
			lastModified.setLabel(elem.isFile() ? df.format(elem.getLastModified()) : "");
		}
	}
}
