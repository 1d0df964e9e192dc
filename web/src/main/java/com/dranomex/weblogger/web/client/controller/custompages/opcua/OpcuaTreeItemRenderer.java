/*
 * Renders each PPMetadata entry as a tree row with its name, its size, its last-modified time and
 * action buttons. Folder entries get an upload button whose id holds the folder path. File entries
 * get download and delete buttons keyed by the selector's current value plus the file name. Every
 * transfer goes through the one OpcPPManager given to the constructor. After a successful upload
 * or delete, an onSelect event is posted to the path selector so its listeners can reload the
 * listing. Failures are shown through MessageBoxUtil message keys.
 */
package com.dranomex.weblogger.web.client.controller.custompages.opcua;

import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcPPManager;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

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
 * The TreeitemRenderer used to render items of the OPC UA part program tree.
 * Allows to: 1) upload part program files to the CN
 * 2) download part program files from the CN
 * 3) delete part program files from the CN
 *
 */
public class OpcuaTreeItemRenderer implements TreeitemRenderer {
	
	private OpcPPManager opcManager = null;	
	private Combobox pathSelector;
	
	/**
	 * 
	 * @param opcManager the {@link OpcPPManager} used to manage the exchange of part program files with the CN
	 * @param pathSelector the {@link Combobox} used to select the actual path
	 */
	public OpcuaTreeItemRenderer(OpcPPManager opcManager, Combobox pathSelector) {
		// Both references are kept for the renderer's lifetime, and the listeners created in
		// render capture them, so every row uses the same manager and selector.
		this.opcManager = opcManager;
		this.pathSelector = pathSelector;
	}

	@Override
	public void render(Treeitem item, Object data) throws Exception {				
	
		// The pattern gives day/month/year with 24-hour time. A new instance per call keeps the
		// SimpleDateFormat, which is not thread-safe, unshared between renders.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");				
		// Precondition: the tree model must supply PPMetadata objects, otherwise this cast throws
		// ClassCastException.
		PPMetadata elem = (PPMetadata) data;
			
		Treerow treerow = new Treerow();
		item.appendChild(treerow);
		
		
		Treecell path = new Treecell();
		Treecell size = new Treecell();
		Treecell lastModified = new Treecell();
		Treecell upDown = new Treecell();
		
		
		
		Hlayout hButton = new Hlayout();
		upDown.appendChild(hButton);
		
		// Part program to be uploaded
		if (!elem.isFile()) {   
			// Entries that are not files are treated as folders and get only an upload button. The
			// button's id is set to the folder path and is read back in the listener as the upload
			// destination on the CN.
			final Button actionUpload = new Button();						
			actionUpload.setHflex("true"); 
			actionUpload.setId(elem.getPath());
			actionUpload.setStyle("display: block; width: 100px; text-align: center;");
			actionUpload.setId(elem.getPath());
			actionUpload.setImage("/images/upload.png");
			actionUpload.setLabel("Upload");
			// With upload enabled, the button opens the browser's file picker and fires onUpload
			// with the chosen media instead of a plain click.
			actionUpload.setUpload("true");
			actionUpload.addEventListener("onUpload", new EventListener() {					
				public void onEvent(Event event) throws Exception {					
					File program=null;
					try {
						UploadEvent ev = (UploadEvent)event;
						Media media = ev.getMedia();
						// The uploaded media is first written to a local File by UploadUtils and
						// then pushed to the CN under the folder path held in the button id.
						program = UploadUtils.upload(media, media.getName());
						boolean result = opcManager.uploadFileToCN(program, actionUpload.getId());
						if (result == false){
							MessageBoxUtil.showError("opcua.error.genericUploadError");
						} else {
							MessageBoxUtil.showInfo("opcua.fileUploaded");
							// Posting onSelect to pathSelector re-runs whatever listens there, so
							// the listing can be rebuilt to include the new file.
							Events.postEvent("onSelect", pathSelector, null);
						}
						// deleteOnExit only schedules removal at JVM shutdown, so the local copy
						// stays on disk until then.
						program.deleteOnExit();

					} catch (Exception e) {
						if (program!=null) program.deleteOnExit();
						// The exception message is passed as an argument to the generic error key.
						MessageBoxUtil.showError("opcua.error.genericUploadError", new Object[]{e.getMessage()});
						e.printStackTrace();
					}									
				}					
			});				
			hButton.appendChild(actionUpload);
		} else {
			// The id joins the selector's current value and the file name with no separator, for
			// example "/progs/" plus "A.nc" gives "/progs/A.nc". The download and delete listeners
			// both use it as the CN path.
			final String id = pathSelector.getValue() + elem.getName();
			
		// Part program to be downloaded	
		final Button actionDownload = new Button(); 						
        actionDownload.setHflex("true"); 
        actionDownload.setId(id);
        actionDownload.setStyle("display: block; width: 100px; text-align: center;");
        actionDownload.setImage("/images/download.png");
        actionDownload.setLabel("Download");
        actionDownload.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				File program = null;
				try {
					// A null return is reported as the generic download error instead of being
					// thrown.
					program = opcManager.downloadFileFromCN(actionDownload.getId());
					if (program != null) {
						// Filedownload.save sends the file to the browser without an explicit
						// content type.
						Filedownload.save(program, null);
						program.deleteOnExit();
					} else
						MessageBoxUtil.showError("opcua.error.genericDownloadError");
				} catch (Exception e) {
					if (program!=null) program.deleteOnExit();
					MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[]{e.getMessage()});
					e.printStackTrace();
				}									
			}		
		});				
        hButton.appendChild(actionDownload);
        
		// Part program to be deleted from the CN		
		final Button actionDelete = new Button();						
		actionDelete.setHflex("true"); 
		// The "delete_" prefix keeps this id distinct from the download button's id in the same
		// row, because ZK rejects two components with the same id in one ID space.
		actionDelete.setId("delete_" + id);
		actionDelete.setStyle("display: block; width: 100px; text-align: center;");
		actionDelete.setImage("/images/close.png");
		actionDelete.setLabel("Delete");
		actionDelete.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				try {
					boolean deletedFile = opcManager.deleteFile(id);
					if (deletedFile){
						MessageBoxUtil.showInfo("opcua.partprogram.deleteok");
						// Same refresh as after an upload, so the removed file disappears from the
						// listing.
						Events.postEvent("onSelect", pathSelector, null);
					}
					else
						MessageBoxUtil.showError("opcua.partprogram.deleteerror");
				} catch (Exception e) {
					MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[]{e.getMessage()});
					e.printStackTrace();
				}									
			}		
		});				
		hButton.appendChild(actionDelete);        
		}
		
		//attach the treecells to the row -------------------------------------------------------------------------------------------
		treerow.appendChild(path); 
		// The cells are appended in this order, which fixes the column order: name, size, last
		// modified, actions.
		treerow.appendChild(size);
		treerow.appendChild(lastModified);
		treerow.appendChild(upDown);
 	
		//Sets the item content ---------------------------------------------------------------------------------------------------------------------
		
		item.setLabel(elem.getName());
		path.setLabel(elem.getName());
		// Size and date cells stay empty when the value is null. The size is divided by 1024, so a
		// whole-number length of 2500 bytes shows as "2 Kb".
		if (elem.getLength() != null)
			size.setLabel(String.valueOf(elem.getLength()/1024) + " Kb");
		if (elem.getLastModified() != null)
			lastModified.setLabel(df.format(elem.getLastModified()));
	}
	
}
