package com.dranomex.weblogger.model.entity;

import java.io.File;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Binary objects storage.
 * 
 */
@Entity
@Table(name = "GENERIC_BLOB")
public class GenericBlob {

	private static final long serialVersionUID = 2593236033885876503L;
	/** The identifier. */
	@Id
	private String identifier;
	/** The blob. */
	private File blob;

	/**
	 * Instantiates a new generic blob.
	 */
	public GenericBlob() {

	}

	/**
	 * Instantiates a new generic blob.
	 * 
	 * @param identifier
	 *            the identifier
	 * @param blob
	 *            the blob
	 */
	public GenericBlob(String identifier, File blob) {
		// The identifier is the primary key and has no generator, so the caller must set a unique
		// value before persisting.
		this.identifier = identifier;
		this.blob = blob;
	}

	/**
	 * Gets the identifier.
	 * 
	 * @return the identifier
	 */
	public String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Sets the identifier.
	 * 
	 * @param identifier
	 *            the new identifier
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Gets the blob.
	 * 
	 * @return the blob
	 */
	public File getBlob() {
		// Annotations sit on the fields, so the provider bypasses these accessors.
		return this.blob;
	}

	/**
	 * Sets the blob.
	 * 
	 * @param blob
	 *            the new blob
	 */
	public void setBlob(File blob) {
		this.blob = blob;
	}

}
