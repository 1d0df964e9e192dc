package com.dranomex.weblogger.xml;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

/**
 * <p>Classe di utilita' per il reperimento dai percorsi del classloader dei files XSD da utilizzare
 * per la validazione. Inoltre, al singolo file XSD possono essere associate <strong>piu'</strong>
 * classi JAXB che lo definiscono.</p>
 */
public abstract class XsdFiles
{
	/* Files XSD */
	public static final String XMOD_XSD_FILE = "/META-INF/schemas/xmod-4.0.0.xsd";
	/**
	 * These paths are classpath resources, which WebLoggerXMLUtils loads with getResourceAsStream.
	 */
	public static final String XCFG_XSD_FILE = "/META-INF/schemas/xcfg-4.0.0.xsd";
	public static final String XVAR_XSD_FILE = "/META-INF/schemas/xvar-4.0.0.xsd";
	/**
	 * This one file is mapped to three JAXB classes, including xmod.Alarm.
	 */
	public static final String COMMONS_XSD_FILE = "/META-INF/schemas/commons-4.0.0.xsd";
	public static final String XVVAR_XSD_FILE = "/META-INF/schemas/xvvar-4.0.0.xsd";
	public static final String XLOG_XSD_FILE = "/META-INF/schemas/xlog-4.0.0.xsd";
	public static final String XNTF_XSD_FILE = "/META-INF/schemas/xntf-4.0.0.xsd";
	public static final String XML_DSIG_XSD_FILE = "/META-INF/schemas/xmldsig-core-schema.xsd";
	public static final String XML_ENC_XSD_FILE = "/META-INF/schemas/xenc-schema.xsd";
	public static final String BACKUP_CATALOG_XSD_FILE = "/META-INF/schemas/backup-catalog-4.0.0.xsd";
	public static final String MODBUS_GW_XSD_FILE = "/META-INF/schemas/modbus-gw-4.0.0.xsd";
	/**
	 * A new schema constant must also be added to ALL_XSD to take part in validation, and to
	 * jaxbClassMap to have JAXB classes. ALL_XSD lists the files in loading order, starting with
	 * commons.
	 */
	public static final String AUTHORIZATIONS_XSD_FILE = "/META-INF/schemas/authorizations-4.0.0.xsd";
	
	/* Array dei files da utilizzare per la validazione, nell'ordine in cui vengono caricati */
	public static final String[] ALL_XSD = new String[] {
			COMMONS_XSD_FILE,
			XML_DSIG_XSD_FILE,
			XML_ENC_XSD_FILE,
			XVAR_XSD_FILE,
			XVVAR_XSD_FILE,
			XMOD_XSD_FILE,
			XCFG_XSD_FILE,
			XLOG_XSD_FILE,
			XNTF_XSD_FILE,
			BACKUP_CATALOG_XSD_FILE,
			MODBUS_GW_XSD_FILE,
			AUTHORIZATIONS_XSD_FILE
	};
	
	/**
	 * Classi JAXB associate a ciascun file XSD
	 */
	private static Multimap<String, Class<?>> jaxbClassMap = new ImmutableSetMultimap
			.Builder<String, Class<?>>()
			.put(XMOD_XSD_FILE, com.dranomex.weblogger.schema.xmod.Device.class)
			.put(XCFG_XSD_FILE, com.dranomex.weblogger.schema.xcfg.Settings.class)
			.put(XVAR_XSD_FILE, com.dranomex.weblogger.schema.xvar.ItemList.class)
			.putAll(COMMONS_XSD_FILE,
					com.dranomex.weblogger.schema.commons.DbLogging.class,
					com.dranomex.weblogger.schema.xmod.Alarm.class,
					com.dranomex.weblogger.schema.commons.ReturnDataType.class)
			.put(XVVAR_XSD_FILE, com.dranomex.weblogger.schema.xvvar.Xvvars.class)
			.put(XLOG_XSD_FILE, com.dranomex.weblogger.schema.xlog.LoggingGroups.class)
			.put(XNTF_XSD_FILE, com.dranomex.weblogger.schema.xntf.Notifications.class)
			.put(XML_DSIG_XSD_FILE, org.w3._2000._09.xmldsig_.SignatureType.class)
			.put(XML_ENC_XSD_FILE, org.w3._2001._04.xmlenc_.ReferenceList.class)
			.put(BACKUP_CATALOG_XSD_FILE, com.dranomex.weblogger.schema.synccatalog.Catalog.class)
			.put(MODBUS_GW_XSD_FILE, com.dranomex.weblogger.schema.modbusgw.ModbusGwMapping.class)
			.put(AUTHORIZATIONS_XSD_FILE, com.dranomex.weblogger.schema.authorizations.AuthorizationList.class)
			.build();
	
	
	/**
	 * Ritorna le classi JAXB associate allo schema indicato.
	 * @param schemaFile nome del file XSD
	 * @return vettore di classi JAXB associate allo schema in input
	 */
	@SuppressWarnings("unchecked")
	public static Collection<Class<?>> getJaxbClasses(String schemaFile){
		// The key must match a constant string exactly. An unknown name yields an empty
		// collection, never null, and the set semantics drop duplicate classes.
		return jaxbClassMap.get(schemaFile);
	}
}
