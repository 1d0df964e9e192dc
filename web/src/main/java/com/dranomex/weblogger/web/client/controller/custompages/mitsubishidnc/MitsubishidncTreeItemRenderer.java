/*
 * Renders each node of the Mitsubishi DNC part-program tree as a row holding the name,
 * description, size, last-modified time and an action button. Files get a Download button, which
 * fetches the program through downloadFileFromCN and hands it to the browser. Folders get an
 * Upload button, which sends the uploaded file under its own name and then posts onSelect to the
 * path selector so its listener rebuilds the tree. The message manager is looked up once per
 * renderer and decides whether connect is called before each transfer.
 */
package com.dranomex.weblogger.web.client.controller.custompages.mitsubishidnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncMessageManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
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
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;
import org.zkoss.zul.Treerow;

public class MitsubishidncTreeItemRenderer implements TreeitemRenderer
{
	private static final Logger logger = LoggerFactory.getLogger(MitsubishidncTreeItemRenderer.class);
	private MitsubishidncMessageManager mitsubishiDncMessageManager = null;
	private Integer devId;
	private Combobox pathSelector;

	public MitsubishidncTreeItemRenderer(Integer devId, Combobox pathSelector)
	{
		this.devId = devId;
		// Stays null when no MitsubishidncMessageManager is registered; downloads then skip the
		// connect call, and uploads do nothing at all.
		mitsubishiDncMessageManager = WebLoggerRegistry.contains(MitsubishidncMessageManager.class) ? WebLoggerRegistry.get(MitsubishidncMessageManager.class) : null;
		this.pathSelector = pathSelector;
	}

	@Override
	public void render(final Treeitem item, Object data) throws Exception
	{
		// A new formatter per call keeps the non-thread-safe SimpleDateFormat unshared; the
		// pattern is day/month/year with a 24-hour clock.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		PPMetadata elem = (PPMetadata) data;
		Treerow treerow = new Treerow();
		item.appendChild(treerow);
		Treecell path = new Treecell(); // get only name of the program
		Treecell comment = new Treecell();
		Treecell size = new Treecell();
		Treecell lastModified = new Treecell();
		Treecell upDown = new Treecell();
		Button actionButton = new Button();
		actionButton.setHflex("true");
		upDown.appendChild(actionButton);
		
		actionButton.setId(elem.getPath());
		actionButton.setStyle("display: block;width: 100%");

		if (elem.isFile())
		{
			actionButton.setImage("/images/download.png");
			actionButton.setLabel("Download");
			actionButton.addEventListener("onClick", new EventListener()
					{
				@Override
				public void onEvent(Event event) throws Exception
				{
					try
					{
						// A registered manager is reused; otherwise a new one is created for this
						// device on every click.
						MitsubishidncPPManager mitsubishidncManager = WebLoggerRegistry.contains(MitsubishidncPPManager.class)?WebLoggerRegistry.get(MitsubishidncPPManager.class):new MitsubishidncPPManager(devId);
						if(mitsubishiDncMessageManager != null && !mitsubishiDncMessageManager.isConnected())
							mitsubishidncManager.connect();
						
						// The program is requested by its name only, not by its full path.
						File program = mitsubishidncManager.downloadFileFromCN(elem.getName());
						if (program != null)
							Filedownload.save(program, null);
						else
							MessageBoxUtil.showError("heidenhain.error.genericDownloadError");
						if (program != null)
							program.deleteOnExit();
					}
					catch (Exception e)
					{
						MessageBoxUtil.showError("heidenhain.error.genericDownloadError");
						logger.error(e.getMessage());
					}
				}
					});
		}
		else
			if (elem.isFolder())
			{
				actionButton.setId(elem.getPath());
				actionButton.setImage("/images/upload.png");
				actionButton.setLabel("Upload");
				actionButton.setUpload("true");

				actionButton.addEventListener("onUpload", new EventListener()
						{
					@Override
					public void onEvent(Event event) throws Exception
					{
						try
						{
							if (mitsubishiDncMessageManager != null)
							{
								if (mitsubishiDncMessageManager != null)
								{
									UploadEvent ev = (UploadEvent) event;
									MitsubishidncPPManager mitsubishidncManager = WebLoggerRegistry.contains(MitsubishidncPPManager.class)?WebLoggerRegistry.get(MitsubishidncPPManager.class):new MitsubishidncPPManager(devId);
									Media media = ev.getMedia();
									// The upload is first stored under a "tmp"-prefixed name. It
									// is then copied into a fresh temporary directory under the
									// bare file name, so the file sent keeps the user's name; for
									// example, an upload named "dir/O1000" becomes O1000 there.
									File tempFile = UploadUtils.upload(media, "tmp" + media.getName());
									// keep only the file name, inside a new temporary directory
									File toUpload = new File(Files.createTempDirectory("upload").toFile(), new File(media.getName()).getName());
									FileUtils.copyFile(tempFile, toUpload);
									
									if(mitsubishiDncMessageManager != null && !mitsubishiDncMessageManager.isConnected())
										mitsubishidncManager.connect();

									// A false result shows an error and leaves the tree as it is.
									boolean result = mitsubishidncManager.uploadFileToCN(toUpload, media.getName());
									if (!result)
										MessageBoxUtil.showError("heidenhain.error.genericUploadError");
									else
									{
										MessageBoxUtil.showInfo("heidenhain.fileUploaded");
										// Posting onSelect re-runs the selector's listener, which
										// builds a new tree model so the uploaded program appears.
										Events.postEvent("onSelect", pathSelector, null);
									}
									toUpload.deleteOnExit();
								}
							}
						}
						catch (Exception e)
						{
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

		if (mitsubishiDncMessageManager != null && mitsubishiDncMessageManager.equals(elem.getName()))
		{
			item.setOpen(true);
			item.setLabel(elem.getName());
			path.setLabel(elem.getName());
			path.setStyle("font-weight:bold");
		}
		else
		{
			item.setLabel(elem.getName());
			path.setLabel(elem.getName());
			if (elem.isFile())
				path.setStyle("font-weight:bold");
		}
		comment.setLabel(elem.getDescription());
		// Size is shown in whole kilobytes by integer division, so 2047 bytes gives "1 Kb" and 500
		// bytes gives "0 Kb". Folders, and files without a length, show "n.a.".
		size.setLabel(elem.isFile() && elem.getLength() != null ? String.valueOf(elem.getLength() / 1024)+" Kb" : "n.a.");
		if (elem.getLastModified() == null)
		{
			// A file without a modification time is shown with Date(0), the Unix epoch formatted
			// in the server's default time zone; folders show no time at all.
			Date d = new Date(0L);
			lastModified.setLabel(elem.isFile() ? df.format(d) : "");
		}
		else
			lastModified.setLabel(elem.isFile() ? df.format(elem.getLastModified()) : "");
	}
}
