/*
 * Adds an uploaded image to the catalog: a database record is saved first to obtain the id, then
 * the bytes are written to a file named after that id, and a PNG thumbnail is written beside it.
 * If writing the file fails, the record is deleted and the error rethrown.
 */
package com.dranomex.weblogger.web.client.imagecatalog;

import com.dranomex.weblogger.model.entity.ImageCatalog;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.repository.ImageCatalogRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.name.Rename;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Gestore delle funzionalità generiche sul catalogo immagini
 */
@Component
public class ImageCatalogHandler
{
	/**
	 * Bounding box in pixels; Thumbnailator keeps the aspect ratio, so a 600 by 300 image becomes
	 * 150 by 75.
	 */
	private static final int THUMBNAIL_SIZE = 150;
	
	private static final Logger logger = LoggerFactory.getLogger(ImageCatalogHandler.class);
	
	@Autowired
	private WLWebClientPathUtil pathUtil;
	
    @Autowired
	private ImageCatalogRepository imageCatalogRepository;
    
    /**
     * Inserisce l'immagine passata nel catalogo, ricevendo il nome e lo stream dell'immagine
     */
	public ImageCatalog uploadImage(String fileName, InputStream fis) throws Exception
	{
		logger.debug("Inserimento immagine {} nel catalogo", fileName);
		
		ImageCatalog image = new ImageCatalog();
		image.setFileName(fileName);

		// The instance returned by save is kept, because its id names the file written next.
		image = imageCatalogRepository.save(image);
		
		logger.debug("Upload immagine {}", fileName);
	
		try
		{
			uploadFile(image.getImageId(), fis);
			return image;
		}
		catch (Exception e)
		{
			logger.error("Errore durante l'upload dell'immagine su file system", e);
			// Removes the record whose file could not be written, then rethrows so the caller sees
			// the original error.
			imageCatalogRepository.delete(image);
			throw e;
		}
	}
	
    /**
     * Memorizza l'immagine indicata nel file della directory
     */
    private File uploadFile(long imageId, InputStream fis) throws IOException {
        File catalogDir = new File(pathUtil.getImageCatalogDir());
        // The result of mkdirs is not checked; if the directory is still missing, opening the
        // output stream below throws the IOException.
        catalogDir.mkdirs();
        
        // The extension is always .png whatever the uploaded format, for example id 42 gives
        // 42.png.
        File dstFile = new File(catalogDir, String.valueOf(imageId) + ".png");
        
        FileOutputStream fos = null;
        try {
            logger.debug("Upload immagine nel file {}", dstFile.getAbsolutePath());
            fos = new FileOutputStream(dstFile);
            IOUtils.copy(fis, fos);
            // The thumbnail step then reads dstFile and, through Rename.SUFFIX_HYPHEN_THUMBNAIL,
            // writes 42-thumbnail.png beside it.
            logger.debug("Immagine caricata");
            
            // genera la thumbnail
            Thumbnails.of(dstFile).outputFormat("png").size(THUMBNAIL_SIZE, THUMBNAIL_SIZE).toFiles(Rename.SUFFIX_HYPHEN_THUMBNAIL);
            
            return dstFile;
        } catch (IOException e) {
            // Removes the partly written image file before rethrowing, so uploadImage can then
            // delete the matching record.
            FileUtils.deleteQuietly(dstFile);
            throw e;
        } finally {
            // fos is null if the stream could not be opened; the failed flush is swallowed and
            // closeQuietly accepts null.
            try { fos.flush(); } catch (Exception e) {};
            IOUtils.closeQuietly(fos);
        }
    }
}
