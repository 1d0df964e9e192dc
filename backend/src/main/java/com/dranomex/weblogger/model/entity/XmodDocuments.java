/*
 * Maps one attached document to a JPA entity. The entity owns the foreign key to its XmodData, so
 * the link is written from this side. documentType holds the kind of document as a short.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * JPA entity for the table XMOD_DOCUMENTS: a document of a given type (see
 * XmodDocumentsConstants) attached to an xmod of the catalog.
 */
@Entity
@Table(name = "XMOD_DOCUMENTS")
public class XmodDocuments implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database generates the id on insert (IDENTITY). It is null until the document is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "DOCUMENT_ID")
	private Long documentId;

	/**
	 * This side writes XMOD_ID. The column is NOT NULL, so xmodData must be set before saving or
	 * the insert fails.
	 */
	@ManyToOne
	@JoinColumn(name = "XMOD_ID", nullable = false)
	private XmodData xmodData;

	/**
	 * A primitive short, so a document whose type was never set is stored as 0.
	 */
	@Column(name = "DOCUMENT_TYPE")
	private short documentType;

	/**
	 * JPA uses this constructor to build instances from rows.
	 */
	public XmodDocuments() {
	}

	public Long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	public XmodData getXmodData() {
		return xmodData;
	}

	public void setXmodData(XmodData xmodData) {
		this.xmodData = xmodData;
	}

	public short getDocumentType() {
		return documentType;
	}

	public void setDocumentType(short documentType) {
		this.documentType = documentType;
	}
}
