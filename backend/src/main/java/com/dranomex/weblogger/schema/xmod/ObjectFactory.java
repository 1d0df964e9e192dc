/*
 * Serves as the JAXB object registry for the xmod binding classes: each create method returns a
 * new instance built with that class's no-argument constructor. The returned object has its fields
 * at their defaults and its lazily created lists still null. A JAXBContext built from this
 * package's context path finds this class and learns from its factory methods which classes it may
 * bind. The factory keeps no state between calls, so one instance can be shared and its methods
 * called in any order.
 */
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB looks for this annotation when a context is created by package name, so a binding class
 * with no factory method here may not be known to such a context unless another bound class
 * reaches it.
 */
@XmlRegistry
public class ObjectFactory {
	/**
	 * An empty public constructor is needed because JAXB creates the registry itself.
	 */
	public ObjectFactory() {
	}

	public PartProgramManager createPartProgramManager() {
		return new PartProgramManager();
	}

	public RequiredParam createRequiredParam() {
		return new RequiredParam();
	}

	public Device createDevice() {
		return new Device();
	}

	public Release createRelease() {
		return new Release();
	}

	public Customization createCustomization() {
		return new Customization();
	}

	public Description createDescription() {
		return new Description();
	}

	public Communication createCommunication() {
		return new Communication();
	}

	public Serial createSerial() {
		return new Serial();
	}

	public Ethernet createEthernet() {
		return new Ethernet();
	}

	public ModbusBatch createModbusBatch() {
		return new ModbusBatch();
	}

	public BatchRead createBatchRead() {
		return new BatchRead();
	}

	public AvailabilityControl createAvailabilityControl() {
		return new AvailabilityControl();
	}

	public Cloudportal createCloudportal() {
		return new Cloudportal();
	}

	public SobstitutionParameters createSobstitutionParameters() {
		return new SobstitutionParameters();
	}

	public Placeholder createPlaceholder() {
		return new Placeholder();
	}

	public AdditionalParameters createAdditionalParameters() {
		return new AdditionalParameters();
	}

	public Parameter createParameter() {
		return new Parameter();
	}

	public VariableList createVariableList() {
		return new VariableList();
	}

	public BlockList createBlockList() {
		return new BlockList();
	}

	public Block createBlock() {
		return new Block();
	}

	public CustomExtension createCustomExtension() {
		return new CustomExtension();
	}

	public FileFolderList createFileFolderList() {
		return new FileFolderList();
	}

	public FileFolder createFileFolder() {
		return new FileFolder();
	}

	public FolderList createFolderList() {
		return new FolderList();
	}

	public Folder createFolder() {
		return new Folder();
	}

	public Scale createScale() {
		return new Scale();
	}

	public Decode createDecode() {
		return new Decode();
	}

	public Value createValue() {
		return new Value();
	}

	public Alarm createAlarm() {
		return new Alarm();
	}

	public AllowedSubfolderList createAllowedSubfolderList() {
		return new AllowedSubfolderList();
	}

	public Filter createFilter() {
		return new Filter();
	}

	public AllowedFilesList createAllowedFilesList() {
		return new AllowedFilesList();
	}

	public AllowedFileTypesList createAllowedFileTypesList() {
		return new AllowedFileTypesList();
	}

	/**
	 * A class added to this package needs a matching create method here to be reachable from a
	 * package-based context.
	 */
	public XmodVirtualVariable createXmodVirtualVariable() {
		return new XmodVirtualVariable();
	}
}
