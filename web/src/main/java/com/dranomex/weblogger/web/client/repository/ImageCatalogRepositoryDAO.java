/*
 * Spring service that holds the injected ImageCatalogRepository and hands it out through a getter.
 */
package com.dranomex.weblogger.web.client.repository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImageCatalogRepositoryDAO {

	@Autowired
	private ImageCatalogRepository imageCatalogRepository;
	
	/**
	 * Returns the injected field itself.
	 */
	public ImageCatalogRepository getImageCatalogRepository() {
		return imageCatalogRepository;
	}

}
