/*
 * Draws each tree node as a row of five cells: name, description, size, last modified and an
 * action cell. Files get Download and Delete buttons, folders get an Upload button, and each calls
 * the HeidenhaindncPPManager this renderer builds for the device. After a successful delete or
 * upload, an onSelect event posted to the combobox makes the page controller rebuild the whole
 * tree. Button ids carry the element path, and the Download and Upload handlers read the target
 * path back from the id.
 */
package com.dranomex.weblogger.web.client.controller.custompages.heidenhaindnc;

import com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller.HeidenhaindncPPManager;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

/**
 * Renderer of the tree items. Populates the tree grid and sets the listeners
 * of the download and delete buttons associated to the files and of the
 * upload button associated to the folders.
 *
 */
public class HeidenhaindncTreeItemRenderer implements TreeitemRenderer {
	private static final Logger logger = LoggerFactory.getLogger(HeidenhaindncTreeItemRenderer.class);

	// manager used to download, delete and upload the files
	private HeidenhaindncPPManager heidenhainManager = null;
	private Combobox pathSelector;

	/**
	 * This manager is separate from the one the tree model lists directories with; both are built
	 * from the same device id.
	 */
	public HeidenhaindncTreeItemRenderer(int devId, Combobox pathSelector) {
		heidenhainManager = new HeidenhaindncPPManager(devId);
		this.pathSelector = pathSelector;
	}

	@Override
	public void render(Treeitem item, Object data) throws Exception {
		// Day/month/year with 24-hour time, used only for the last-modified cell.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		final PPMetadata elem = (PPMetadata) data;

		Treerow treerow = new Treerow();

		item.appendChild(treerow);

		Treecell path = new Treecell();
		Treecell comment = new Treecell();
		Treecell size = new Treecell();
		Treecell lastModified = new Treecell();
		Treecell upDown = new Treecell();

		Button actionButton = new Button();
		actionButton.setHflex("true");

		Hlayout hlayout = new Hlayout();

		upDown.appendChild(hlayout);

		hlayout.appendChild(actionButton);
		// The path becomes the component id, so two rendered elements with the same path within
		// one id space would clash; the delete button adds "_delete" to avoid clashing with this
		// one.
		actionButton.setId(elem.getPath());
		actionButton.setStyle("display: block;width: 100%");

		// An element that is neither a file nor a folder keeps a blank button with no listener.
		if (elem.isFile()) {
			actionButton.setImage("/images/download.png");
			actionButton.setLabel("Download");
			actionButton.addEventListener("onClick", new EventListener(){
				@Override
				public void onEvent(Event event) throws Exception {
					File program = null;
					try{
						// The file path is read back from the button id set above.
						program = heidenhainManager.downloadFileFromCN(actionButton.getId());
						if(program != null){
							Filedownload.save(program, null);
						}else{
							// Error texts are message keys; a null File and a thrown exception
							// both show the same message.
							MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						}
					}catch(Exception e){
						MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						e.printStackTrace();
					}
				}});
			
			// doppio bottone per delete
			Button actionDelete = new Button();
			hlayout.appendChild(actionDelete);
			actionDelete.setHflex("true");
			actionDelete.setId(elem.getPath() + "_delete");

			actionDelete.setStyle("display: block; width: 100px; text-align: center;");
			actionDelete.setImage("/images/close.png");
			actionDelete.setLabel("Delete");
			actionDelete.addEventListener("onClick", new EventListener(){
				@Override
				public void onEvent(Event event) throws Exception {
					try{
						// Uses the captured element path rather than the button id.
						boolean deletedFile = heidenhainManager.deleteFile(elem.getPath());

						if(deletedFile){
							MessageBoxUtil.showInfo("opcua.partprogram.deleteok");
							// No data is sent; the controller's listener reads the combobox's
							// current selection and rebuilds the tree, so the deleted file
							// disappears.
							Events.postEvent(Events.ON_SELECT, pathSelector, null);
						}else{
							MessageBoxUtil.showError("opcua.partprogram.deleteerror");
						}
					}catch(Exception e){
						MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[]{e.getMessage()});
						e.printStackTrace();
					}
				}});

		} else if (elem.isFolder()) {

			actionButton.setId(elem.getPath());
			actionButton.setImage("/images/upload.png");
			actionButton.setLabel("Upload");
			// Makes a click open the browser file chooser and deliver the chosen file as an
			// onUpload event.
			actionButton.setUpload("true");

			actionButton.addEventListener("onUpload",new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					try{
						UploadEvent ev = (UploadEvent) event;
						Media media = ev.getMedia();
						File file;
						// The uploaded media becomes a File, which the manager sends to the folder
						// path held in the button id.
						file = UploadUtils.upload(media);
						boolean result = heidenhainManager.uploadFileToCN(file,actionButton.getId());
						if(!result){
							MessageBoxUtil.showError("fanuc.error.genericUploadError");
						}else{
							MessageBoxUtil.showInfo("heidenhain.fileUploaded");
							Events.postEvent(Events.ON_SELECT, pathSelector, null);
						}
						// The temporary file is only marked for removal at JVM exit, and this line
						// is skipped if the upload threw.
						file.deleteOnExit();
					}catch(Exception e){
						MessageBoxUtil.showError("fanuc.error.genericUploadError");
						logger.error(e.getMessage());
					}
				}
			});

		}

		treerow.appendChild(path);
		treerow.appendChild(comment);
		treerow.appendChild(size);
		treerow.appendChild(lastModified);
		treerow.appendChild(upDown);

		// The name goes both on the item and in the first cell; folders are shown in bold to tell
		// them apart.
		item.setLabel(elem.getName());
		path.setLabel(elem.getName());
		if (elem.isFolder())
			path.setStyle("font-weight:bold");

		comment.setLabel(!StringUtils.isEmpty(elem.getDescription()) ? elem.getDescription() : "");
		// Bytes are divided by 1024 with integer division: 3000 bytes shows "2 Kb" and anything
		// under 1024 shows "0 Kb"; folders and unknown lengths show nothing.
		size.setLabel(elem.isFile() && (elem.getLength() !=null) ? String.valueOf(elem.getLength() / 1024) + " Kb" : "");
		// The value is taken as epoch milliseconds by new Date(long); folders and unknown times
		// show nothing.
		lastModified.setLabel(elem.isFile() && (elem.getLastModified()!=null) ? df.format(new Date(elem.getLastModified())) : "");
	}
}
