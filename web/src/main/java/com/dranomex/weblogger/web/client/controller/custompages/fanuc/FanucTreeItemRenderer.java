package com.dranomex.weblogger.web.client.controller.custompages.fanuc;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucRequests;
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
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;
import org.zkoss.zul.Treerow;

/**
 * Renderer utilizzato per visualizzare i dati nell'albero basato su filesystem
 * del controller FANUC.
 */
public class FanucTreeItemRenderer implements TreeitemRenderer {

	/**
	 * Root del FileSystem Fanuc.
	 */
	private static final String		FANUC_ROOT_FOLDER	= WebLoggerRegistry
																.get(
																		WebLoggerConfig.class)
																.getConfig(
																		"weblogger.properties")
																.getString(
																		"fanucRootFolder",
																		"//CNC_MEM/USER/");
	/**
	 * Manager per la gestione del File System FANUC.
	 */
	private FanucPPManager	fanucManager	= null;
	private Combobox pathSelector;

	/**
	 * Costruttore del renderer del file system fanuc.
	 * 
	 * @param devId
	 *            ID del device a cui fa riferimento il FileSystem.
	 */
	public FanucTreeItemRenderer(final int devId, final Combobox pathSelector) {
		super();
		
		//creo le PartProgramsManager sulla base del valore dell'id.
		fanucManager = new FanucPPManager(devId);
		// The combobox is kept so that a successful upload can re-fire onSelect and rebuild the
		// tree.
		this.pathSelector = pathSelector;
	}

	/**
	 * Effettua il render dei dati del file system presenti all'interno
	 * dell'{@link Treeitem} passato come parametro.
	 * 
	 * @param item
	 *            {@link Treeitem} in cui sono presenti i dati da renderizzare.
	 * @param data
	 *            dati del file system in formato generico.
	 */

	public void render(final Treeitem item, final Object data) throws Exception
	{
		// formato di rappresentazione standard per le date relativi al File
		// System.
		final DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		// recupera il nodo da rappresentare all'interno della Tree.
		final PPMetadata elem = (PPMetadata) data;

		// crea una nuova riga nell'albero.
		final Treerow treerow = new Treerow();
		item.appendChild(treerow);

		// DATI rappresentati nella Tree relativamente al nodo in oggettp.
		final Treecell path = new Treecell();
		final Treecell comment = new Treecell();
		final Treecell size = new Treecell();
		final Treecell lastModified = new Treecell();
		final Treecell upDown = new Treecell();

		// Bottone che, nel caso di directory, abilita l'utente a fare upload, e
		// nel caso di files abilita il download.
		final Button actionButton = new Button();
		actionButton.setHflex("true");
		upDown.appendChild(actionButton);
		// The handlers read the target path back from the button id, so the id must stay equal to
		// the path. ZK also needs ids to be unique in their ID space.
		actionButton.setId(elem.getPath());
		actionButton.setStyle("display: block;width: 100%");
		
		// eseguito se il nodo rappresenta un file.
		if (elem.isFile())
		{
			actionButton.setImage("/images/download.png");
			actionButton.setLabel("Download");
			actionButton.addEventListener("onClick", new EventListener()
			{
				public void onEvent(final Event event) throws Exception
				{
					try
					{
						// esegue il download del file.
						final File program = fanucManager
								.downloadFileFromCN(actionButton.getId());
						// A null file is reported with the same error as an exception.
						if (program != null) {
							Filedownload.save(program, null);
							// The temporary file is removed only when the JVM exits.
							program.deleteOnExit();
						} else
							MessageBoxUtil.showError("fanuc.error.genericDownloadError");
					} catch (final Exception e)
					{
						MessageBoxUtil.showError("fanuc.error.genericDownloadError");
						e.printStackTrace();
					}
				}
			});
		} else if (elem.isFolder())
		{
			// eseguito se il nodo rappresenta una directory.

			actionButton.setId(elem.getPath());
			actionButton.setImage("/images/upload.png");
			actionButton.setLabel("Upload");
			// Makes the button open a file chooser and fire onUpload instead of onClick.
			actionButton.setUpload("true");
			actionButton.addEventListener("onUpload", new EventListener()
			{
				public void onEvent(final Event event) throws Exception
				{
					try
					{
						// eseguo l'upload del file fornito dall'utente.
						final UploadEvent ev = (UploadEvent) event;
						final Media media = ev.getMedia();
						final File tempFile = UploadUtils.upload(media, media
								.getName());

						final boolean result = fanucManager.uploadFileToCN(
								tempFile, actionButton.getId());

						if (!result)
							MessageBoxUtil.showError("fanuc.error.genericUploadError");
						else{
							MessageBoxUtil.showInfo("heidenhain.fileUploaded");
							// Re-selecting the folder rebuilds the model, so the uploaded file
							// shows up in the tree.
							Events.postEvent("onSelect", pathSelector, null);
						}
						// Reached only when no exception was thrown earlier.
						tempFile.deleteOnExit();
					} catch (final Exception e)
					{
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

		//
		// La root viene aperta e mostrata con il nome completo; gli altri nodi
		// mostrano solo il nome senza percorso.
		//
		if (FANUC_ROOT_FOLDER.equals(elem.getName()))
		{
			item.setOpen(true);
			item.setLabel(elem.getName());
			path.setLabel(elem.getName());
			path.setStyle("font-weight:bold");
		} else
		{
			item.setLabel(FanucRequests.parseNameWithoutPath(elem.getName()));
			path.setLabel(FanucRequests.parseNameWithoutPath(elem.getName()));
			if (elem.isFile())
				path.setStyle("font-weight:bold");
		}

		comment.setLabel(!StringUtils.isEmpty(elem.getDescription()) ? elem
				.getDescription() : "");
		// Shows the stored length with a " Kb" suffix and does no conversion here.
		size.setLabel(elem.isFile() ? (String.valueOf(elem.getLength()) + " Kb")
				: "");
		// A file with no date shows the epoch in the server's time zone, such as 01/01/1970
		// 00:00:00 in UTC. Folders show blank.
		if (elem.getLastModified() == null)
		{
			final Date d = new Date(0);
			lastModified.setLabel(elem.isFile() ? df.format(d) : "");
		} else
		{
			lastModified.setLabel(elem.isFile() ? df.format(elem
				.getLastModified()) : "");
		}
	}
}
