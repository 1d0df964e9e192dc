/*
 * Maps one catalog entry to a JPA entity with a one-to-many link to its documents. The link is
 * owned by XmodDocuments through its xmodData field and the XMOD_ID column, so the list here only
 * mirrors what is stored. Removing an XmodData through the entity manager also removes its
 * documents. Saving new documents has to be done on the XmodDocuments side. The release is kept as
 * two short numbers and shown as "major.minor" by toString.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * JPA entity for the table XMOD_DATA: one xmod (device model description) of the catalog,
 * identified by supplier, model and device version, with its category, release, protocol, file
 * name and the documents attached to it (XMOD_DOCUMENTS).
 */
@Entity
@Table(name = "XMOD_DATA")
public class XmodData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY: the database generates the id on insert, so it is null until the entity is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "XMOD_ID")
	private Long xmodId;

	@Column(name = "SUPPLIER")
	private String supplier;

	@Column(name = "MODEL")
	private String model;

	@Column(name = "DEVICE_VERSION")
	private String deviceVersion;

	@Column(name = "CATEGORY")
	private String category;

	/**
	 * Kept together with releaseMinor as two shorts rather than one version string. Comparing two
	 * releases therefore means comparing major first and then minor.
	 */
	@Column(name = "RELEASE_MAJOR")
	private short releaseMajor;

	@Column(name = "RELEASE_MINOR")
	private short releaseMinor;

	@Column(name = "PROTOCOL")
	private String protocol;

	@Column(name = "FILE_NAME")
	private String fileName;

	/**
	 * mappedBy means this list is not the owning side. Adding a document here without setting its
	 * xmodData stores no link. CascadeType.REMOVE deletes the documents together with the xmod. No
	 * cascade is set for persist, so new documents must be saved on their own.
	 */
	@OneToMany(mappedBy = "xmodData", cascade = CascadeType.REMOVE)
	private List<XmodDocuments> xmodDocuments;

	public XmodData() {
	}

	public Long getXmodId() {
		return xmodId;
	}

	public void setXmodId(Long xmodId) {
		this.xmodId = xmodId;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public short getReleaseMajor() {
		return releaseMajor;
	}

	public void setReleaseMajor(short releaseMajor) {
		this.releaseMajor = releaseMajor;
	}

	public short getReleaseMinor() {
		return releaseMinor;
	}

	public void setReleaseMinor(short releaseMinor) {
		this.releaseMinor = releaseMinor;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<XmodDocuments> getXmodDocuments() {
		return xmodDocuments;
	}

	public void setXmodDocuments(List<XmodDocuments> xmodDocuments) {
		this.xmodDocuments = xmodDocuments;
	}

	/**
	 * Leaves out xmodDocuments, so printing never touches the collection. The release is printed
	 * as major.minor: 2 and 5 give "release=2.5".
	 */
	@Override
	public String toString() {
		return "XmodData [xmodId=" + xmodId + ", supplier=" + supplier + ", model=" + model + ", deviceVersion="
				+ deviceVersion + ", category=" + category + ", release=" + releaseMajor + "." + releaseMinor
				+ ", protocol=" + protocol + ", fileName=" + fileName + "]";
	}
}
