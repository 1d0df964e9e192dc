/*
 * Paged and sorted access to ImageCatalog rows keyed by Long, generated by Spring Data.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.ImageCatalog;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface ImageCatalogRepository extends PagingAndSortingRepository<ImageCatalog, Long> {

}
