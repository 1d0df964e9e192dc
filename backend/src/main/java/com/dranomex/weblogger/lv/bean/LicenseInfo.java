package com.dranomex.weblogger.lv.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Oggetto contenente le informazioni prese dal file di licenza
 */
public class LicenseInfo implements Serializable {


    /**
     * Keep this value fixed so that serialized instances stay readable across compatible changes
     * to the class. Changing it makes earlier serialized objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -2585846690489799260L;

    /**
     * Assigned once in the constructor and never changed. The parser fills it with the license
     * hardware ID, and null is accepted without a check.
     */
    private final String machineId;

    /**
     * Date is mutable and is stored and returned by reference. Changing the object obtained from
     * the getter changes the expiration held here.
     */
    private Date expirationDate;

    /**
     * Primitive flags default to false, so a flag that is never set reads as disabled.
     */
    private boolean opcuaGW;
    private boolean modbusGW;
    private boolean modbusWrite;
    private boolean lockedCatalog;
    private boolean restAPI;
    /**
     * The flags are independent of each other: nothing in this class makes restAPIWrite require
     * restAPI, or modbusWrite require modbusGW.
     */
    private boolean restAPIWrite;
    private boolean energyPack;
    private boolean machinePack;
    private boolean yammer;
    private boolean navyPack;
    /**
     * These three flags, together with splunkServicesCount, tenant and productcode, are not filled
     * by LicensePropertyParser. They keep false or null unless their setters are called.
     */
    private boolean sqlserver;
    private boolean mysql;
    private boolean wall4IoT;

    /**
     * Integer limits are nullable: null means the license carried no such feature, which is not
     * the same as an explicit 0. Unboxing one into an int without a null check throws
     * NullPointerException.
     */
    private Integer logDaysCount;
    private Integer maxMonthlyMessages;

    private Integer synopticCount;
    private Integer comPortCount;
    private Integer deviceCount;
    private Integer variableCount;
    private Integer alarmCount;
    private Integer mqttBrokersCount;
    private Integer awsServicesCount;
    private Integer iothubsCount;
    private Integer dropboxServicesCount;
    private Integer onedriveServicesCount;
    private Integer sqlServicesCount;
    private Integer bridgesCount;
    private Integer thingworxCount;
    private Integer vodafoneInventCount;
    private Integer cumulocityCount;
    private Integer iotcentralCount;
    private Integer teamviewerCount;
    private Integer zendeskServicesCount;
    private Integer urbanaIoTServicesCount;
    private Integer mongodbServicesCount;
    private Integer honoServicesCount;
    private Integer honoleoServicesCount;
    private Integer splunkServicesCount;
    /**
     * Only set through their setters. Nothing in this class gives them a default other than null.
     */
    private String tenant;
    private String productcode;

    /**
     * Serializing this object also serializes this map, so it must hold a Serializable
     * implementation. The HashMap made in the constructor is one, but a map passed to the setter
     * may not be, and serialization then fails with NotSerializableException.
     */
    private Map<String, String> licenseItems;

    /**
     * Costruttore per istanziare un oggetto vuoto con l'ID del dispositivo.
     *
     * @param machineId ID del dispositivo per cui verrà utilizzata la licenza
     */
    public LicenseInfo(String machineId) {
        this.machineId = machineId;
        // Starts as an empty map, so getLicenseItems returns an empty map rather than null until
        // the setter is called.
        this.licenseItems = new HashMap<>();
    }

    /**
     * ID del dispositivo su cui viene installata la licenza
     *
     * @return ID del dispositivo su cui viene installata la licenza
     */
    public String getMachineId() {
        return machineId;
    }

    /**
     * Restituisce la data di scadenza della licenza
     *
     * @return data di scadenza della licenza
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Imposta la data di scadenza della licenza
     *
     * @param expirationDate data di scadenza della licenza
     */
    public void setExpirationDate(Date expirationDate) {
        // No check is made, so null is stored as given and returned by the getter.
        this.expirationDate = expirationDate;
    }

    /**
     * Restituisce <code>true</code> se il software è abilitato ad utilizzare
     * il gateway verso dispositivi Modbus.
     *
     * @return <code>true</code> se il software è abilitato ad utilizzare
     * il gateway verso dispositivi Modbus, <code>false</code> altrimenti.
     */
    public boolean isModbusGW() {
        return modbusGW;
    }

    /**
     * Imposta la validità del gateway verso dispositivi Modbus
     *
     * @param modbusGW gateway verso dispositivi Modbus
     */
    public void setModbusGW(boolean modbusGW) {
        this.modbusGW = modbusGW;
    }

    /**
     * Restituisce <code>true</code> se il software è abilitato ad utilizzare
     * il gateway verso dispositivi OPCUA.
     *
     * @return <code>true</code> se il software è abilitato ad utilizzare
     * il gateway verso dispositivi OPCUA, <code>false</code> altrimenti.
     */
    public boolean isOpcuaGW() {
        return opcuaGW;
    }

    /**
     * Imposta la validità del gateway verso dispositivi OPCUA
     *
     * @param opcuaGW gateway verso dispositivi OPCUA
     */
    public void setOpcuaGW(boolean opcuaGW) {
        this.opcuaGW = opcuaGW;
    }

    /**
     * Restituisce <code>true</code> se il software è abilitato ad utilizzare
     * funzionalità di scrittura verso dispositivi Modbus.
     *
     * @return <code>true</code> se il software è abilitato ad utilizzare
     * funzionalità di scrittura verso dispositivi Modbus.
     */
    public boolean isModbusWrite() {
        return modbusWrite;
    }

    /**
     * Imposta la validità delle funzionalità di scrittura verso dispositivi Modbus
     *
     * @param modbusWrite funzionalità di scrittura verso dispositivi Modbus
     */
    public void setModbusWrite(boolean modbusWrite) {
        this.modbusWrite = modbusWrite;
    }

    /**
     * Restituisce <code>true</code> se il software è abilitato a poter modificare i dispositivi
     * e le variabili creati tramite le funzioni di auto-cataloga
     *
     * @return <code>true</code> se il software è abilitato a poter modificare i dispositivi
     * e le variabili creati tramite le funzioni di auto-cataloga
     */
    public boolean isLockedCatalog() {
        return lockedCatalog;
    }

    /**
     * Imposta la validità delle funzionalità utilizzate per la modifica del catalogo dei dispositivi e variabili
     *
     * @param lockedCatalog modifica al catalogo motore
     */
    public void setLockedCatalog(boolean lockedCatalog) {
        this.lockedCatalog = lockedCatalog;
    }

    /**
     * Restituisce <code>true</code> se il software è abilitato ad utilizzare
     * l'API di comunicazione via REST.
     *
     * @return <code>true</code> se il software è abilitato ad utilizzare
     * l'API di comunicazione via REST.
     */
    public boolean isRestAPI() {
        return restAPI;
    }

    /**
     * Imposta la validità dell'API di comunicazione via REST.
     *
     * @param restAPI API di comunicazione via REST
     */
    public void setRestAPI(boolean restAPI) {
        this.restAPI = restAPI;
    }

    /**
     * Restituisce <code>true</code> se il software è abilitato ad utilizzare le funzioni di scrittura tramite la
     * API di comunicazione via REST.
     *
     * @return <code>true</code> se il software è abilitato ad utilizzare le funzioni di scrittura tramite la
     * API di comunicazione via REST.
     */
    public boolean isRestAPIWrite() {
        return restAPIWrite;
    }

    /**
     * Imposta la validità delle funzioni di scrittura sull'API di comunicazione via REST.
     *
     * @param restAPIWrite funzioni di scrittura sull'API di comunicazione via REST.
     */
    public void setRestAPIWrite(boolean restAPIWrite) {
        this.restAPIWrite = restAPIWrite;
    }

    /**
     * Restituisce il numero di giorni di dati di log che è possibile salvare nel database.
     *
     * @return Numero di giorni di dati di log che è possibile salvare nel database.
     */
    public Integer getLogDaysCount() {
        // Null when the license carries no log-days feature.
        return logDaysCount;
    }

    /**
     * Imposta il numero di giorni di dati di log che è possibile salvare nel database.
     *
     * @param logDaysCount Numero di giorni di dati di log max
     */
    public void setLogDaysCount(Integer logDaysCount) {
        this.logDaysCount = logDaysCount;
    }

    /**
     * Restituisce il numero di sinottici permessi dalla licenza
     *
     * @return numero di sinottici permessi dalla licenza
     */
    public Integer getSynopticCount() {
        return synopticCount;
    }

    /**
     * Imposta il numero di sinottici permessi dalla licenza
     *
     * @param synopticCount numero di sinottici permessi dalla licenza
     */
    public void setSynopticCount(Integer synopticCount) {
        this.synopticCount = synopticCount;
    }

    /**
     * Restituisce il numero di porte seriali assegnabili
     *
     * @return numero di porte seriali assegnabili
     */
    public Integer getComPortCount() {
        return comPortCount;
    }

    /**
     * Imposta il numero di porte seriali assegnabili
     *
     * @param comPortCount numero di porte seriali assegnabili
     */
    public void setComPortCount(Integer comPortCount) {
        this.comPortCount = comPortCount;
    }

    /**
     * Restituisce il numero di dispositivi assegnabili
     *
     * @return numero di dispositivi assegnabili
     */
    public Integer getDeviceCount() {
        return deviceCount;
    }

    /**
     * Imposta il numero di dispositivi assegnabili
     *
     * @param deviceCount numero di dispositivi assegnabili
     */
    public void setDeviceCount(Integer deviceCount) {
        this.deviceCount = deviceCount;
    }

    /**
     * Restituisce il numero di variabili assegnabili
     *
     * @return numero di variabili assegnabili
     */
    public Integer getVariableCount() {
        return variableCount;
    }

    /**
     * Imposta il numero di variabili assegnabili
     *
     * @param variableCount numero di variabili assegnabili
     */
    public void setVariableCount(Integer variableCount) {
        this.variableCount = variableCount;
    }

    /**
     * Restituisce il numero di allarmi assegnabili
     *
     * @return numero di allarmi assegnabili
     */
    public Integer getAlarmCount() {
        return alarmCount;
    }

    /**
     * Imposta il numero di allarmi assegnabili
     *
     * @param alarmCount numero di allarmi assegnabili
     */
    public void setAlarmCount(Integer alarmCount) {
        this.alarmCount = alarmCount;
    }

    /**
     * @return the energyPack
     */
    public boolean isEnergyPack() {
        return energyPack;
    }

    /**
     * @param energyPack the energyPack to set
     */
    public void setEnergyPack(boolean energyPack) {
        this.energyPack = energyPack;
    }

    /**
     * @return the machinePack
     */
    public boolean isMachinePack() {
        return machinePack;
    }

    /**
     * @param machinePack the machinePack to set
     */
    public void setMachinePack(boolean machinePack) {
        this.machinePack = machinePack;
    }

    public boolean isYammer() {
        return yammer;
    }

    public void setYammer(boolean yammer) {
        this.yammer = yammer;
    }

    /**
     * @return the navyPack
     */
    public boolean isNavyPack() {
        return navyPack;
    }

    /**
     * @param navyPack the navyPack to set
     */
    public void setNavyPack(boolean navyPack) {
        this.navyPack = navyPack;
    }

    /**
     * @return the mqttBrokersCount
     */
    public Integer getMqttBrokersCount() {
        return mqttBrokersCount;
    }

    /**
     * @param mqttBrokersCount the mqttBrokersCount to set
     */
    public void setMqttBrokersCount(Integer mqttBrokersCount) {
        this.mqttBrokersCount = mqttBrokersCount;
    }

    /**
     * @return the awsServicesCount
     */
    public Integer getAwsServicesCount() {
        return awsServicesCount;
    }

    /**
     * @param awsServicesCount the awsServicesCount to set
     */
    public void setAwsServicesCount(Integer awsServicesCount) {
        this.awsServicesCount = awsServicesCount;
    }

    /**
     * @return the iothubsCount
     */
    public Integer getIothubsCount() {
        return iothubsCount;
    }

    /**
     * @param iothubsCount the iothubsCount to set
     */
    public void setIothubsCount(Integer iothubsCount) {
        this.iothubsCount = iothubsCount;
    }

    public Integer getDropboxServicesCount() {
        return dropboxServicesCount;
    }

    public void setDropboxServicesCount(Integer dropboxServicesCount) {
        this.dropboxServicesCount = dropboxServicesCount;
    }

    public Integer getOnedriveServicesCount() {
        return onedriveServicesCount;
    }

    public void setOnedriveServicesCount(Integer onedriveServicesCount) {
        this.onedriveServicesCount = onedriveServicesCount;
    }

    /**
     * @return the sqlServicesCount
     */
    public Integer getSqlServicesCount() {
        return sqlServicesCount;
    }

    /**
     * @param sqlServicesCount the sqlServicesCount to set
     */
    public void setSqlServicesCount(Integer sqlServicesCount) {
        this.sqlServicesCount = sqlServicesCount;
    }

    public Integer getMongodbServicesCount() {
        return mongodbServicesCount;
    }

    public void setMongodbServicesCount(Integer mongodbServicesCount) {
        this.mongodbServicesCount = mongodbServicesCount;
    }

    /**
     * @return the sqlserver
     */
    public boolean isSqlserver() {
        return sqlserver;
    }

    /**
     * @param sqlserver the sqlserver to set
     */
    public void setSqlserver(boolean sqlserver) {
        this.sqlserver = sqlserver;
    }

    /**
     * @return the mysql
     */
    public boolean isMysql() {
        return mysql;
    }

    /**
     * @param mysql the mysql to set
     */
    public void setMysql(boolean mysql) {
        this.mysql = mysql;
    }

    /**
     * @return the wall4iot
     */
    public boolean isWall4IoT() {
        return wall4IoT;
    }

    /**
     * @param wall4iot the wall4iot to set
     */
    public void setWall4IoT(boolean wall4iot) {
        this.wall4IoT = wall4iot;
    }

    /**
     * @return the bridgesCount
     */
    public Integer getBridgesCount() {
        return bridgesCount;
    }

    /**
     * @param bridgesCount the bridgesCount to set
     */
    public void setBridgesCount(Integer bridgesCount) {
        this.bridgesCount = bridgesCount;
    }

    /**
     * @return the licenseItems
     */
    public Map<String, String> getLicenseItems() {
        // Returns the live map, not a copy. Changes made through it by a caller are seen by this
        // object and by toString.
        return licenseItems;
    }

    /**
     * @param licenseItems the licenseItems to set
     */
    public void setLicenseItems(Map<String, String> licenseItems) {
        // Stores the given reference instead of copying it. Passing null makes getLicenseItems
        // return null from then on, replacing the empty map set by the constructor.
        this.licenseItems = licenseItems;
    }

    /**
     * @return the thingworxCount
     */
    public Integer getThingworxCount() {
        return thingworxCount;
    }

    /**
     * @param thingworxCount the thingworxCount to set
     */
    public void setThingworxCount(Integer thingworxCount) {
        this.thingworxCount = thingworxCount;
    }

    /**
     * @return the vodafoneInventCount
     */
    public Integer getVodafoneInventCount() {
        return vodafoneInventCount;
    }

    /**
     * @param vodafoneInventCount the vodafoneInventCount to set
     */
    public void setVodafoneInventCount(Integer vodafoneInventCount) {
        this.vodafoneInventCount = vodafoneInventCount;
    }

    public Integer getCumulocityCount() {
        return cumulocityCount;
    }

    public Integer getIotcentralCount() {
        return iotcentralCount;
    }

    public void setCumulocityCount(Integer cumulocityCount) {
        this.cumulocityCount = cumulocityCount;
    }

    public void setIotcentralCount(Integer iotcentralCount) {
        this.iotcentralCount = iotcentralCount;
    }

    public Integer getTeamviewerCount() {
        return teamviewerCount;
    }

    public void setTeamviewerCount(Integer teamviewerCount) {
        this.teamviewerCount = teamviewerCount;
    }

    public Integer getZendeskServicesCount() {
        return zendeskServicesCount;
    }

    public void setZendeskServicesCount(Integer zendeskServicesCount) {
        this.zendeskServicesCount = zendeskServicesCount;
    }

    public Integer getUrbanaIoTServicesCount() {
        return urbanaIoTServicesCount;
    }

    public void setUrbanaIoTServicesCount(Integer urbanaIoTServicesCount) {
        this.urbanaIoTServicesCount = urbanaIoTServicesCount;
    }

    public Integer getHonoServicesCount() {
        return honoServicesCount;
    }

    public void setHonoServicesCount(Integer honoServicesCount) {
        this.honoServicesCount = honoServicesCount;
    }

    public Integer getHonoleoServicesCount() {
        return honoleoServicesCount;
    }

    public void setHonoleoServicesCount(Integer honoleoServicesCount) {
        this.honoleoServicesCount = honoleoServicesCount;
    }
    
    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getProductcode() {
        return productcode;
    }
    
    public void setProductcode(String productcode) {
        this.productcode = productcode;
    }

    /**
     * Null when the license has no SUBSCRIPTION_LICENSE_THRESHOLD feature.
     */
    public Integer getMaxMonthlyMessages() {
        return maxMonthlyMessages;
    }
    
    public void setMaxMonthlyMessages(Integer maxMonthlyMessages) {
        this.maxMonthlyMessages = maxMonthlyMessages;
    }

    public Integer getSplunkServicesCount() {
        return splunkServicesCount;
    }

    public void setSplunkServicesCount(Integer splunkServicesCount) {
        this.splunkServicesCount = splunkServicesCount;
    }

    @Override
    public String toString() {
        // Lists every field, including the whole licenseItems map and the machine ID. A field
        // added to the class must be added here too to appear in this text. Null limits print as
        // "null".
        return "LicenseInfo [machineId=" + machineId + ", expirationDate=" + expirationDate + ", opcuaGW=" + opcuaGW
                + ", modbusGW=" + modbusGW + ", modbusWrite=" + modbusWrite + ", lockedCatalog=" + lockedCatalog
                + ", restAPI=" + restAPI + ", restAPIWrite=" + restAPIWrite + ", energyPack=" + energyPack
                + ", machinePack=" + machinePack + ", navyPack=" + navyPack + ", sqlserver=" + sqlserver + ", mysql="
                + mysql + ", wall4IoT=" + wall4IoT + ", logDaysCount=" + logDaysCount + ", maxMonthlyMessages="
                + maxMonthlyMessages + ", synopticCount=" + synopticCount + ", comPortCount=" + comPortCount
                + ", deviceCount=" + deviceCount + ", variableCount=" + variableCount + ", alarmCount=" + alarmCount
                + ", mqttBrokersCount=" + mqttBrokersCount + ", awsServicesCount=" + awsServicesCount
                + ", iothubsCount=" + iothubsCount + ", dropboxServicesCount=" + dropboxServicesCount
                + ", onedriveServicesCount=" + onedriveServicesCount + ", sqlServicesCount=" + sqlServicesCount
                + ", bridgesCount=" + bridgesCount + ", thingworxCount=" + thingworxCount + ", vodafoneInventCount="
                + vodafoneInventCount + ", cumulocityCount=" + cumulocityCount + ", iotcentralCount=" + iotcentralCount
                + ", teamviewerCount=" + teamviewerCount + ", zendeskServicesCount=" + zendeskServicesCount
                + ", mongodbServicesCount=" + mongodbServicesCount + ", honoServicesCount=" + honoServicesCount
                + ", honoleoServicesCount=" + honoleoServicesCount + ", splunkServicesCount=" + splunkServicesCount
                + ", tenant=" + tenant + ", productcode=" + productcode + ", licenseItems=" + licenseItems + "]";
    }
    
    

}
