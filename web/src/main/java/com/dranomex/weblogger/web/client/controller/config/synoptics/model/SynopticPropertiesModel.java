/*
 * Holds the synoptic-level properties: id, title, background image file, background visibility and
 * window size. populate copies them from a Synoptic and turns the background's catalog image id
 * into a file name. It does this through the image catalog repository bean taken from the
 * application context. Window size is kept as a "width,height" string and parsed back into a
 * Dimension on demand.
 */
package com.dranomex.weblogger.web.client.controller.config.synoptics.model;

import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.repository.ImageCatalogRepositoryDAO;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Background;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Synoptic;

import java.awt.Dimension;

public class SynopticPropertiesModel {

	/**
	 * The same separator joins width and height in populate and splits them in
	 * getWindowSizeDimension.
	 */
	private static final String WINDOW_SIZE_SEPARATOR = ",";
	
	private int synopticId;
	private String title;
	private String backgroundFile;
	private boolean backgroundVisible;
	private long catalogImageId;
	
	private String windowSize;

	public SynopticPropertiesModel() { }

	public SynopticPropertiesModel(Synoptic xmlSynoptic) {
		this.populate(xmlSynoptic);
	}

	public void populate(Synoptic xmlSynoptic) {
		this.synopticId = xmlSynoptic.getId();
		this.title = xmlSynoptic.getName();
		if (xmlSynoptic.getBackground() != null) {
			Background bg = xmlSynoptic.getBackground();
			this.catalogImageId = bg.getCatalogImageId();
			this.backgroundVisible = bg.isVisible(); 
			// The repository is looked up only when a background is present. The result of findOne
			// is dereferenced directly, so the catalog image id is expected to exist.
			ImageCatalogRepositoryDAO imageCatalogRepositoryDAO = AppContext.getApplicationContext().getBean(ImageCatalogRepositoryDAO.class);
			backgroundFile = imageCatalogRepositoryDAO.getImageCatalogRepository().findOne(catalogImageId).getFileName();
		}
		if (xmlSynoptic.getWindowSize() != null) {
			// For example, width 800 and height 600 are stored as "800,600". Without a window
			// size, the field keeps its previous value.
			this.windowSize = "" + xmlSynoptic.getWindowSize().getWidth() + WINDOW_SIZE_SEPARATOR + xmlSynoptic.getWindowSize().getHeight(); 
		}
	}

	public int getSynopticId() {
		return synopticId;
	}

	public void setSynopticId(int synopticId) {
		this.synopticId = synopticId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBackgroundFile() {
		return backgroundFile;
	}

	public void setBackgroundFile(String backgroundFile) {
		this.backgroundFile = backgroundFile;
	}

	public String getWindowSize() {
		return windowSize;
	}

	public Dimension getWindowSizeDimension() {
		// This expects windowSize in "width,height" form: "800,600" gives Dimension(800, 600). A
		// null windowSize or a missing second part throws.
		String[] size = windowSize.split(WINDOW_SIZE_SEPARATOR);
		return new Dimension(Integer.valueOf(size[0]).intValue(), Integer.valueOf(size[1]).intValue());
	}
	
	public void setWindowSize(String windowSize) {
		this.windowSize = windowSize;
	}

	public long getCatalogImageId() {
		return catalogImageId;
	}

	public void setCatalogImageId(long catalogImageId) {
		this.catalogImageId = catalogImageId;
	}

	public boolean isBackgroundVisible() {
		return backgroundVisible;
	}

	public void setBackgroundVisible(boolean backgroundVisible) {
		this.backgroundVisible = backgroundVisible;
	}

}
