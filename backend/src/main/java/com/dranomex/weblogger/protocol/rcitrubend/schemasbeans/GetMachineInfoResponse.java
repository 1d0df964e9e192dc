package com.dranomex.weblogger.protocol.rcitrubend.schemasbeans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding for GetMachineInfoResponse: machine number and name, type, control and interface
 * releases, and the commands the machine accepts. propOrder fixes the element order when
 * marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "machineNo", "machineName", "machineType", "controlReleaseNo", "interfaceReleaseNo", "supportedCommands" })
@XmlRootElement(name = "GetMachineInfoResponse")
public class GetMachineInfoResponse {

	// String elements that are absent stay null.
	@XmlElement(name = "MachineNo", required = true)
	protected String machineNo;
	@XmlElement(name = "MachineName", required = true)
	protected String machineName;
	// A primitive int, so an absent MachineType reads as 0.
	@XmlElement(name = "MachineType")
	protected int machineType;
	// Release numbers are kept as strings, so values with dots or letters pass through unchanged.
	@XmlElement(name = "ControlReleaseNo", required = true)
	protected String controlReleaseNo;
	@XmlElement(name = "InterfaceReleaseNo", required = true)
	protected String interfaceReleaseNo;
	// Null when the element is absent. Inside it, getCommand never returns null.
	@XmlElement(name = "SupportedCommands", required = true)
	protected SupportedCommands supportedCommands;

	/**
	 * Recupera il valore della proprietà machineNo.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMachineNo() {
		return machineNo;
	}

	/**
	 * Imposta il valore della proprietà machineNo.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMachineNo(String value) {
		this.machineNo = value;
	}

	/**
	 * Recupera il valore della proprietà machineName.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMachineName() {
		return machineName;
	}

	/**
	 * Imposta il valore della proprietà machineName.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMachineName(String value) {
		this.machineName = value;
	}

	/**
	 * Recupera il valore della proprietà machineType.
	 * 
	 */
	public int getMachineType() {
		return machineType;
	}

	/**
	 * Imposta il valore della proprietà machineType.
	 * 
	 */
	public void setMachineType(int value) {
		this.machineType = value;
	}

	/**
	 * Recupera il valore della proprietà controlReleaseNo.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getControlReleaseNo() {
		return controlReleaseNo;
	}

	/**
	 * Imposta il valore della proprietà controlReleaseNo.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setControlReleaseNo(String value) {
		this.controlReleaseNo = value;
	}

	/**
	 * Recupera il valore della proprietà interfaceReleaseNo.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInterfaceReleaseNo() {
		return interfaceReleaseNo;
	}

	/**
	 * Imposta il valore della proprietà interfaceReleaseNo.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setInterfaceReleaseNo(String value) {
		this.interfaceReleaseNo = value;
	}

	/**
	 * Recupera il valore della proprietà supportedCommands.
	 * 
	 * @return possible object is {@link SupportedCommands }
	 * 
	 */
	public SupportedCommands getSupportedCommands() {
		return supportedCommands;
	}

	/**
	 * Imposta il valore della proprietà supportedCommands.
	 * 
	 * @param value allowed object is {@link SupportedCommands }
	 * 
	 */
	public void setSupportedCommands(SupportedCommands value) {
		this.supportedCommands = value;
	}

	/**
	 * <p>
	 * Classe Java per anonymous complex type.
	 * 
	 * <p>
	 * Il seguente frammento di schema specifica il contenuto previsto contenuto in questa classe.
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;element name="Command" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "command" })
	public static class SupportedCommands {

		// One entry per Command element, in document order.
		@XmlElement(name = "Command", required = true)
		protected List<String> command;

		/**
		 * Gets the value of the command property.
		 * 
		 * Per quanto riguarda questo metodo, è indispensabile produrre un oggetto effettivo dall'interno della proprietà fisica "command". Questo
		 * metodo restituisce un riferimento a quell'oggetto effettivo. Non viene prodotto nessun oggetto "set" per l'interrogazione (get), perché
		 * l'appoggio in questa classe ha il compito di fornire e di restituire gli oggetti interni. Ad esempio, per aggiungere nuovi elementi a
		 * questa proprietà "command", utilizzare il seguente frammento di codice.
		 * 
		 * <pre>
		 * getCommand().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Vari oggetti sui seguenti tipi verranno aggiunti all'oggetto "command" di questa fase.
		 * 
		 * 
		 * @return list of {@link String }
		 * 
		 * 
		 */
		public List<String> getCommand() {
			// Created on first access, so callers always get a live list. Adding to or removing
			// from it changes this object, and there is no setter.
			if (command == null) {
				command = new ArrayList<String>();
			}
			return this.command;
		}

	}

}
