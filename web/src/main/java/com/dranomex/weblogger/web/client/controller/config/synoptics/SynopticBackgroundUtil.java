package com.dranomex.weblogger.web.client.controller.config.synoptics;

import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Synoptic;

import java.io.File;
import java.io.IOException;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SynopticBackgroundUtil {

	private static final Logger logger = LoggerFactory.getLogger(SynopticBackgroundUtil.class);

	@Autowired
	private WLWebClientPathUtil pathUtil;

	/**
	 * Resize sfondo sinottico con l'immagine selezionata dal catalogo.
	 * 
	 * @param syn
	 * @throws IOException
	 */
	public void resizeBgImageFromCatalog(Synoptic syn) throws IOException {
		logger.debug("Resize sfondo sinottico {}", syn.getId());
		final File catalogImage = new File(pathUtil.getImageCatalogDir(), syn.getBackground().getCatalogImageId() + ".png");
		final File synBgImagesDir = new File(pathUtil.getSynopticsBackgroundsDir());
		// Creates the backgrounds directory before Thumbnailator writes into it; mkdirs does
		// nothing if the directory already exists.
		synBgImagesDir.mkdirs();
		File synBgImage = new File(synBgImagesDir, syn.getId() + ".png");
		// Thumbnailator's size() keeps the aspect ratio, so the image is fitted inside the window
		// size rather than stretched. The output name <synopticId>.png is the same name the
		// synoptic window uses for its background-image URL.
		Thumbnails.of(catalogImage).size(syn.getWindowSize().getWidth(), syn.getWindowSize().getHeight()).outputFormat("png").toFile(synBgImage);
	}

	/**
	 * Cancella sfondo sinottico.
	 * 
	 * @param synId
	 * @throws IOException
	 */
	public void deleteBackground(int synId) throws IOException {
		File fileToDelete = new File(pathUtil.getSynopticsBackgroundsDir(), synId + ".png");
		logger.debug("Eliminazione sfondo {}", fileToDelete.getAbsoluteFile());
		final boolean deleted = FileUtils.deleteQuietly(fileToDelete);
		if (!deleted) {
			logger.debug("Lo sfondo del sinottico {} non è stato eliminato", synId);
			// deleteQuietly also returns false when the file does not exist. No deletion is scheduled
			// for JVM exit, since it could not be cancelled and would remove a background
			// regenerated later under the same name.
		}
	}

}
