/*
 * Holds one device configuration as a JAXB-bound object: field access maps placeholderEntry and
 * micConfig to child elements in that order, and every other field to an attribute of the config
 * type. Callers read and write values through plain getters and setters. A handful of getters
 * substitute defaults for absent attributes: false for five flags and WORKGROUP for domain.
 * equals, hashCode and appendFields walk the same fields in declaration order and read most values
 * through those getters, so the defaults also decide which instances compare equal, hash alike and
 * print alike. toString builds its text by running append through the JAXB ToString strategy.
 */
package com.dranomex.weblogger.schema.xcfg;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy;
import org.jvnet.jaxb2_commons.lang.ToString;
import org.jvnet.jaxb2_commons.lang.ToStringStrategy;
import org.jvnet.jaxb2_commons.locator.ObjectLocator;

/**
 * <p>
 * Java class for config complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="config">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="placeholderEntry" type="placeholderEntry" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="micConfig" type="micConfig" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="deviceId" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="ipAddress" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="port" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="modbusEncapsulation" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="mqttQos" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="s7rack" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="s7slot" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="url" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="isftp" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="username" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="password" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="encrypted" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="domain" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="progId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="clsId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="transport" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="protocolVersion" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="servername1" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="servername2" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="encryptionProtocol" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="encryptionPassword" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="hashProtocol" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="machineName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="toMachine" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="toHost" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="melsecPlcType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="useBatchRead" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="useMiloRead" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="ftpPort" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="keepConnected" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="token" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="tokenorauthentication" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="key" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="secret" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="mode" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="written" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="online" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="path" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="removeEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="backuppath" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="backupenabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="backupProtocolVersion" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="backupuser" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="backuppass" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="backupDomain" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="backupPort" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="extension" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="filename" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writeProtocolVersion" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writePath" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writeUser" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writePass" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writeDomain" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writePort" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="writeExtension" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="writeTemplate" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="readEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="rememberLastRawRead" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="readPort" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="filePollerConfigSerialized" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config", propOrder = { "placeholderEntry", "micConfig" })
public class Config implements ToString
{

	// Stays null until getPlaceholderEntry first runs or unmarshalling fills it. equals, hashCode
	// and appendFields treat a null list and an empty list alike, so two configs that differ only
	// in that respect are equal and hash the same.
	protected List<PlaceholderEntry> placeholderEntry;
	// Optional child element that propOrder places after every placeholderEntry in the XML. It is
	// null when absent, and equals and hashCode compare and hash it through MicConfig's own
	// methods, so their behaviour decides how nested differences show up here.
	protected MicConfig micConfig;
	// Marked required and held as a primitive int, so it can never be null. A fresh instance holds
	// 0 until setDeviceId runs, and equals compares it with != rather than equals.
	@XmlAttribute(name = "deviceId", required = true)
	protected int deviceId;
	// Kept as the raw attribute text. Nothing in this class checks its format, so equals compares
	// strings, and two spellings of one address count as different values.
	@XmlAttribute(name = "ipAddress")
	protected String ipAddress;
	// Boxed so that an absent attribute stays null and is left out when marshalled. null and 0
	// differ for equals, yet both add 0 to hashCode, because Integer 0 hashes to 0; they collide
	// only in the hash.
	@XmlAttribute(name = "port")
	protected Integer port;
	// Kept boxed so that absence survives a round trip through XML, but isModbusEncapsulation
	// collapses null to false. equals, hashCode and toString use that collapsed value, so null and
	// FALSE can only be told apart on the raw field and in marshalled output.
	@XmlAttribute(name = "modbusEncapsulation")
	protected Boolean modbusEncapsulation;
	// No range is enforced: any int the XML carries is stored as given. Absent stays null, which
	// equals keeps distinct from an explicit 0.
	@XmlAttribute(name = "mqttQos")
	protected Integer mqttQos;
	// The Java name s7Rack differs in case from the XML attribute s7rack. The annotation carries
	// the XML spelling, while toString labels the value s7Rack, so searches for one spelling miss
	// the other.
	@XmlAttribute(name = "s7rack")
	protected Integer s7Rack;
	@XmlAttribute(name = "s7slot")
	protected Integer s7Slot;
	// Held as an opaque string. It is neither parsed nor normalised, so trailing slashes or case
	// changes make two configs unequal.
	@XmlAttribute(name = "url")
	protected String url;
	// Unlike the five flags with primitive getters, isIsftp hands out this Boolean itself, so
	// null, TRUE and FALSE stay three distinct states in equals and hashCode.
	@XmlAttribute(name = "isftp")
	protected Boolean isftp;
	@XmlAttribute(name = "username")
	protected String username;
	@XmlAttribute(name = "password")
	protected String password;
	// Follows the modbusEncapsulation pattern: isEncrypted reports false for null, and the
	// comparison, hash and printed form all use that reported value.
	@XmlAttribute(name = "encrypted")
	protected Boolean encrypted;
	// null means absent in XML, but getDomain reports WORKGROUP for it. Because JAXB reads the
	// field directly, marshalling still omits the attribute, while equals, hashCode and toString
	// see WORKGROUP.
	@XmlAttribute(name = "domain")
	protected String domain;
	@XmlAttribute(name = "progId")
	protected String progId;
	@XmlAttribute(name = "clsId")
	protected String clsId;
	@XmlAttribute(name = "transport")
	protected String transport;
	@XmlAttribute(name = "protocolVersion")
	protected String protocolVersion;
	@XmlAttribute(name = "servername1")
	protected String servername1;
	@XmlAttribute(name = "servername2")
	protected String servername2;
	@XmlAttribute(name = "encryptionProtocol")
	protected String encryptionProtocol;
	@XmlAttribute(name = "encryptionPassword")
	protected String encryptionPassword;
	@XmlAttribute(name = "hashProtocol")
	protected String hashProtocol;
	@XmlAttribute(name = "machineName")
	protected String machineName;
	@XmlAttribute(name = "toMachine")
	protected String toMachine;
	@XmlAttribute(name = "toHost")
	protected String toHost;
	@XmlAttribute(name = "melsecPlcType")
	protected String melsecPlcType;
	// Same pattern as modbusEncapsulation: null and false are one state for equals, hashCode and
	// toString. The same holds for useMiloRead and keepConnected below.
	@XmlAttribute(name = "useBatchRead")
	protected Boolean useBatchRead;
	@XmlAttribute(name = "useMiloRead")
	protected Boolean useMiloRead;
	// A separate port attribute with no fallback: when absent it stays null even if port is set,
	// and callers must choose between the two themselves.
	@XmlAttribute(name = "ftpPort")
	protected Integer ftpPort;
	@XmlAttribute(name = "keepConnected")
	protected Boolean keepConnected;
	@XmlAttribute(name = "token")
	protected String token;
	@XmlAttribute(name = "tokenorauthentication")
	protected String tokenorauthentication;
	@XmlAttribute(name = "key")
	protected String key;
	@XmlAttribute(name = "secret")
	protected String secret;
	// Boxed like the other optional numbers. No set of allowed values is checked here, so any int
	// from the XML is kept.
	@XmlAttribute(name = "mode")
	protected Integer mode;
	// One of the Boolean fields whose is-getter returns the object. The same applies to online,
	// removeEnabled, backupenabled, readEnabled and rememberLastRawRead, so null there is not read
	// as false.
	@XmlAttribute(name = "written")
	protected Boolean written;
	@XmlAttribute(name = "online")
	protected Boolean online;
	@XmlAttribute(name = "path")
	protected String path;
	@XmlAttribute(name = "removeEnabled")
	protected Boolean removeEnabled;
	@XmlAttribute(name = "backuppath")
	protected String backuppath;
	@XmlAttribute(name = "backupenabled")
	protected Boolean backupenabled;
	@XmlAttribute(name = "backupProtocolVersion")
	protected String backupProtocolVersion;
	@XmlAttribute(name = "backupuser")
	protected String backupuser;
	@XmlAttribute(name = "backuppass")
	protected String backuppass;
	// Unlike domain, this has no WORKGROUP substitute: getBackupDomain returns null when the
	// attribute is absent.
	@XmlAttribute(name = "backupDomain")
	protected String backupDomain;
	// Does not inherit port or ftpPort; absent means null from getBackupPort, and comparisons
	// treat it on its own.
	@XmlAttribute(name = "backupPort")
	protected Integer backupPort;
	@XmlAttribute(name = "extension")
	protected String extension;
	@XmlAttribute(name = "filename")
	protected String filename;
	@XmlAttribute(name = "writeProtocolVersion")
	protected String writeProtocolVersion;
	@XmlAttribute(name = "writePath")
	protected String writePath;
	@XmlAttribute(name = "writeUser")
	protected String writeUser;
	@XmlAttribute(name = "writePass")
	protected String writePass;
	// Like backupDomain, no default is applied, so null reaches callers as is.
	@XmlAttribute(name = "writeDomain")
	protected String writeDomain;
	// Independent of every other port field; an absent writePort stays null regardless of port.
	@XmlAttribute(name = "writePort")
	protected Integer writePort;
	@XmlAttribute(name = "writeExtension")
	protected String writeExtension;
	@XmlAttribute(name = "writeTemplate")
	protected String writeTemplate;
	@XmlAttribute(name = "readEnabled")
	protected Boolean readEnabled;
	@XmlAttribute(name = "rememberLastRawRead")
	protected Boolean rememberLastRawRead;
	// Independent of port as well; equals compares it only with the other config's readPort.
	@XmlAttribute(name = "readPort")
	protected Integer readPort;
	// Held and compared as an opaque string. This class neither parses nor checks its content, so
	// two values that differ only in formatting compare unequal.
	@XmlAttribute(name = "filePollerConfigSerialized")
	protected String filePollerConfigSerialized;

	/**
	 * Gets the value of the placeholderEntry property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the placeholderEntry property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPlaceholderEntry().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PlaceholderEntry }
	 * 
	 * 
	 */
	public List<PlaceholderEntry> getPlaceholderEntry()
	{
		// Lazily creates the list on first access so callers never receive null. The returned list
		// is the live field, so adds and removes change this object and what it marshals, compares
		// and hashes.
		if (placeholderEntry == null)
		{
			// Once created, the list stays in place even if left empty. equals and hashCode keep
			// treating it as null for as long as it has no entries.
			placeholderEntry = new ArrayList<>();
		}
		return this.placeholderEntry;
	}

	/**
	 * Gets the value of the micConfig property.
	 * 
	 * @return possible object is {@link MicConfig }
	 * 
	 */
	public MicConfig getMicConfig()
	{
		// Returns the stored instance, not a copy, so changes made through it alter this config
		// and its equality with others.
		return micConfig;
	}

	/**
	 * Sets the value of the micConfig property.
	 * 
	 * @param value allowed object is
	 *            {@link MicConfig }
	 * 
	 */
	public void setMicConfig(MicConfig value)
	{
		// Stores the given reference; passing null drops the element from marshalled output and
		// makes equals require null on the other side.
		this.micConfig = value;
	}

	/**
	 * Gets the value of the deviceId property.
	 * 
	 */
	public int getDeviceId()
	{
		return deviceId;
	}

	/**
	 * Sets the value of the deviceId property.
	 * 
	 */
	public void setDeviceId(int value)
	{
		// No validation happens here; negative values are stored and later added as is in
		// hashCode.
		this.deviceId = value;
	}

	/**
	 * Gets the value of the ipAddress property.
	 * 
	 */
	public String getIpAddress()
	{
		return ipAddress;
	}

	/**
	 * Sets the value of the ipAddress property.
	 * 
	 */
	public void setIpAddress(String value)
	{
		this.ipAddress = value;
	}

	/**
	 * Gets the value of the port property.
	 * 
	 */
	public Integer getPort()
	{
		return port;
	}

	/**
	 * Sets the value of the port property.
	 * 
	 */
	public void setPort(Integer value)
	{
		this.port = value;
	}

	/**
	 * Gets the value of the modbusEncapsulation property.
	 * 
	 */
	public boolean isModbusEncapsulation()
	{
		// An absent attribute reads as false, so callers cannot tell absent from explicit false
		// through this getter. Only the raw field keeps that distinction.
		if (modbusEncapsulation == null)
		{
			return false;
		}
		else
		{
			return modbusEncapsulation;
		}
	}

	/**
	 * Sets the value of the modbusEncapsulation property.
	 * 
	 */
	public void setModbusEncapsulation(Boolean value)
	{
		// Accepts null, which removes the attribute from marshalled output while
		// isModbusEncapsulation keeps reporting false.
		this.modbusEncapsulation = value;
	}

	/**
	 * Gets the value of the mqttQos property.
	 * 
	 */
	public Integer getMqttQos()
	{
		return mqttQos;
	}

	/**
	 * Sets the value of the mqttQos property.
	 * 
	 */
	public void setMqttQos(Integer value)
	{
		this.mqttQos = value;
	}

	/**
	 * Gets the value of the s7Rack property.
	 * 
	 */
	public Integer getS7Rack()
	{
		return s7Rack;
	}

	/**
	 * Sets the value of the s7Rack property.
	 * 
	 */
	public void setS7Rack(Integer value)
	{
		this.s7Rack = value;
	}

	/**
	 * Gets the value of the s7Slot property.
	 * 
	 */
	public Integer getS7Slot()
	{
		return s7Slot;
	}

	/**
	 * Sets the value of the s7Slot property.
	 * 
	 */
	public void setS7Slot(Integer value)
	{
		this.s7Slot = value;
	}

	/**
	 * Gets the value of the url property.
	 * 
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * Sets the value of the url property.
	 * 
	 */
	public void setUrl(String value)
	{
		this.url = value;
	}

	/**
	 * Gets the value of the isftp property.
	 * 
	 */
	public Boolean isIsftp()
	{
		// Returns the raw Boolean. Unboxing the result straight into a boolean throws
		// NullPointerException when the attribute was absent.
		return isftp;
	}

	/**
	 * Sets the value of the isftp property.
	 * 
	 */
	public void setIsftp(Boolean value)
	{
		this.isftp = value;
	}

	/**
	 * Gets the value of the username property.
	 * 
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * Sets the value of the username property.
	 * 
	 */
	public void setUsername(String value)
	{
		this.username = value;
	}

	/**
	 * Gets the value of the password property.
	 * 
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Sets the value of the password property.
	 * 
	 */
	public void setPassword(String value)
	{
		this.password = value;
	}

	/**
	 * Gets the value of the encrypted property.
	 * 
	 */
	public boolean isEncrypted()
	{
		// Example: after setEncrypted(null) this returns false, and after
		// setEncrypted(Boolean.TRUE) it returns true; equals sees the same two values.
		if (encrypted == null)
		{
			return false;
		}
		else
		{
			return encrypted;
		}
	}

	/**
	 * Sets the value of the encrypted property.
	 * 
	 */
	public void setEncrypted(Boolean value)
	{
		this.encrypted = value;
	}

	/**
	 * Gets the value of the domain property.
	 * 
	 */
	public String getDomain()
	{
		// Only null triggers the substitute. For example, after setDomain(null) this returns
		// WORKGROUP, and after setDomain("LAB") it returns LAB.
		if (domain == null)
		{
			return "WORKGROUP";
		}
		else
		{
			return domain;
		}
	}

	/**
	 * Sets the value of the domain property.
	 * 
	 */
	public void setDomain(String value)
	{
		// Storing null does not change what getDomain reports; it only drops the attribute from
		// marshalled XML.
		this.domain = value;
	}

	/**
	 * Gets the value of the progId property.
	 * 
	 */
	public String getProgId()
	{
		return progId;
	}

	/**
	 * Sets the value of the progId property.
	 * 
	 */
	public void setProgId(String value)
	{
		this.progId = value;
	}

	/**
	 * Gets the value of the clsId property.
	 * 
	 */
	public String getClsId()
	{
		return clsId;
	}

	/**
	 * Sets the value of the clsId property.
	 * 
	 */
	public void setClsId(String value)
	{
		this.clsId = value;
	}

	/**
	 * Gets the value of the transport property.
	 * 
	 */
	public String getTransport()
	{
		return transport;
	}

	/**
	 * Sets the value of the transport property.
	 * 
	 */
	public void setTransport(String value)
	{
		this.transport = value;
	}

	/**
	 * Gets the value of the protocolVersion property.
	 * 
	 */
	public String getProtocolVersion()
	{
		return protocolVersion;
	}

	/**
	 * Sets the value of the protocolVersion property.
	 * 
	 */
	public void setProtocolVersion(String value)
	{
		this.protocolVersion = value;
	}

	/**
	 * Gets the value of the servername1 property.
	 * 
	 */
	public String getServername1()
	{
		return servername1;
	}

	/**
	 * Sets the value of the servername1 property.
	 * 
	 */
	public void setServername1(String value)
	{
		this.servername1 = value;
	}

	/**
	 * Gets the value of the servername2 property.
	 * 
	 */
	public String getServername2()
	{
		return servername2;
	}

	/**
	 * Sets the value of the servername2 property.
	 * 
	 */
	public void setServername2(String value)
	{
		this.servername2 = value;
	}

	/**
	 * Gets the value of the encryptionProtocol property.
	 * 
	 */
	public String getEncryptionProtocol()
	{
		return encryptionProtocol;
	}

	/**
	 * Sets the value of the encryptionProtocol property.
	 * 
	 */
	public void setEncryptionProtocol(String value)
	{
		this.encryptionProtocol = value;
	}

	/**
	 * Gets the value of the encryptionPassword property.
	 * 
	 */
	public String getEncryptionPassword()
	{
		return encryptionPassword;
	}

	/**
	 * Sets the value of the encryptionPassword property.
	 * 
	 */
	public void setEncryptionPassword(String value)
	{
		this.encryptionPassword = value;
	}

	/**
	 * Gets the value of the hashProtocol property.
	 * 
	 */
	public String getHashProtocol()
	{
		return hashProtocol;
	}

	/**
	 * Sets the value of the hashProtocol property.
	 * 
	 */
	public void setHashProtocol(String value)
	{
		this.hashProtocol = value;
	}

	/**
	 * Gets the value of the machineName property.
	 * 
	 */
	public String getMachineName()
	{
		return machineName;
	}

	/**
	 * Sets the value of the machineName property.
	 * 
	 */
	public void setMachineName(String value)
	{
		this.machineName = value;
	}

	/**
	 * Gets the value of the toMachine property.
	 * 
	 */
	public String getToMachine()
	{
		return toMachine;
	}

	/**
	 * Sets the value of the toMachine property.
	 * 
	 */
	public void setToMachine(String value)
	{
		this.toMachine = value;
	}

	/**
	 * Gets the value of the toHost property.
	 * 
	 */
	public String getToHost()
	{
		return toHost;
	}

	/**
	 * Sets the value of the toHost property.
	 * 
	 */
	public void setToHost(String value)
	{
		this.toHost = value;
	}

	/**
	 * Gets the value of the melsecPlcType property.
	 * 
	 */
	public String getMelsecPlcType()
	{
		return melsecPlcType;
	}

	/**
	 * Sets the value of the melsecPlcType property.
	 * 
	 */
	public void setMelsecPlcType(String value)
	{
		this.melsecPlcType = value;
	}

	/**
	 * Gets the value of the useBatchRead property.
	 * 
	 */
	public boolean isUseBatchRead()
	{
		// Collapses an absent attribute to false, exactly like the other primitive-returning flag
		// getters.
		if (useBatchRead == null)
		{
			return false;
		}
		else
		{
			return useBatchRead;
		}
	}

	/**
	 * Sets the value of the useBatchRead property.
	 * 
	 */
	public void setUseBatchRead(Boolean value)
	{
		this.useBatchRead = value;
	}

	/**
	 * Gets the value of the useMiloRead property.
	 * 
	 */
	public boolean isUseMiloRead()
	{
		if (useMiloRead == null)
		{
			return false;
		}
		else
		{
			return useMiloRead;
		}
	}

	/**
	 * Sets the value of the useMiloRead property.
	 * 
	 */
	public void setUseMiloRead(Boolean value)
	{
		this.useMiloRead = value;
	}

	/**
	 * Gets the value of the ftpPort property.
	 * 
	 */
	public Integer getFtpPort()
	{
		return ftpPort;
	}

	/**
	 * Sets the value of the ftpPort property.
	 * 
	 */
	public void setFtpPort(Integer value)
	{
		this.ftpPort = value;
	}

	/**
	 * Gets the value of the keepConnected property.
	 * 
	 */
	public boolean isKeepConnected()
	{
		// Absent and false are the same to callers of this getter; only setKeepConnected(null)
		// versus FALSE differs in the XML.
		if (keepConnected == null)
		{
			return false;
		}
		else
		{
			return keepConnected;
		}
	}

	/**
	 * Sets the value of the keepConnected property.
	 * 
	 */
	public void setKeepConnected(Boolean value)
	{
		this.keepConnected = value;
	}

	/**
	 * Gets the value of the token property.
	 * 
	 */
	public String getToken()
	{
		return token;
	}

	/**
	 * Sets the value of the token property.
	 * 
	 */
	public void setToken(String value)
	{
		this.token = value;
	}

	/**
	 * Gets the value of the tokenorauthentication property.
	 * 
	 */
	public String getTokenorauthentication()
	{
		return tokenorauthentication;
	}

	/**
	 * Sets the value of the tokenorauthentication property.
	 * 
	 */
	public void setTokenorauthentication(String value)
	{
		this.tokenorauthentication = value;
	}

	/**
	 * Gets the value of the key property.
	 * 
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Sets the value of the key property.
	 * 
	 */
	public void setKey(String value)
	{
		this.key = value;
	}

	/**
	 * Gets the value of the secret property.
	 * 
	 */
	public String getSecret()
	{
		return secret;
	}

	/**
	 * Sets the value of the secret property.
	 * 
	 */
	public void setSecret(String value)
	{
		this.secret = value;
	}

	/**
	 * Gets the value of the mode property.
	 * 
	 */
	public Integer getMode()
	{
		return mode;
	}

	/**
	 * Sets the value of the mode property.
	 * 
	 */
	public void setMode(Integer value)
	{
		this.mode = value;
	}

	/**
	 * Gets the value of the written property.
	 * 
	 */
	public Boolean isWritten()
	{
		// Returns the Boolean object, so a caller that tests it with if (isWritten()) throws
		// NullPointerException when the attribute is absent.
		return written;
	}

	/**
	 * Sets the value of the written property.
	 * 
	 */
	public void setWritten(Boolean value)
	{
		this.written = value;
	}

	/**
	 * Gets the value of the online property.
	 * 
	 */
	public Boolean isOnline()
	{
		return online;
	}

	/**
	 * Sets the value of the online property.
	 * 
	 */
	public void setOnline(Boolean value)
	{
		this.online = value;
	}

	/**
	 * Gets the value of the path property.
	 * 
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Sets the value of the path property.
	 * 
	 */
	public void setPath(String value)
	{
		this.path = value;
	}

	/**
	 * Gets the value of the removeEnabled property.
	 * 
	 */
	public Boolean isRemoveEnabled()
	{
		// Object-returning like isWritten: null stays distinct from FALSE both here and in equals.
		return removeEnabled;
	}

	/**
	 * Sets the value of the removeEnabled property.
	 * 
	 */
	public void setRemoveEnabled(Boolean value)
	{
		this.removeEnabled = value;
	}

	/**
	 * Gets the value of the backuppath property.
	 * 
	 */
	public String getBackuppath()
	{
		return backuppath;
	}

	/**
	 * Sets the value of the backuppath property.
	 * 
	 */
	public void setBackuppath(String value)
	{
		this.backuppath = value;
	}

	/**
	 * Gets the value of the backupenabled property.
	 * 
	 */
	public Boolean isBackupenabled()
	{
		// Returns null when the attribute is absent; no default is applied for this flag.
		return backupenabled;
	}

	/**
	 * Sets the value of the backupenabled property.
	 * 
	 */
	public void setBackupenabled(Boolean value)
	{
		this.backupenabled = value;
	}

	/**
	 * Gets the value of the backupProtocolVersion property.
	 * 
	 */
	public String getBackupProtocolVersion()
	{
		return backupProtocolVersion;
	}

	/**
	 * Sets the value of the backupProtocolVersion property.
	 * 
	 */
	public void setBackupProtocolVersion(String value)
	{
		this.backupProtocolVersion = value;
	}

	/**
	 * Gets the value of the backupuser property.
	 * 
	 */
	public String getBackupuser()
	{
		return backupuser;
	}

	/**
	 * Sets the value of the backupuser property.
	 * 
	 */
	public void setBackupuser(String value)
	{
		this.backupuser = value;
	}

	/**
	 * Gets the value of the backuppass property.
	 * 
	 */
	public String getBackuppass()
	{
		return backuppass;
	}

	/**
	 * Sets the value of the backuppass property.
	 * 
	 */
	public void setBackuppass(String value)
	{
		this.backuppass = value;
	}

	/**
	 * Gets the value of the backupDomain property.
	 * 
	 */
	public String getBackupDomain()
	{
		return backupDomain;
	}

	/**
	 * Sets the value of the backupDomain property.
	 * 
	 */
	public void setBackupDomain(String value)
	{
		this.backupDomain = value;
	}

	/**
	 * Gets the value of the backupPort property.
	 * 
	 */
	public Integer getBackupPort()
	{
		return backupPort;
	}

	/**
	 * Sets the value of the backupPort property.
	 * 
	 */
	public void setBackupPort(Integer value)
	{
		this.backupPort = value;
	}

	/**
	 * Gets the value of the extension property.
	 * 
	 */
	public String getExtension()
	{
		return extension;
	}

	/**
	 * Sets the value of the extension property.
	 * 
	 */
	public void setExtension(String value)
	{
		this.extension = value;
	}

	/**
	 * Gets the value of the filename property.
	 * 
	 */
	public String getFilename()
	{
		return filename;
	}

	/**
	 * Sets the value of the filename property.
	 * 
	 */
	public void setFilename(String value)
	{
		this.filename = value;
	}

	/**
	 * Gets the value of the writeProtocolVersion property.
	 * 
	 */
	public String getWriteProtocolVersion()
	{
		return writeProtocolVersion;
	}

	/**
	 * Sets the value of the writeProtocolVersion property.
	 * 
	 */
	public void setWriteProtocolVersion(String value)
	{
		this.writeProtocolVersion = value;
	}

	/**
	 * Gets the value of the writePath property.
	 * 
	 */
	public String getWritePath()
	{
		return writePath;
	}

	/**
	 * Sets the value of the writePath property.
	 * 
	 */
	public void setWritePath(String value)
	{
		this.writePath = value;
	}

	/**
	 * Gets the value of the writeUser property.
	 * 
	 */
	public String getWriteUser()
	{
		return writeUser;
	}

	/**
	 * Sets the value of the writeUser property.
	 * 
	 */
	public void setWriteUser(String value)
	{
		this.writeUser = value;
	}

	/**
	 * Gets the value of the writePass property.
	 * 
	 */
	public String getWritePass()
	{
		return writePass;
	}

	/**
	 * Sets the value of the writePass property.
	 * 
	 */
	public void setWritePass(String value)
	{
		this.writePass = value;
	}

	/**
	 * Gets the value of the writeDomain property.
	 * 
	 */
	public String getWriteDomain()
	{
		return writeDomain;
	}

	/**
	 * Sets the value of the writeDomain property.
	 * 
	 */
	public void setWriteDomain(String value)
	{
		this.writeDomain = value;
	}

	/**
	 * Gets the value of the writePort property.
	 * 
	 */
	public Integer getWritePort()
	{
		return writePort;
	}

	/**
	 * Sets the value of the writePort property.
	 * 
	 */
	public void setWritePort(Integer value)
	{
		this.writePort = value;
	}

	/**
	 * Gets the value of the writeExtension property.
	 * 
	 */
	public String getWriteExtension()
	{
		return writeExtension;
	}

	/**
	 * Sets the value of the writeExtension property.
	 * 
	 */
	public void setWriteExtension(String value)
	{
		this.writeExtension = value;
	}

	/**
	 * Gets the value of the writeTemplate property.
	 * 
	 */
	public String getWriteTemplate()
	{
		return writeTemplate;
	}

	/**
	 * Sets the value of the writeTemplate property.
	 * 
	 */
	public void setWriteTemplate(String value)
	{
		this.writeTemplate = value;
	}

	/**
	 * Gets the value of the readEnabled property.
	 * 
	 */
	public Boolean isReadEnabled()
	{
		// Returns the stored Boolean; absent reads as null, not false.
		return readEnabled;
	}

	/**
	 * Sets the value of the readEnabled property.
	 * 
	 */
	public void setReadEnabled(Boolean value)
	{
		this.readEnabled = value;
	}

	/**
	 * Gets the value of the rememberLastRawRead property.
	 * 
	 */
	public Boolean isRememberLastRawRead()
	{
		return rememberLastRawRead;
	}

	/**
	 * Sets the value of the rememberLastRawRead property.
	 * 
	 */
	public void setRememberLastRawRead(Boolean value)
	{
		this.rememberLastRawRead = value;
	}

	/**
	 * Gets the value of the readPort property.
	 * 
	 */
	public Integer getReadPort()
	{
		return readPort;
	}

	/**
	 * Sets the value of the readPort property.
	 * 
	 */
	public void setReadPort(Integer value)
	{
		this.readPort = value;
	}

	/**
	 * Gets the value of the filePollerConfigSerialized property.
	 * 
	 */
	public String getFilePollerConfigSerialized()
	{
		return filePollerConfigSerialized;
	}

	/**
	 * Sets the value of the filePollerConfigSerialized property.
	 * 
	 */
	public void setFilePollerConfigSerialized(String value)
	{
		this.filePollerConfigSerialized = value;
	}

	// Compares every field in declaration order and returns false at the first difference. Null
	// and empty placeholder lists match, absent and false match for the five flags with primitive
	// getters, and an absent domain matches WORKGROUP. Every other nullable field must be null on
	// both sides or equal by value.
	@Override
	public boolean equals(Object object)
	{
		// instanceof also rejects null and admits subclasses, so a subclass instance is compared
		// by these fields alone.
		if (!(object instanceof Config))
		{
			return false;
		}

		// Identity shortcut; it runs after the type test, so a null argument is already handled.
		if (this == object)
		{
			return true;
		}

		final Config that = ((Config) object);

		{
			List<PlaceholderEntry> lhsPlaceholderEntry;
			// Collapses an empty list to null, so an untouched list, a config unmarshalled with no
			// entries, and a list emptied by the caller all count as the same.
			lhsPlaceholderEntry = placeholderEntry != null && !placeholderEntry.isEmpty() ? this.getPlaceholderEntry() : null;
			List<PlaceholderEntry> rhsPlaceholderEntry;
			rhsPlaceholderEntry = that.placeholderEntry != null && !that.placeholderEntry.isEmpty() ? that.getPlaceholderEntry() : null;
			if (lhsPlaceholderEntry != null)
			{
				if (rhsPlaceholderEntry == null)
				{
					return false;
				}
				// List equality is order-sensitive and delegates to PlaceholderEntry.equals, so
				// entries [a, b] and [b, a] make two configs unequal.
				if (!lhsPlaceholderEntry.equals(rhsPlaceholderEntry))
				{
					return false;
				}
			}
			else if (rhsPlaceholderEntry != null)
			{
				return false;
			}
		}

		{
			MicConfig lhsMicConfig;
			lhsMicConfig = this.getMicConfig();
			MicConfig rhsMicConfig;
			rhsMicConfig = that.getMicConfig();
			if (lhsMicConfig != null)
			{
				if (rhsMicConfig == null)
				{
					return false;
				}
				// Delegates to MicConfig.equals; both null has already passed, and one null has
				// already returned false.
				if (!lhsMicConfig.equals(rhsMicConfig))
				{
					return false;
				}
			}
			else if (rhsMicConfig != null)
			{
				return false;
			}
		}

		{
			int lhsDeviceId;
			lhsDeviceId = this.getDeviceId();
			int rhsDeviceId;
			rhsDeviceId = that.getDeviceId();
			// Primitive comparison. Two configs that never had setDeviceId called both hold 0 and
			// match here.
			if (lhsDeviceId != rhsDeviceId)
			{
				return false;
			}
		}

		{
			String lhsIpAddress;
			lhsIpAddress = this.getIpAddress();
			String rhsIpAddress;
			rhsIpAddress = that.getIpAddress();
			// Sets the rule used for every boxed field below: both null match, one null fails, and
			// otherwise equals decides.
			if (lhsIpAddress != null)
			{
				if (rhsIpAddress == null)
				{
					return false;
				}
				if (!lhsIpAddress.equals(rhsIpAddress))
				{
					return false;
				}
			}
			else if (rhsIpAddress != null)
			{
				return false;
			}
		}

		{
			Integer lhsPort;
			lhsPort = this.getPort();
			Integer rhsPort;
			rhsPort = that.getPort();
			if (lhsPort != null)
			{
				if (rhsPort == null)
				{
					return false;
				}
				// Integer.equals compares values, so two separately boxed ports of 1000 match even
				// though == on them could fail outside the small-integer cache.
				if (!lhsPort.equals(rhsPort))
				{
					return false;
				}
			}
			else if (rhsPort != null)
			{
				return false;
			}
		}

		{
			boolean lhsModbusEncapsulation;
			// The null test repeats the getter's own default, so both sides reduce to a plain
			// boolean. A null field on one side and FALSE on the other therefore pass this step.
			lhsModbusEncapsulation = (this.modbusEncapsulation != null)?this.isModbusEncapsulation():false;
			boolean rhsModbusEncapsulation;
			rhsModbusEncapsulation = (that.modbusEncapsulation != null)?that.isModbusEncapsulation():false;
			if (lhsModbusEncapsulation != rhsModbusEncapsulation)
			{
				return false;
			}
		}

		{
			Integer lhsMqttQos;
			lhsMqttQos = this.getMqttQos();
			Integer rhsMqttQos;
			rhsMqttQos = that.getMqttQos();
			if (lhsMqttQos != null)
			{
				if (rhsMqttQos == null)
				{
					return false;
				}
				if (!lhsMqttQos.equals(rhsMqttQos))
				{
					return false;
				}
			}
			else if (rhsMqttQos != null)
			{
				return false;
			}
		}

		{
			Integer lhsS7Rack;
			lhsS7Rack = this.getS7Rack();
			Integer rhsS7Rack;
			rhsS7Rack = that.getS7Rack();
			if (lhsS7Rack != null)
			{
				if (rhsS7Rack == null)
				{
					return false;
				}
				// Compared by value through Integer.equals; the XML spelling s7rack plays no part
				// in this comparison.
				if (!lhsS7Rack.equals(rhsS7Rack))
				{
					return false;
				}
			}
			else if (rhsS7Rack != null)
			{
				return false;
			}
		}

		{
			Integer lhsS7Slot;
			lhsS7Slot = this.getS7Slot();
			Integer rhsS7Slot;
			rhsS7Slot = that.getS7Slot();
			if (lhsS7Slot != null)
			{
				if (rhsS7Slot == null)
				{
					return false;
				}
				if (!lhsS7Slot.equals(rhsS7Slot))
				{
					return false;
				}
			}
			else if (rhsS7Slot != null)
			{
				return false;
			}
		}

		{
			String lhsUrl;
			lhsUrl = this.getUrl();
			String rhsUrl;
			rhsUrl = that.getUrl();
			if (lhsUrl != null)
			{
				if (rhsUrl == null)
				{
					return false;
				}
				if (!lhsUrl.equals(rhsUrl))
				{
					return false;
				}
			}
			else if (rhsUrl != null)
			{
				return false;
			}
		}

		{
			Boolean lhsIsftp;
			lhsIsftp = this.isIsftp();
			Boolean rhsIsftp;
			rhsIsftp = that.isIsftp();
			// Compared as an object, not collapsed like the flags above: null against FALSE
			// returns false here, the opposite of the modbusEncapsulation rule.
			if (lhsIsftp != null)
			{
				if (rhsIsftp == null)
				{
					return false;
				}
				if (!lhsIsftp.equals(rhsIsftp))
				{
					return false;
				}
			}
			else if (rhsIsftp != null)
			{
				return false;
			}
		}

		{
			String lhsUsername;
			lhsUsername = this.getUsername();
			String rhsUsername;
			rhsUsername = that.getUsername();
			if (lhsUsername != null)
			{
				if (rhsUsername == null)
				{
					return false;
				}
				if (!lhsUsername.equals(rhsUsername))
				{
					return false;
				}
			}
			else if (rhsUsername != null)
			{
				return false;
			}
		}

		{
			String lhsPassword;
			lhsPassword = this.getPassword();
			String rhsPassword;
			rhsPassword = that.getPassword();
			if (lhsPassword != null)
			{
				if (rhsPassword == null)
				{
					return false;
				}
				if (!lhsPassword.equals(rhsPassword))
				{
					return false;
				}
			}
			else if (rhsPassword != null)
			{
				return false;
			}
		}

		{
			boolean lhsEncrypted;
			// Absent and false match, as for modbusEncapsulation; only true against false or
			// absent fails.
			lhsEncrypted = (this.encrypted != null)?this.isEncrypted():false;
			boolean rhsEncrypted;
			rhsEncrypted = (that.encrypted != null)?that.isEncrypted():false;
			if (lhsEncrypted != rhsEncrypted)
			{
				return false;
			}
		}

		{
			String lhsDomain;
			// Both sides pass through getDomain, so a config whose domain was never set equals one
			// set to WORKGROUP. Because the getter always yields a value, the check comes down to
			// a string equals.
			lhsDomain = this.getDomain();
			String rhsDomain;
			rhsDomain = that.getDomain();
			if (lhsDomain != null)
			{
				if (rhsDomain == null)
				{
					return false;
				}
				if (!lhsDomain.equals(rhsDomain))
				{
					return false;
				}
			}
			else if (rhsDomain != null)
			{
				return false;
			}
		}

		{
			String lhsProgId;
			lhsProgId = this.getProgId();
			String rhsProgId;
			rhsProgId = that.getProgId();
			if (lhsProgId != null)
			{
				if (rhsProgId == null)
				{
					return false;
				}
				if (!lhsProgId.equals(rhsProgId))
				{
					return false;
				}
			}
			else if (rhsProgId != null)
			{
				return false;
			}
		}

		{
			String lhsClsId;
			lhsClsId = this.getClsId();
			String rhsClsId;
			rhsClsId = that.getClsId();
			if (lhsClsId != null)
			{
				if (rhsClsId == null)
				{
					return false;
				}
				if (!lhsClsId.equals(rhsClsId))
				{
					return false;
				}
			}
			else if (rhsClsId != null)
			{
				return false;
			}
		}

		{
			String lhsTransport;
			lhsTransport = this.getTransport();
			String rhsTransport;
			rhsTransport = that.getTransport();
			if (lhsTransport != null)
			{
				if (rhsTransport == null)
				{
					return false;
				}
				if (!lhsTransport.equals(rhsTransport))
				{
					return false;
				}
			}
			else if (rhsTransport != null)
			{
				return false;
			}
		}

		{
			String lhsProtocolVersion;
			lhsProtocolVersion = this.getProtocolVersion();
			String rhsProtocolVersion;
			rhsProtocolVersion = that.getProtocolVersion();
			if (lhsProtocolVersion != null)
			{
				if (rhsProtocolVersion == null)
				{
					return false;
				}
				if (!lhsProtocolVersion.equals(rhsProtocolVersion))
				{
					return false;
				}
			}
			else if (rhsProtocolVersion != null)
			{
				return false;
			}
		}

		{
			String lhsServername1;
			lhsServername1 = this.getServername1();
			String rhsServername1;
			rhsServername1 = that.getServername1();
			if (lhsServername1 != null)
			{
				if (rhsServername1 == null)
				{
					return false;
				}
				if (!lhsServername1.equals(rhsServername1))
				{
					return false;
				}
			}
			else if (rhsServername1 != null)
			{
				return false;
			}
		}

		{
			String lhsServername2;
			lhsServername2 = this.getServername2();
			String rhsServername2;
			rhsServername2 = that.getServername2();
			if (lhsServername2 != null)
			{
				if (rhsServername2 == null)
				{
					return false;
				}
				if (!lhsServername2.equals(rhsServername2))
				{
					return false;
				}
			}
			else if (rhsServername2 != null)
			{
				return false;
			}
		}

		{
			String lhsEncryptionProtocol;
			lhsEncryptionProtocol = this.getEncryptionProtocol();
			String rhsEncryptionProtocol;
			rhsEncryptionProtocol = that.getEncryptionProtocol();
			if (lhsEncryptionProtocol != null)
			{
				if (rhsEncryptionProtocol == null)
				{
					return false;
				}
				if (!lhsEncryptionProtocol.equals(rhsEncryptionProtocol))
				{
					return false;
				}
			}
			else if (rhsEncryptionProtocol != null)
			{
				return false;
			}
		}

		{
			String lhsEncryptionPassword;
			// Compared as stored text; this class does not decrypt or normalise it, so one secret
			// stored in two encodings compares unequal.
			lhsEncryptionPassword = this.getEncryptionPassword();
			String rhsEncryptionPassword;
			rhsEncryptionPassword = that.getEncryptionPassword();
			if (lhsEncryptionPassword != null)
			{
				if (rhsEncryptionPassword == null)
				{
					return false;
				}
				if (!lhsEncryptionPassword.equals(rhsEncryptionPassword))
				{
					return false;
				}
			}
			else if (rhsEncryptionPassword != null)
			{
				return false;
			}
		}

		{
			String lhsHashProtocol;
			lhsHashProtocol = this.getHashProtocol();
			String rhsHashProtocol;
			rhsHashProtocol = that.getHashProtocol();
			if (lhsHashProtocol != null)
			{
				if (rhsHashProtocol == null)
				{
					return false;
				}
				if (!lhsHashProtocol.equals(rhsHashProtocol))
				{
					return false;
				}
			}
			else if (rhsHashProtocol != null)
			{
				return false;
			}
		}

		{
			String lhsMachineName;
			lhsMachineName = this.getMachineName();
			String rhsMachineName;
			rhsMachineName = that.getMachineName();
			if (lhsMachineName != null)
			{
				if (rhsMachineName == null)
				{
					return false;
				}
				if (!lhsMachineName.equals(rhsMachineName))
				{
					return false;
				}
			}
			else if (rhsMachineName != null)
			{
				return false;
			}
		}

		{
			String lhsToMachine;
			lhsToMachine = this.getToMachine();
			String rhsToMachine;
			rhsToMachine = that.getToMachine();
			if (lhsToMachine != null)
			{
				if (rhsToMachine == null)
				{
					return false;
				}
				if (!lhsToMachine.equals(rhsToMachine))
				{
					return false;
				}
			}
			else if (rhsToMachine != null)
			{
				return false;
			}
		}

		{
			String lhsToHost;
			lhsToHost = this.getToHost();
			String rhsToHost;
			rhsToHost = that.getToHost();
			if (lhsToHost != null)
			{
				if (rhsToHost == null)
				{
					return false;
				}
				if (!lhsToHost.equals(rhsToHost))
				{
					return false;
				}
			}
			else if (rhsToHost != null)
			{
				return false;
			}
		}

		{
			String lhsMelsecPlcType;
			lhsMelsecPlcType = this.getMelsecPlcType();
			String rhsMelsecPlcType;
			rhsMelsecPlcType = that.getMelsecPlcType();
			if (lhsMelsecPlcType != null)
			{
				if (rhsMelsecPlcType == null)
				{
					return false;
				}
				if (!lhsMelsecPlcType.equals(rhsMelsecPlcType))
				{
					return false;
				}
			}
			else if (rhsMelsecPlcType != null)
			{
				return false;
			}
		}

		{
			boolean lhsUseBatchRead;
			// Collapsed to a plain boolean on both sides, like modbusEncapsulation, so absent and
			// false compare equal.
			lhsUseBatchRead = (this.useBatchRead != null)?this.isUseBatchRead():false;
			boolean rhsUseBatchRead;
			rhsUseBatchRead = (that.useBatchRead != null)?that.isUseBatchRead():false;
			if (lhsUseBatchRead != rhsUseBatchRead)
			{
				return false;
			}
		}

		{
			boolean lhsUseMiloRead;
			lhsUseMiloRead = (this.useMiloRead != null)?this.isUseMiloRead():false;
			boolean rhsUseMiloRead;
			rhsUseMiloRead = (that.useMiloRead != null)?that.isUseMiloRead():false;
			if (lhsUseMiloRead != rhsUseMiloRead)
			{
				return false;
			}
		}

		{
			Integer lhsFtpPort;
			lhsFtpPort = this.getFtpPort();
			Integer rhsFtpPort;
			rhsFtpPort = that.getFtpPort();
			if (lhsFtpPort != null)
			{
				if (rhsFtpPort == null)
				{
					return false;
				}
				if (!lhsFtpPort.equals(rhsFtpPort))
				{
					return false;
				}
			}
			else if (rhsFtpPort != null)
			{
				return false;
			}
		}

		{
			boolean lhsKeepConnected;
			// Same collapse: a config without keepConnected equals one with keepConnected set to
			// FALSE.
			lhsKeepConnected = (this.keepConnected != null)?this.isKeepConnected():false;
			boolean rhsKeepConnected;
			rhsKeepConnected = (that.keepConnected != null)?that.isKeepConnected():false;
			if (lhsKeepConnected != rhsKeepConnected)
			{
				return false;
			}
		}

		{
			String lhsToken;
			lhsToken = this.getToken();
			String rhsToken;
			rhsToken = that.getToken();
			if (lhsToken != null)
			{
				if (rhsToken == null)
				{
					return false;
				}
				if (!lhsToken.equals(rhsToken))
				{
					return false;
				}
			}
			else if (rhsToken != null)
			{
				return false;
			}
		}

		{
			String lhsTokenorauthentication;
			lhsTokenorauthentication = this.getTokenorauthentication();
			String rhsTokenorauthentication;
			rhsTokenorauthentication = that.getTokenorauthentication();
			if (lhsTokenorauthentication != null)
			{
				if (rhsTokenorauthentication == null)
				{
					return false;
				}
				if (!lhsTokenorauthentication.equals(rhsTokenorauthentication))
				{
					return false;
				}
			}
			else if (rhsTokenorauthentication != null)
			{
				return false;
			}
		}

		{
			String lhsKey;
			lhsKey = this.getKey();
			String rhsKey;
			rhsKey = that.getKey();
			if (lhsKey != null)
			{
				if (rhsKey == null)
				{
					return false;
				}
				if (!lhsKey.equals(rhsKey))
				{
					return false;
				}
			}
			else if (rhsKey != null)
			{
				return false;
			}
		}

		{
			String lhsSecret;
			lhsSecret = this.getSecret();
			String rhsSecret;
			rhsSecret = that.getSecret();
			if (lhsSecret != null)
			{
				if (rhsSecret == null)
				{
					return false;
				}
				if (!lhsSecret.equals(rhsSecret))
				{
					return false;
				}
			}
			else if (rhsSecret != null)
			{
				return false;
			}
		}

		{
			Integer lhsMode;
			lhsMode = this.getMode();
			Integer rhsMode;
			rhsMode = that.getMode();
			if (lhsMode != null)
			{
				if (rhsMode == null)
				{
					return false;
				}
				if (!lhsMode.equals(rhsMode))
				{
					return false;
				}
			}
			else if (rhsMode != null)
			{
				return false;
			}
		}

		{
			Boolean lhsWritten;
			// Kept as a Boolean, so TRUE, FALSE and null are three separate states for this
			// comparison.
			lhsWritten = this.isWritten();
			Boolean rhsWritten;
			rhsWritten = that.isWritten();
			if (lhsWritten != null)
			{
				if (rhsWritten == null)
				{
					return false;
				}
				if (!lhsWritten.equals(rhsWritten))
				{
					return false;
				}
			}
			else if (rhsWritten != null)
			{
				return false;
			}
		}

		{
			Boolean lhsOnline;
			lhsOnline = this.isOnline();
			Boolean rhsOnline;
			rhsOnline = that.isOnline();
			if (lhsOnline != null)
			{
				if (rhsOnline == null)
				{
					return false;
				}
				if (!lhsOnline.equals(rhsOnline))
				{
					return false;
				}
			}
			else if (rhsOnline != null)
			{
				return false;
			}
		}

		{
			String lhsPath;
			lhsPath = this.getPath();
			String rhsPath;
			rhsPath = that.getPath();
			if (lhsPath != null)
			{
				if (rhsPath == null)
				{
					return false;
				}
				if (!lhsPath.equals(rhsPath))
				{
					return false;
				}
			}
			else if (rhsPath != null)
			{
				return false;
			}
		}

		{
			Boolean lhsRemoveEnabled;
			lhsRemoveEnabled = this.isRemoveEnabled();
			Boolean rhsRemoveEnabled;
			rhsRemoveEnabled = that.isRemoveEnabled();
			if (lhsRemoveEnabled != null)
			{
				if (rhsRemoveEnabled == null)
				{
					return false;
				}
				if (!lhsRemoveEnabled.equals(rhsRemoveEnabled))
				{
					return false;
				}
			}
			else if (rhsRemoveEnabled != null)
			{
				return false;
			}
		}

		{
			String lhsBackuppath;
			lhsBackuppath = this.getBackuppath();
			String rhsBackuppath;
			rhsBackuppath = that.getBackuppath();
			if (lhsBackuppath != null)
			{
				if (rhsBackuppath == null)
				{
					return false;
				}
				if (!lhsBackuppath.equals(rhsBackuppath))
				{
					return false;
				}
			}
			else if (rhsBackuppath != null)
			{
				return false;
			}
		}

		{
			Boolean lhsBackupenabled;
			lhsBackupenabled = this.isBackupenabled();
			Boolean rhsBackupenabled;
			rhsBackupenabled = that.isBackupenabled();
			if (lhsBackupenabled != null)
			{
				if (rhsBackupenabled == null)
				{
					return false;
				}
				if (!lhsBackupenabled.equals(rhsBackupenabled))
				{
					return false;
				}
			}
			else if (rhsBackupenabled != null)
			{
				return false;
			}
		}

		{
			String lhsBackupProtocolVersion;
			lhsBackupProtocolVersion = this.getBackupProtocolVersion();
			String rhsBackupProtocolVersion;
			rhsBackupProtocolVersion = that.getBackupProtocolVersion();
			if (lhsBackupProtocolVersion != null)
			{
				if (rhsBackupProtocolVersion == null)
				{
					return false;
				}
				if (!lhsBackupProtocolVersion.equals(rhsBackupProtocolVersion))
				{
					return false;
				}
			}
			else if (rhsBackupProtocolVersion != null)
			{
				return false;
			}
		}

		{
			String lhsBackupuser;
			lhsBackupuser = this.getBackupuser();
			String rhsBackupuser;
			rhsBackupuser = that.getBackupuser();
			if (lhsBackupuser != null)
			{
				if (rhsBackupuser == null)
				{
					return false;
				}
				if (!lhsBackupuser.equals(rhsBackupuser))
				{
					return false;
				}
			}
			else if (rhsBackupuser != null)
			{
				return false;
			}
		}

		{
			String lhsBackuppass;
			lhsBackuppass = this.getBackuppass();
			String rhsBackuppass;
			rhsBackuppass = that.getBackuppass();
			if (lhsBackuppass != null)
			{
				if (rhsBackuppass == null)
				{
					return false;
				}
				if (!lhsBackuppass.equals(rhsBackuppass))
				{
					return false;
				}
			}
			else if (rhsBackuppass != null)
			{
				return false;
			}
		}

		{
			String lhsBackupDomain;
			lhsBackupDomain = this.getBackupDomain();
			String rhsBackupDomain;
			rhsBackupDomain = that.getBackupDomain();
			if (lhsBackupDomain != null)
			{
				if (rhsBackupDomain == null)
				{
					return false;
				}
				if (!lhsBackupDomain.equals(rhsBackupDomain))
				{
					return false;
				}
			}
			else if (rhsBackupDomain != null)
			{
				return false;
			}
		}

		{
			Integer lhsBackupPort;
			lhsBackupPort = this.getBackupPort();
			Integer rhsBackupPort;
			rhsBackupPort = that.getBackupPort();
			if (lhsBackupPort != null)
			{
				if (rhsBackupPort == null)
				{
					return false;
				}
				if (!lhsBackupPort.equals(rhsBackupPort))
				{
					return false;
				}
			}
			else if (rhsBackupPort != null)
			{
				return false;
			}
		}

		{
			String lhsExtension;
			lhsExtension = this.getExtension();
			String rhsExtension;
			rhsExtension = that.getExtension();
			if (lhsExtension != null)
			{
				if (rhsExtension == null)
				{
					return false;
				}
				if (!lhsExtension.equals(rhsExtension))
				{
					return false;
				}
			}
			else if (rhsExtension != null)
			{
				return false;
			}
		}

		{
			String lhsFilename;
			lhsFilename = this.getFilename();
			String rhsFilename;
			rhsFilename = that.getFilename();
			if (lhsFilename != null)
			{
				if (rhsFilename == null)
				{
					return false;
				}
				if (!lhsFilename.equals(rhsFilename))
				{
					return false;
				}
			}
			else if (rhsFilename != null)
			{
				return false;
			}
		}

		{
			String lhsWriteProtocolVersion;
			lhsWriteProtocolVersion = this.getWriteProtocolVersion();
			String rhsWriteProtocolVersion;
			rhsWriteProtocolVersion = that.getWriteProtocolVersion();
			if (lhsWriteProtocolVersion != null)
			{
				if (rhsWriteProtocolVersion == null)
				{
					return false;
				}
				if (!lhsWriteProtocolVersion.equals(rhsWriteProtocolVersion))
				{
					return false;
				}
			}
			else if (rhsWriteProtocolVersion != null)
			{
				return false;
			}
		}

		{
			String lhsWritePath;
			lhsWritePath = this.getWritePath();
			String rhsWritePath;
			rhsWritePath = that.getWritePath();
			if (lhsWritePath != null)
			{
				if (rhsWritePath == null)
				{
					return false;
				}
				if (!lhsWritePath.equals(rhsWritePath))
				{
					return false;
				}
			}
			else if (rhsWritePath != null)
			{
				return false;
			}
		}

		{
			String lhsWriteUser;
			lhsWriteUser = this.getWriteUser();
			String rhsWriteUser;
			rhsWriteUser = that.getWriteUser();
			if (lhsWriteUser != null)
			{
				if (rhsWriteUser == null)
				{
					return false;
				}
				if (!lhsWriteUser.equals(rhsWriteUser))
				{
					return false;
				}
			}
			else if (rhsWriteUser != null)
			{
				return false;
			}
		}

		{
			String lhsWritePass;
			lhsWritePass = this.getWritePass();
			String rhsWritePass;
			rhsWritePass = that.getWritePass();
			if (lhsWritePass != null)
			{
				if (rhsWritePass == null)
				{
					return false;
				}
				if (!lhsWritePass.equals(rhsWritePass))
				{
					return false;
				}
			}
			else if (rhsWritePass != null)
			{
				return false;
			}
		}

		{
			String lhsWriteDomain;
			lhsWriteDomain = this.getWriteDomain();
			String rhsWriteDomain;
			rhsWriteDomain = that.getWriteDomain();
			if (lhsWriteDomain != null)
			{
				if (rhsWriteDomain == null)
				{
					return false;
				}
				if (!lhsWriteDomain.equals(rhsWriteDomain))
				{
					return false;
				}
			}
			else if (rhsWriteDomain != null)
			{
				return false;
			}
		}

		{
			Integer lhsWritePort;
			lhsWritePort = this.getWritePort();
			Integer rhsWritePort;
			rhsWritePort = that.getWritePort();
			if (lhsWritePort != null)
			{
				if (rhsWritePort == null)
				{
					return false;
				}
				if (!lhsWritePort.equals(rhsWritePort))
				{
					return false;
				}
			}
			else if (rhsWritePort != null)
			{
				return false;
			}
		}

		{
			String lhsWriteExtension;
			lhsWriteExtension = this.getWriteExtension();
			String rhsWriteExtension;
			rhsWriteExtension = that.getWriteExtension();
			if (lhsWriteExtension != null)
			{
				if (rhsWriteExtension == null)
				{
					return false;
				}
				if (!lhsWriteExtension.equals(rhsWriteExtension))
				{
					return false;
				}
			}
			else if (rhsWriteExtension != null)
			{
				return false;
			}
		}

		{
			String lhsWriteTemplate;
			lhsWriteTemplate = this.getWriteTemplate();
			String rhsWriteTemplate;
			rhsWriteTemplate = that.getWriteTemplate();
			if (lhsWriteTemplate != null)
			{
				if (rhsWriteTemplate == null)
				{
					return false;
				}
				if (!lhsWriteTemplate.equals(rhsWriteTemplate))
				{
					return false;
				}
			}
			else if (rhsWriteTemplate != null)
			{
				return false;
			}
		}

		{
			Boolean lhsReadEnabled;
			lhsReadEnabled = this.isReadEnabled();
			Boolean rhsReadEnabled;
			rhsReadEnabled = that.isReadEnabled();
			if (lhsReadEnabled != null)
			{
				if (rhsReadEnabled == null)
				{
					return false;
				}
				if (!lhsReadEnabled.equals(rhsReadEnabled))
				{
					return false;
				}
			}
			else if (rhsReadEnabled != null)
			{
				return false;
			}
		}

		{
			Boolean lhsRememberLastRawRead;
			lhsRememberLastRawRead = this.isRememberLastRawRead();
			Boolean rhsRememberLastRawRead;
			rhsRememberLastRawRead = that.isRememberLastRawRead();
			if (lhsRememberLastRawRead != null)
			{
				if (rhsRememberLastRawRead == null)
				{
					return false;
				}
				if (!lhsRememberLastRawRead.equals(rhsRememberLastRawRead))
				{
					return false;
				}
			}
			else if (rhsRememberLastRawRead != null)
			{
				return false;
			}
		}

		{
			Integer lhsReadPort;
			lhsReadPort = this.getReadPort();
			Integer rhsReadPort;
			rhsReadPort = that.getReadPort();
			if (lhsReadPort != null)
			{
				if (rhsReadPort == null)
				{
					return false;
				}
				if (!lhsReadPort.equals(rhsReadPort))
				{
					return false;
				}
			}
			else if (rhsReadPort != null)
			{
				return false;
			}
		}

		{
			String lhsFilePollerConfigSerialized;
			lhsFilePollerConfigSerialized = this.getFilePollerConfigSerialized();
			String rhsFilePollerConfigSerialized;
			rhsFilePollerConfigSerialized = that.getFilePollerConfigSerialized();
			// Last field compared; the opaque string must match exactly, character for character.
			if (lhsFilePollerConfigSerialized != null)
			{
				if (rhsFilePollerConfigSerialized == null)
				{
					return false;
				}
				if (!lhsFilePollerConfigSerialized.equals(rhsFilePollerConfigSerialized))
				{
					return false;
				}
			}
			else if (rhsFilePollerConfigSerialized != null)
			{
				return false;
			}
		}

		// Reached only when every field has matched. hashCode folds the same fields with the same
		// defaults, so equal objects always produce equal hash codes.
		return true;
	}

	// Folds fields in the same order as equals: each step multiplies the running value by 31, then
	// adds the field's hash, with null adding 0. Arithmetic wraps silently on int overflow.
	// Reordering fields changes every resulting value.
	@Override
	public int hashCode()
	{
		// Seed of 1, so an all-empty config still produces a nonzero mix once the later
		// multiplications run.
		int currentHashCode = 1;

		// Example: with no placeholder entries and no micConfig, the value goes 1 to 31 to 961,
		// and then 961 times 31 gives 29791; adding deviceId 5 gives 29796 at that point.
		currentHashCode *= 31;
		List<PlaceholderEntry> thePlaceholderEntry;
		// Without this collapse an empty ArrayList would add 1, since the hash of an empty list is
		// 1, while a null list adds 0. Equal objects would then hash differently.
		thePlaceholderEntry = placeholderEntry != null && !placeholderEntry.isEmpty() ? this.getPlaceholderEntry() : null;
		if (thePlaceholderEntry != null)
		{
			// List hashing depends on element order and on PlaceholderEntry.hashCode, matching the
			// order-sensitive comparison in equals.
			currentHashCode += thePlaceholderEntry.hashCode();
		}

		currentHashCode *= 31;
		MicConfig theMicConfig;
		theMicConfig = this.getMicConfig();
		if (theMicConfig != null)
		{
			currentHashCode += theMicConfig.hashCode();
		}

		currentHashCode *= 31;
		int theDeviceId;
		theDeviceId = this.getDeviceId();
		// Added directly with no boxing; negative ids simply lower the running value, and overflow
		// wraps.
		currentHashCode += theDeviceId;

		currentHashCode *= 31;
		String theIpAddress;
		theIpAddress = this.getIpAddress();
		if (theIpAddress != null)
		{
			currentHashCode += theIpAddress.hashCode();
		}

		currentHashCode *= 31;
		Integer thePort;
		thePort = this.getPort();
		if (thePort != null)
		{
			currentHashCode += thePort.hashCode();
		}

		currentHashCode *= 31;
		boolean theModbusEncapsulation;
		theModbusEncapsulation = (this.modbusEncapsulation != null)?this.isModbusEncapsulation():false;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false, so an absent
		// flag contributes 1237, exactly like an explicit false.
		currentHashCode += (theModbusEncapsulation ? 1231 : 1237);

		currentHashCode *= 31;
		Integer theMqttQos;
		theMqttQos = this.getMqttQos();
		if (theMqttQos != null)
		{
			currentHashCode += theMqttQos.hashCode();
		}

		currentHashCode *= 31;
		Integer theS7Rack;
		theS7Rack = this.getS7Rack();
		if (theS7Rack != null)
		{
			currentHashCode += theS7Rack.hashCode();
		}

		currentHashCode *= 31;
		Integer theS7Slot;
		theS7Slot = this.getS7Slot();
		if (theS7Slot != null)
		{
			currentHashCode += theS7Slot.hashCode();
		}

		currentHashCode *= 31;
		String theUrl;
		theUrl = this.getUrl();
		if (theUrl != null)
		{
			currentHashCode += theUrl.hashCode();
		}

		currentHashCode *= 31;
		Boolean theIsftp;
		theIsftp = this.isIsftp();
		if (theIsftp != null)
		{
			// null adds 0 but FALSE adds 1237 through Boolean.hashCode, keeping the hash
			// consistent with equals, which tells them apart.
			currentHashCode += theIsftp.hashCode();
		}

		currentHashCode *= 31;
		String theUsername;
		theUsername = this.getUsername();
		if (theUsername != null)
		{
			currentHashCode += theUsername.hashCode();
		}

		currentHashCode *= 31;
		String thePassword;
		thePassword = this.getPassword();
		if (thePassword != null)
		{
			currentHashCode += thePassword.hashCode();
		}

		currentHashCode *= 31;
		boolean theEncrypted;
		theEncrypted = (this.encrypted != null)?this.isEncrypted():false;
		// Same 1231/1237 encoding after the false default, so absent and false hash identically
		// here too.
		currentHashCode += (theEncrypted ? 1231 : 1237);

		currentHashCode *= 31;
		String theDomain;
		// Hashed through getDomain, so an unset domain hashes as the string WORKGROUP, consistent
		// with equals.
		theDomain = this.getDomain();
		if (theDomain != null)
		{
			currentHashCode += theDomain.hashCode();
		}

		currentHashCode *= 31;
		String theProgId;
		theProgId = this.getProgId();
		if (theProgId != null)
		{
			currentHashCode += theProgId.hashCode();
		}

		currentHashCode *= 31;
		String theClsId;
		theClsId = this.getClsId();
		if (theClsId != null)
		{
			currentHashCode += theClsId.hashCode();
		}

		currentHashCode *= 31;
		String theTransport;
		theTransport = this.getTransport();
		if (theTransport != null)
		{
			currentHashCode += theTransport.hashCode();
		}

		currentHashCode *= 31;
		String theProtocolVersion;
		theProtocolVersion = this.getProtocolVersion();
		if (theProtocolVersion != null)
		{
			currentHashCode += theProtocolVersion.hashCode();
		}

		currentHashCode *= 31;
		String theServername1;
		theServername1 = this.getServername1();
		if (theServername1 != null)
		{
			currentHashCode += theServername1.hashCode();
		}

		currentHashCode *= 31;
		String theServername2;
		theServername2 = this.getServername2();
		if (theServername2 != null)
		{
			currentHashCode += theServername2.hashCode();
		}

		currentHashCode *= 31;
		String theEncryptionProtocol;
		theEncryptionProtocol = this.getEncryptionProtocol();
		if (theEncryptionProtocol != null)
		{
			currentHashCode += theEncryptionProtocol.hashCode();
		}

		currentHashCode *= 31;
		String theEncryptionPassword;
		theEncryptionPassword = this.getEncryptionPassword();
		if (theEncryptionPassword != null)
		{
			currentHashCode += theEncryptionPassword.hashCode();
		}

		currentHashCode *= 31;
		String theHashProtocol;
		theHashProtocol = this.getHashProtocol();
		if (theHashProtocol != null)
		{
			currentHashCode += theHashProtocol.hashCode();
		}

		currentHashCode *= 31;
		String theMachineName;
		theMachineName = this.getMachineName();
		if (theMachineName != null)
		{
			currentHashCode += theMachineName.hashCode();
		}

		currentHashCode *= 31;
		String theToMachine;
		theToMachine = this.getToMachine();
		if (theToMachine != null)
		{
			currentHashCode += theToMachine.hashCode();
		}

		currentHashCode *= 31;
		String theToHost;
		theToHost = this.getToHost();
		if (theToHost != null)
		{
			currentHashCode += theToHost.hashCode();
		}

		currentHashCode *= 31;
		String theMelsecPlcType;
		theMelsecPlcType = this.getMelsecPlcType();
		if (theMelsecPlcType != null)
		{
			currentHashCode += theMelsecPlcType.hashCode();
		}

		currentHashCode *= 31;
		boolean theUseBatchRead;
		theUseBatchRead = (this.useBatchRead != null)?this.isUseBatchRead():false;
		currentHashCode += (theUseBatchRead ? 1231 : 1237);

		currentHashCode *= 31;
		boolean theUseMiloRead;
		theUseMiloRead = (this.useMiloRead != null)?this.isUseMiloRead():false;
		// Absent useMiloRead contributes 1237, the same as FALSE, in line with the collapsed
		// comparison.
		currentHashCode += (theUseMiloRead ? 1231 : 1237);

		currentHashCode *= 31;
		Integer theFtpPort;
		theFtpPort = this.getFtpPort();
		if (theFtpPort != null)
		{
			currentHashCode += theFtpPort.hashCode();
		}

		currentHashCode *= 31;
		boolean theKeepConnected;
		theKeepConnected = (this.keepConnected != null)?this.isKeepConnected():false;
		currentHashCode += (theKeepConnected ? 1231 : 1237);

		currentHashCode *= 31;
		String theToken;
		theToken = this.getToken();
		if (theToken != null)
		{
			currentHashCode += theToken.hashCode();
		}

		currentHashCode *= 31;
		String theTokenorauthentication;
		theTokenorauthentication = this.getTokenorauthentication();
		if (theTokenorauthentication != null)
		{
			currentHashCode += theTokenorauthentication.hashCode();
		}

		currentHashCode *= 31;
		String theKey;
		theKey = this.getKey();
		if (theKey != null)
		{
			currentHashCode += theKey.hashCode();
		}

		currentHashCode *= 31;
		String theSecret;
		theSecret = this.getSecret();
		if (theSecret != null)
		{
			currentHashCode += theSecret.hashCode();
		}

		currentHashCode *= 31;
		Integer theMode;
		theMode = this.getMode();
		if (theMode != null)
		{
			currentHashCode += theMode.hashCode();
		}

		currentHashCode *= 31;
		Boolean theWritten;
		theWritten = this.isWritten();
		if (theWritten != null)
		{
			// Boolean object hashed as is; null adds 0, while TRUE and FALSE add 1231 and 1237.
			currentHashCode += theWritten.hashCode();
		}

		currentHashCode *= 31;
		Boolean theOnline;
		theOnline = this.isOnline();
		if (theOnline != null)
		{
			currentHashCode += theOnline.hashCode();
		}

		currentHashCode *= 31;
		String thePath;
		thePath = this.getPath();
		if (thePath != null)
		{
			currentHashCode += thePath.hashCode();
		}

		currentHashCode *= 31;
		Boolean theRemoveEnabled;
		theRemoveEnabled = this.isRemoveEnabled();
		if (theRemoveEnabled != null)
		{
			currentHashCode += theRemoveEnabled.hashCode();
		}

		currentHashCode *= 31;
		String theBackuppath;
		theBackuppath = this.getBackuppath();
		if (theBackuppath != null)
		{
			currentHashCode += theBackuppath.hashCode();
		}

		currentHashCode *= 31;
		Boolean theBackupenabled;
		theBackupenabled = this.isBackupenabled();
		if (theBackupenabled != null)
		{
			currentHashCode += theBackupenabled.hashCode();
		}

		currentHashCode *= 31;
		String theBackupProtocolVersion;
		theBackupProtocolVersion = this.getBackupProtocolVersion();
		if (theBackupProtocolVersion != null)
		{
			currentHashCode += theBackupProtocolVersion.hashCode();
		}

		currentHashCode *= 31;
		String theBackupuser;
		theBackupuser = this.getBackupuser();
		if (theBackupuser != null)
		{
			currentHashCode += theBackupuser.hashCode();
		}

		currentHashCode *= 31;
		String theBackuppass;
		theBackuppass = this.getBackuppass();
		if (theBackuppass != null)
		{
			currentHashCode += theBackuppass.hashCode();
		}

		currentHashCode *= 31;
		String theBackupDomain;
		theBackupDomain = this.getBackupDomain();
		if (theBackupDomain != null)
		{
			currentHashCode += theBackupDomain.hashCode();
		}

		currentHashCode *= 31;
		Integer theBackupPort;
		theBackupPort = this.getBackupPort();
		if (theBackupPort != null)
		{
			currentHashCode += theBackupPort.hashCode();
		}

		currentHashCode *= 31;
		String theExtension;
		theExtension = this.getExtension();
		if (theExtension != null)
		{
			currentHashCode += theExtension.hashCode();
		}

		currentHashCode *= 31;
		String theFilename;
		theFilename = this.getFilename();
		if (theFilename != null)
		{
			currentHashCode += theFilename.hashCode();
		}

		currentHashCode *= 31;
		String theWriteProtocolVersion;
		theWriteProtocolVersion = this.getWriteProtocolVersion();
		if (theWriteProtocolVersion != null)
		{
			currentHashCode += theWriteProtocolVersion.hashCode();
		}

		currentHashCode *= 31;
		String theWritePath;
		theWritePath = this.getWritePath();
		if (theWritePath != null)
		{
			currentHashCode += theWritePath.hashCode();
		}

		currentHashCode *= 31;
		String theWriteUser;
		theWriteUser = this.getWriteUser();
		if (theWriteUser != null)
		{
			currentHashCode += theWriteUser.hashCode();
		}

		currentHashCode *= 31;
		String theWritePass;
		theWritePass = this.getWritePass();
		if (theWritePass != null)
		{
			currentHashCode += theWritePass.hashCode();
		}

		currentHashCode *= 31;
		String theWriteDomain;
		theWriteDomain = this.getWriteDomain();
		if (theWriteDomain != null)
		{
			currentHashCode += theWriteDomain.hashCode();
		}

		currentHashCode *= 31;
		Integer theWritePort;
		theWritePort = this.getWritePort();
		if (theWritePort != null)
		{
			currentHashCode += theWritePort.hashCode();
		}

		currentHashCode *= 31;
		String theWriteExtension;
		theWriteExtension = this.getWriteExtension();
		if (theWriteExtension != null)
		{
			currentHashCode += theWriteExtension.hashCode();
		}

		currentHashCode *= 31;
		String theWriteTemplate;
		theWriteTemplate = this.getWriteTemplate();
		if (theWriteTemplate != null)
		{
			currentHashCode += theWriteTemplate.hashCode();
		}

		currentHashCode *= 31;
		Boolean theReadEnabled;
		theReadEnabled = this.isReadEnabled();
		if (theReadEnabled != null)
		{
			currentHashCode += theReadEnabled.hashCode();
		}

		currentHashCode *= 31;
		Boolean theRememberLastRawRead;
		theRememberLastRawRead = this.isRememberLastRawRead();
		if (theRememberLastRawRead != null)
		{
			currentHashCode += theRememberLastRawRead.hashCode();
		}

		currentHashCode *= 31;
		Integer theReadPort;
		theReadPort = this.getReadPort();
		if (theReadPort != null)
		{
			currentHashCode += theReadPort.hashCode();
		}

		currentHashCode *= 31;
		String theFilePollerConfigSerialized;
		theFilePollerConfigSerialized = this.getFilePollerConfigSerialized();
		if (theFilePollerConfigSerialized != null)
		{
			// Last contribution. String.hashCode depends on every character, so any edit to the
			// serialized text usually changes the result.
			currentHashCode += theFilePollerConfigSerialized.hashCode();
		}

		// The result can be negative after overflow; callers must not assume a non-negative value.
		return currentHashCode;
	}

	// Renders through the shared JAXBToStringStrategy instance, passing a null locator because
	// this object is the root of the rendering.
	@Override
	public String toString()
	{
		final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
		final StringBuilder buffer = new StringBuilder();
		// All real work happens in append, which fills the fresh buffer in place.
		append(null, buffer, strategy);
		return buffer.toString();
	}

	// Brackets the field list with the strategy's start and end markers and returns the same
	// buffer it was given, so calls can chain.
	@Override
	public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
	{
		// Start, fields, end must run in this order; the strategy's opening and closing markers
		// frame the field text between them.
		strategy.appendStart(locator, this, buffer);
		appendFields(locator, buffer, strategy);
		strategy.appendEnd(locator, this, buffer);
		return buffer;
	}

	// Hands each field to the strategy under its Java name, in declaration order. It applies the
	// same defaults as equals, so the printed text matches what comparison sees rather than the
	// raw XML state.
	public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy)
	{
		{
			List<PlaceholderEntry> thePlaceholderEntry;
			// An empty list is passed as null, so a config with an emptied list prints the same as
			// one that never had entries.
			thePlaceholderEntry = placeholderEntry != null && !placeholderEntry.isEmpty() ? this.getPlaceholderEntry() : null;
			strategy.appendField(locator, this, "placeholderEntry", buffer, thePlaceholderEntry);
		}
		{
			MicConfig theMicConfig;
			theMicConfig = this.getMicConfig();
			strategy.appendField(locator, this, "micConfig", buffer, theMicConfig);
		}
		{
			int theDeviceId;
			theDeviceId = this.getDeviceId();
			strategy.appendField(locator, this, "deviceId", buffer, theDeviceId);
		}
		{
			String theIpAddress;
			theIpAddress = this.getIpAddress();
			strategy.appendField(locator, this, "ipAddress", buffer, theIpAddress);
		}
		{
			Integer thePort;
			thePort = this.getPort();
			strategy.appendField(locator, this, "port", buffer, thePort);
		}
		{
			boolean theModbusEncapsulation;
			theModbusEncapsulation = (this.modbusEncapsulation != null)?this.isModbusEncapsulation():false;
			// Passes the collapsed boolean, so an absent attribute prints as false.
			strategy.appendField(locator, this, "modbusEncapsulation", buffer, theModbusEncapsulation);
		}
		{
			Integer theMqttQos;
			theMqttQos = this.getMqttQos();
			strategy.appendField(locator, this, "mqttQos", buffer, theMqttQos);
		}
		{
			Integer theS7Rack;
			theS7Rack = this.getS7Rack();
			// Printed under the Java name s7Rack, not the XML attribute name s7rack.
			strategy.appendField(locator, this, "s7Rack", buffer, theS7Rack);
		}
		{
			Integer theS7Slot;
			theS7Slot = this.getS7Slot();
			strategy.appendField(locator, this, "s7Slot", buffer, theS7Slot);
		}
		{
			String theUrl;
			theUrl = this.getUrl();
			strategy.appendField(locator, this, "url", buffer, theUrl);
		}
		{
			Boolean theIsftp;
			theIsftp = this.isIsftp();
			// Passed as the raw Boolean, so an absent value prints as null, unlike the collapsed
			// flags.
			strategy.appendField(locator, this, "isftp", buffer, theIsftp);
		}
		{
			String theUsername;
			theUsername = this.getUsername();
			strategy.appendField(locator, this, "username", buffer, theUsername);
		}
		{
			String thePassword;
			thePassword = this.getPassword();
			strategy.appendField(locator, this, "password", buffer, thePassword);
		}
		{
			boolean theEncrypted;
			theEncrypted = (this.encrypted != null)?this.isEncrypted():false;
			strategy.appendField(locator, this, "encrypted", buffer, theEncrypted);
		}
		{
			String theDomain;
			theDomain = this.getDomain();
			// Printed through getDomain, so an unset domain appears as WORKGROUP.
			strategy.appendField(locator, this, "domain", buffer, theDomain);
		}
		{
			String theProgId;
			theProgId = this.getProgId();
			strategy.appendField(locator, this, "progId", buffer, theProgId);
		}
		{
			String theClsId;
			theClsId = this.getClsId();
			strategy.appendField(locator, this, "clsId", buffer, theClsId);
		}
		{
			String theTransport;
			theTransport = this.getTransport();
			strategy.appendField(locator, this, "transport", buffer, theTransport);
		}
		{
			String theProtocolVersion;
			theProtocolVersion = this.getProtocolVersion();
			strategy.appendField(locator, this, "protocolVersion", buffer, theProtocolVersion);
		}
		{
			String theServername1;
			theServername1 = this.getServername1();
			strategy.appendField(locator, this, "servername1", buffer, theServername1);
		}
		{
			String theServername2;
			theServername2 = this.getServername2();
			strategy.appendField(locator, this, "servername2", buffer, theServername2);
		}
		{
			String theEncryptionProtocol;
			theEncryptionProtocol = this.getEncryptionProtocol();
			strategy.appendField(locator, this, "encryptionProtocol", buffer, theEncryptionProtocol);
		}
		{
			String theEncryptionPassword;
			theEncryptionPassword = this.getEncryptionPassword();
			strategy.appendField(locator, this, "encryptionPassword", buffer, theEncryptionPassword);
		}
		{
			String theHashProtocol;
			theHashProtocol = this.getHashProtocol();
			strategy.appendField(locator, this, "hashProtocol", buffer, theHashProtocol);
		}
		{
			String theMachineName;
			theMachineName = this.getMachineName();
			strategy.appendField(locator, this, "machineName", buffer, theMachineName);
		}
		{
			String theToMachine;
			theToMachine = this.getToMachine();
			strategy.appendField(locator, this, "toMachine", buffer, theToMachine);
		}
		{
			String theToHost;
			theToHost = this.getToHost();
			strategy.appendField(locator, this, "toHost", buffer, theToHost);
		}
		{
			String theMelsecPlcType;
			theMelsecPlcType = this.getMelsecPlcType();
			strategy.appendField(locator, this, "melsecPlcType", buffer, theMelsecPlcType);
		}
		{
			boolean theUseBatchRead;
			theUseBatchRead = (this.useBatchRead != null)?this.isUseBatchRead():false;
			strategy.appendField(locator, this, "useBatchRead", buffer, theUseBatchRead);
		}
		{
			boolean theUseMiloRead;
			theUseMiloRead = (this.useMiloRead != null)?this.isUseMiloRead():false;
			strategy.appendField(locator, this, "useMiloRead", buffer, theUseMiloRead);
		}
		{
			Integer theFtpPort;
			theFtpPort = this.getFtpPort();
			strategy.appendField(locator, this, "ftpPort", buffer, theFtpPort);
		}
		{
			boolean theKeepConnected;
			theKeepConnected = (this.keepConnected != null)?this.isKeepConnected():false;
			strategy.appendField(locator, this, "keepConnected", buffer, theKeepConnected);
		}
		{
			String theToken;
			theToken = this.getToken();
			strategy.appendField(locator, this, "token", buffer, theToken);
		}
		{
			String theTokenorauthentication;
			theTokenorauthentication = this.getTokenorauthentication();
			strategy.appendField(locator, this, "tokenorauthentication", buffer, theTokenorauthentication);
		}
		{
			String theKey;
			theKey = this.getKey();
			strategy.appendField(locator, this, "key", buffer, theKey);
		}
		{
			String theSecret;
			theSecret = this.getSecret();
			strategy.appendField(locator, this, "secret", buffer, theSecret);
		}
		{
			Integer theMode;
			theMode = this.getMode();
			strategy.appendField(locator, this, "mode", buffer, theMode);
		}
		{
			Boolean theWritten;
			theWritten = this.isWritten();
			strategy.appendField(locator, this, "written", buffer, theWritten);
		}
		{
			Boolean theOnline;
			theOnline = this.isOnline();
			strategy.appendField(locator, this, "online", buffer, theOnline);
		}
		{
			String thePath;
			thePath = this.getPath();
			strategy.appendField(locator, this, "path", buffer, thePath);
		}
		{
			Boolean theRemoveEnabled;
			theRemoveEnabled = this.isRemoveEnabled();
			strategy.appendField(locator, this, "removeEnabled", buffer, theRemoveEnabled);
		}
		{
			String theBackuppath;
			theBackuppath = this.getBackuppath();
			strategy.appendField(locator, this, "backuppath", buffer, theBackuppath);
		}
		{
			Boolean theBackupenabled;
			theBackupenabled = this.isBackupenabled();
			strategy.appendField(locator, this, "backupenabled", buffer, theBackupenabled);
		}
		{
			String theBackupProtocolVersion;
			theBackupProtocolVersion = this.getBackupProtocolVersion();
			strategy.appendField(locator, this, "backupProtocolVersion", buffer, theBackupProtocolVersion);
		}
		{
			String theBackupuser;
			theBackupuser = this.getBackupuser();
			strategy.appendField(locator, this, "backupuser", buffer, theBackupuser);
		}
		{
			String theBackuppass;
			theBackuppass = this.getBackuppass();
			strategy.appendField(locator, this, "backuppass", buffer, theBackuppass);
		}
		{
			String theBackupDomain;
			theBackupDomain = this.getBackupDomain();
			strategy.appendField(locator, this, "backupDomain", buffer, theBackupDomain);
		}
		{
			Integer theBackupPort;
			theBackupPort = this.getBackupPort();
			strategy.appendField(locator, this, "backupPort", buffer, theBackupPort);
		}
		{
			String theExtension;
			theExtension = this.getExtension();
			strategy.appendField(locator, this, "extension", buffer, theExtension);
		}
		{
			String theFilename;
			theFilename = this.getFilename();
			strategy.appendField(locator, this, "filename", buffer, theFilename);
		}
		{
			String theWriteProtocolVersion;
			theWriteProtocolVersion = this.getWriteProtocolVersion();
			strategy.appendField(locator, this, "writeProtocolVersion", buffer, theWriteProtocolVersion);
		}
		{
			String theWritePath;
			theWritePath = this.getWritePath();
			strategy.appendField(locator, this, "writePath", buffer, theWritePath);
		}
		{
			String theWriteUser;
			theWriteUser = this.getWriteUser();
			strategy.appendField(locator, this, "writeUser", buffer, theWriteUser);
		}
		{
			String theWritePass;
			theWritePass = this.getWritePass();
			strategy.appendField(locator, this, "writePass", buffer, theWritePass);
		}
		{
			String theWriteDomain;
			theWriteDomain = this.getWriteDomain();
			strategy.appendField(locator, this, "writeDomain", buffer, theWriteDomain);
		}
		{
			Integer theWritePort;
			theWritePort = this.getWritePort();
			strategy.appendField(locator, this, "writePort", buffer, theWritePort);
		}
		{
			String theWriteExtension;
			theWriteExtension = this.getWriteExtension();
			strategy.appendField(locator, this, "writeExtension", buffer, theWriteExtension);
		}
		{
			String theWriteTemplate;
			theWriteTemplate = this.getWriteTemplate();
			strategy.appendField(locator, this, "writeTemplate", buffer, theWriteTemplate);
		}
		{
			Boolean theReadEnabled;
			theReadEnabled = this.isReadEnabled();
			strategy.appendField(locator, this, "readEnabled", buffer, theReadEnabled);
		}
		{
			Boolean theRememberLastRawRead;
			theRememberLastRawRead = this.isRememberLastRawRead();
			strategy.appendField(locator, this, "rememberLastRawRead", buffer, theRememberLastRawRead);
		}
		{
			Integer theReadPort;
			theReadPort = this.getReadPort();
			strategy.appendField(locator, this, "readPort", buffer, theReadPort);
		}
		{
			String theFilePollerConfigSerialized;
			theFilePollerConfigSerialized = this.getFilePollerConfigSerialized();
			strategy.appendField(locator, this, "filePollerConfigSerialized", buffer, theFilePollerConfigSerialized);
		}
		// Returns the caller's buffer, letting append add the end marker after the fields.
		return buffer;
	}

}
