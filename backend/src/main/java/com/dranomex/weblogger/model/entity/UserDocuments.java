/*
 * Maps one uploaded user document to a JPA entity. The database assigns the id on insert. Name,
 * description and upload day come from the caller through the setters.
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
 * JPA entity for the table USER_DOCUMENTS: the documents uploaded by the users (id, file name,
 * description, upload date); the files are kept in the user documents folder under their name.
 */
@Entity
@Table(name = "USER_DOCUMENTS")
public class UserDocuments implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY: the value is generated by the database on insert and is null before saving.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "DOCUMENT_ID")
	private Long documentId;

	/**
	 * Stored as given; no uniqueness or null rule is declared on this column.
	 */
	@Column(name = "NAME")
	private String name;

	@Column(name = "DESCRIPTION")
	private String description;

	/**
	 * TemporalType.DATE stores only the day, so the upload time of day is lost. ImageCatalog, by
	 * contrast, keeps the full TIMESTAMP.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "UPLOAD_DATE")
	private Date uploadDate;

	/**
	 * JPA uses this constructor to create instances when reading rows.
	 */
	public UserDocuments() {
	}

	public Long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}
}
