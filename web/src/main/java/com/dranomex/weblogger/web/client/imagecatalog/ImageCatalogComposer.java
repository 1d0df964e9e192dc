/*
 * Drives a popup that shows the image catalog as a paged grid of radio buttons beside thumbnails,
 * and hands the chosen image back to whoever opened it. doAfterCompose reads the close notifier
 * from the popup arguments, sizes the pager from the repository count and draws the first page.
 * Each paging event redraws through redraw, which rebuilds the grid rows and clears the current
 * choice. The shared check listener stores the picked image and enables the save button, and save
 * or cancel report through the notifier before the popup detaches itself.
 */
package com.dranomex.weblogger.web.client.imagecatalog;

import com.dranomex.weblogger.model.entity.ImageCatalog;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.repository.ImageCatalogRepository;
import com.google.common.collect.Maps;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Image;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.event.PagingEvent;

/**
 * Composer riservato alla gestione delle immagini del catalogo
 */
@Controller
@ZkController(name = "imageCatalogCtl")
public class ImageCatalogComposer extends DLComposer
{
	private static final Logger logger = LoggerFactory.getLogger(ImageCatalogComposer.class);

	/**
	 * Static, so every instance of this composer shares it, and each doAfterCompose recomputes it
	 * from the grid columns. redraw divides by it, so it must be at least one, which needs at
	 * least two columns: six columns give three images per row, each image taking a radio column
	 * and a thumbnail column.
	 */
	private static int numImagePerRow;
	
	/** Chiave per notifica chiusura popup */
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
	
	/** Chiave per ritorno immagine selezionata */
	public static final String SELECTED_IMAGE = "selectedImage";
	
	/**
	 * Attribute key under which each radio carries its ImageCatalog, read back by checkListener.
	 */
	private static final String RADIO_IMAGE = "dbImage";
	
	/**
	 * Supplied by the opener through the popup arguments; save and cancel both call it, so
	 * doAfterCompose must have found it under POPUP_CLOSE_NOTIFIER.
	 */
	private PopupCloseNotifier popupCloseNotifier; 
	
	@Autowired
	private ImageCatalogRepository imageCatalogRepository;
	
	/** Immagine selezionata nella lista */
	private ImageCatalog selectedImage;
	
	/** Il listener che viene inserito in ogni radio button per memorizzare la selezione */
	private final EventListener checkListener = new EventListener() {
		
		@Override
		public void onEvent(Event event) throws Exception
		{
			// The radio that fired ON_CHECK holds its own image, so the event target alone gives
			// the selection without looking up the row.
			selectedImage = (ImageCatalog) event.getTarget().getAttribute(RADIO_IMAGE);
			logger.debug("Selezionata immagine {}", selectedImage.getImageId());
			((Button)self.getFellow("saveButton")).setDisabled(false);
		}
	};
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
	    super.doAfterCompose(comp);
		
		// preleva i parametri di ingresso
		Map<Object, Object> args = (Map<Object, Object>)execution.getArg();
		this.popupCloseNotifier = (PopupCloseNotifier)args.get(POPUP_CLOSE_NOTIFIER);
		
		// calcola il numero di immagini per riga
		numImagePerRow = ((Columns)self.getFellow("imageGridColumns")).getChildren().size() / 2;

		Paging pag = (Paging)self.getFellow("pagImages");
		// The pager derives its page count from this total, for example 25 images at a page size
		// of 10 give three pages.
		pag.setTotalSize((int)imageCatalogRepository.count());
		
		// Captured once so the paging listener asks for pages of the same size as the first draw.
		final int pageSize = pag.getPageSize();
		redraw(0, pageSize);
		
		pag.addEventListener("onPaging", new EventListener()
		{
			@Override
			public void onEvent(Event event)
			{
				PagingEvent pe = (PagingEvent)event;
				// ZK reports the active page counting from zero, which is also how PageRequest
				// counts pages.
				redraw(pe.getActivePage(), pageSize);
			}
		});
	}

	private void redraw(int pageNumber, int pageSize)
	{
		logger.debug("Caricamente pagina {}", pageNumber);
		Grid grid = (Grid)self.getFellow("imageGrid");
		
		// Only one page of images is fetched. With 10 images on the page and 3 per row, numRows
		// comes out as 10 / 3 + 1 = 4, the last row holding a single image.
		Page<ImageCatalog> dbImages = imageCatalogRepository.findAll(new PageRequest(pageNumber, pageSize));
		
		// calcola il numero di righe
		int numRows = dbImages.getNumberOfElements() / numImagePerRow + (dbImages.getNumberOfElements() % numImagePerRow > 0 ? 1 : 0);
		
		Rows allMyRows = grid.getRows();
		// The old rows are replaced wholesale rather than edited, so nothing from the previous
		// page survives.
		grid.removeChild(allMyRows); // questo oggetto esiste sempre, rimuovilo senza chiedere il permesso
		
		Rows rows = new Rows();
		
		// One iterator is shared across all rows so each image is used exactly once; the hasNext
		// check inside leaves the last row short instead of failing.
		Iterator<ImageCatalog> dbImagesIt = dbImages.iterator();
		// crea una riga per ogni insieme di immagini
		for (int rowNum = 0; rowNum < numRows; rowNum ++)
		{
			Row row = new Row();
			for (int colNum = 0; colNum < numImagePerRow; colNum ++)
			{
				if (dbImagesIt.hasNext())
				{
					ImageCatalog dbImage = dbImagesIt.next();
					
					Radio radio = new Radio();
					radio.setAttribute(RADIO_IMAGE, dbImage);
					radio.addEventListener(Events.ON_CHECK, checkListener);
					// Every radio joins the same Radiogroup, so only one image on the page can be
					// checked at a time.
					radio.setRadiogroup((Radiogroup)self.getFellow("imgRadioGroup"));
					row.appendChild(radio);
					
					// The name matches the id-thumbnail.png file that the handler's thumbnail step
					// writes next to each stored image.
					row.appendChild(new Image("/userData/images/catalog/"+dbImage.getImageId()+"-thumbnail.png"));
				}
			}
			rows.appendChild(row);
		}
		
		grid.appendChild(rows);
		
		// The new radios start unchecked, so the choice is cleared and save disabled; otherwise
		// save could return an image from a page no longer shown.
		selectedImage = null;
		((Button)self.getFellow("saveButton")).setDisabled(true);
	}
	
	@ZkEvent(id="saveButton")
	public void onClickOkButton() throws IOException {
		logger.debug("Salvataggio modifiche");

		Map<String, Object> returnParams = Maps.newHashMap();
		returnParams.put(SELECTED_IMAGE, selectedImage);
		// selectedImage is set here because save is only enabled after a radio has been checked on
		// the current page.
		popupCloseNotifier.onOkPressed(returnParams);

		self.detach();
	}
	
	/**
	 * Also bound to the popup's onCancel event, so closing it that way reports a cancel just like
	 * the button.
	 */
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel")})
	public void onClose() {
		popupCloseNotifier.onCancelPressed();

		self.detach();
	}
}
