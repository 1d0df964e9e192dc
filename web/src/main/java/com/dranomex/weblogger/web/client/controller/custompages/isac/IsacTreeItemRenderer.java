/*
 * Renders each PPMetadata node of the part-program tree as a row of four cells: name, size in
 * kilobytes, last-modified time and action buttons. Folders get an Upload button, and files get
 * Download and Delete buttons. Each button's handler calls the shared IsacPPManager with a path
 * held in the button's id or in the row's computed id. After a successful upload or delete, the
 * renderer posts onSelect to the path combobox, so the controller that owns that combobox rebuilds
 * the tree.
 */
package com.dranomex.weblogger.web.client.controller.custompages.isac;

import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacPPManager;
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

public class IsacTreeItemRenderer implements TreeitemRenderer{

	private IsacPPManager isacManager = null;
	/**
	 * The combobox supplies the prefix for file ids and is also the target of the refresh event.
	 */
	private Combobox pathSelector;

	public IsacTreeItemRenderer (IsacPPManager isacManager, Combobox pathSelector)
	{
		super();
		this.isacManager = isacManager;
		this.pathSelector = pathSelector;
	}

	@Override
	public void render(Treeitem item, Object data) throws Exception {
		// A new formatter is created on each render call, so no SimpleDateFormat instance is
		// shared between calls.
		final DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		PPMetadata elem = (PPMetadata) data;

		Treerow treerow = new Treerow();
		item.appendChild(treerow);
		Treecell path = new Treecell();
		Treecell size = new Treecell();
		Treecell lastModified = new Treecell();
		Treecell upDown = new Treecell();
		final Hlayout hButton = new Hlayout();
		upDown.appendChild(hButton);


		if(!elem.isFile())
		{

			final Button actionUpload = new Button();
			actionUpload.setHflex("true");
			// The button id holds the folder path that the handler later gives to uploadFileToCN
			// as the destination.
			actionUpload.setId(elem.getPath());
			actionUpload.setStyle("display: block; width: 100px; text-align: center;");
			actionUpload.setId(elem.getPath());
			actionUpload.setImage("/images/upload.png");
			actionUpload.setLabel("Upload");
			actionUpload.setUpload("true");

			actionUpload.addEventListener("onUpload", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					File program = null;
					try{
						UploadEvent ev = (UploadEvent) event;
						Media media = ev.getMedia();
						// UploadUtils.upload turns the uploaded media into a local File under the
						// media's own name, and that file is then sent to the device.
						program = UploadUtils.upload(media, media.getName());
						boolean result = isacManager.uploadFileToCN(program, actionUpload.getId());
						if(!result)
						{
							//Manage backend error
							MessageBoxUtil.showError("opcua.error.genericUploadError");
						}
						else
						{
							//inform upload ok
							MessageBoxUtil.showInfo("opcua.fileUploaded");
							//If upload file is ok, refresh screen
							Events.postEvent("onSelect", pathSelector, null);
						}
						//Cleaning resources
						program.deleteOnExit();
					}
					catch (Exception e) {
						// On failure the temporary file, if one was created, is scheduled for
						// deletion at JVM exit just as on the normal path; it is not removed
						// immediately.
						if(program != null)
						{
							program.deleteOnExit();
						}
						MessageBoxUtil.showError("opcua.error.genericUploadError", new Object[] {e.getMessage()});
						e.printStackTrace();
					}
				}
			});
			hButton.appendChild(actionUpload);
		}
		else
		{
			// The id is the combobox's current text, which is the selected folder alias, followed
			// directly by the element name with no separator. For example, the alias "MEM/" and
			// the name "P1" give "MEM/P1", and that is the value download and delete pass to the
			// manager.
			String id = pathSelector.getValue() + elem.getName();
			Button actionDownload = new Button();
			actionDownload.setHflex("true");
			actionDownload.setId(id);
			actionDownload.setStyle("display: block; width: 100px; text-align: center;");
			actionDownload.setImage("/images/download.png");
			actionDownload.setLabel("Download");
			actionDownload.addEventListener("onClick", new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					File program = null;
					try{
						program = isacManager.downloadFileFromCN(actionDownload.getId());
						// A null result from the manager is reported as an error and no download
						// is started.
						if(program != null)
						{
							Filedownload.save(program, null);
							program.deleteOnExit();
						}
						else
						{
							MessageBoxUtil.showError("opcua.error.genericDownloadError");
						}
					}
					catch (Exception e) {
						if(program != null)
						{
							program.deleteOnExit();
						}
						MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[] {e.getMessage()});
						e.printStackTrace();
					}
				}
			});

			hButton.appendChild(actionDownload);
			final Button actionDelete = new Button();
			actionDelete.setHflex("true");
			// The prefix makes this id differ from the download button's id in the same row, but
			// the handler deletes using the bare id.
			actionDelete.setId("delete_" + id);
			actionDelete.setStyle("display: block; width: 100px; text-align: center;");
			actionDelete.setImage("/images/close.png");
			actionDelete.setLabel("Delete");
			actionDelete.addEventListener("onClick", new EventListener() {

				@Override
				public void onEvent(final Event event) throws Exception {
					try
					{
						boolean deletedFile = isacManager.deleteFile(id);
						if(deletedFile)
						{
							MessageBoxUtil.showInfo("opcua.partprogram.deleteok");
							Events.postEvent("onSelect", pathSelector, null);
						}
						else
						{
							MessageBoxUtil.showError("opcua.partprogram.deleteerror");
						}
					}
					catch (Exception e) {
						MessageBoxUtil.showError("opcua.error.genericDownloadError", new Object[] {e.getMessage()});
						e.printStackTrace();
					}
				}
			});
			hButton.appendChild(actionDelete);
		}

		treerow.appendChild(path);
		treerow.appendChild(size);
		treerow.appendChild(lastModified);
		treerow.appendChild(upDown);

		item.setLabel(elem.getName());
		path.setLabel(elem.getName());

		if(elem.getLength() != null)
		{
			// Integer division truncates, so 1500 bytes shows as "1 Kb" and anything under 1024
			// bytes shows as "0 Kb". A null length or a null date leaves its cell empty.
			size.setLabel(String.valueOf(elem.getLength().longValue() / 1024) + " Kb");
		}
		if(elem.getLastModified() != null)
		{
			lastModified.setLabel(df.format(elem.getLastModified()));
		}
	}

}
