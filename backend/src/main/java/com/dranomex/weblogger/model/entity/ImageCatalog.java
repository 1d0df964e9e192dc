/*
 * Maps one catalog image to a JPA entity. The database assigns the id on insert, and both the file
 * name and the upload moment, with its time, come from the caller. Loading rows goes through the
 * empty constructor.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * JPA entity for the table IMAGE_CATALOG: the images uploaded to the catalog (id, file name,
 * upload date); the image files themselves are stored on disk under their id.
 */
@Entity
@Table(name = "IMAGE_CATALOG")
public class ImageCatalog implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY: the id is generated by the database on insert, so it is null on a new, unsaved
	 * image.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "IMAGE_ID")
	private Long imageId;

	@Column(name = "FILE_NAME")
	private String fileName;

	/**
	 * TIMESTAMP keeps the full upload date and time, not just the day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPLOAD_DATE")
	private Date uploadDate;

	/**
	 * JPA creates instances through this constructor when reading rows.
	 */
	public ImageCatalog() {
	}

	public Long getImageId() {
		return imageId;
	}

	public void setImageId(Long imageId) {
		this.imageId = imageId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}
}
