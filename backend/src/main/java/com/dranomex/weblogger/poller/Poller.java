/*
 * Runs one write-and-update pass for the devices attached to a single port. run polls each device
 * in turn and then, whatever the poll's outcome, calls the doXxxWrite method that matches that
 * device's protocol, merges the rows it returns into the poll result and finishes with
 * doFinalUpdate. Every doXxxWrite method loops over all devices held by this Poller, draining a
 * protocol-specific queue fetched from WebLoggerRegistry and resolving device settings through
 * XcfgService and variable definitions through XmodService. Some writers return re-read rows that
 * replace polled values by variable id in mergeData; others store results straight into the shared
 * DataBuffer under ids of the form G_<deviceId>_<variableId>. Sockets, clients and connection
 * handlers are kept in WebLoggerRegistry or DevicesHandlerRegistry between passes, keyed by device
 * id, and variableIsInRange gates most writes on the variable's write flag and numeric bounds.
 */
package com.dranomex.weblogger.poller;

import Automation.BDaq.ByteByRef;
import Automation.BDaq.DeviceInformation;
import Automation.BDaq.ErrorCode;
import Automation.BDaq.InstantAoCtrl;
import Automation.BDaq.InstantDoCtrl;
import HslCommunication.Core.Types.OperateResult;
import HslCommunication.Core.Types.OperateResultExOne;
import HslCommunication.Profinet.Omron.OmronFinsNet;
import HslCommunication.Profinet.Omron.OmronFinsUdp;
import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbFile;
import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.alarm.xvar.AlarmManager;
import com.dranomex.weblogger.config.ShareFolderConnection;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.event.EventManager;
import com.dranomex.weblogger.machineconnectorregistry.DevicesHandlerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.acousticinsight.schema.xmod.AcousticinsightVariable;
import com.dranomex.weblogger.protocol.ceia.protocolcontroller.NetClient;
import com.dranomex.weblogger.protocol.ceia.schema.xmod.CeiaVariable;
import com.dranomex.weblogger.protocol.cigiemme.protocolcontroller.CigiemmeSocketRequestor;
import com.dranomex.weblogger.protocol.cigiemme.schema.xmod.CigiemmeVariable;
import com.dranomex.weblogger.protocol.cli.protocolcontroller.CliUtility;
import com.dranomex.weblogger.protocol.cli.schema.xmod.CliVariable;
import com.dranomex.weblogger.protocol.codenet.protocolcontroller.CodenetUtility;
import com.dranomex.weblogger.protocol.codenet.schema.xmod.CodenetVariable;
import com.dranomex.weblogger.protocol.comau.schema.xmod.ComauVariable;
import com.dranomex.weblogger.protocol.daqnavi.schema.xmod.DaqnaviVariable;
import com.dranomex.weblogger.protocol.db.schema.xmod.DbVariable;
import com.dranomex.weblogger.protocol.ethernetip.schema.xmod.EthernetipVariable;
import com.dranomex.weblogger.protocol.euromap63.protocolcontroller.EuromapRequestManager;
import com.dranomex.weblogger.protocol.euromap63.schema.xmod.Euromap63Variable;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPartManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucRequests;
import com.dranomex.weblogger.protocol.fanuc.schema.xmod.FanucVariable;
import com.dranomex.weblogger.protocol.file.protocolcontroller.PollerFileConfig;
import com.dranomex.weblogger.protocol.file.schema.xmod.FileVariable;
import com.dranomex.weblogger.protocol.fins.protocolcontroller.FinsProtocolController;
import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsVariable;
import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasRequests;
import com.dranomex.weblogger.protocol.focas.schema.xmod.FocasVariable;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainRequests;
import com.dranomex.weblogger.protocol.heidenhain.schema.xmod.HeidenhainVariable;
import com.dranomex.weblogger.protocol.idecon.schema.xmod.IdeconVariable;
import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5Requests;
import com.dranomex.weblogger.protocol.irc5.schema.xmod.Irc5Variable;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacDeviceManager;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacOpcNode;
import com.dranomex.weblogger.protocol.isac.schema.xmod.IsacVariable;
import com.dranomex.weblogger.protocol.lasit.schema.xmod.LasitVariable;
import com.dranomex.weblogger.protocol.magazzino.schema.xmod.MagazzinoVariable;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasRequests;
import com.dranomex.weblogger.protocol.meldas.schema.xmod.MeldasVariable;
import com.dranomex.weblogger.protocol.melsec.protocolcontroller.MelsecConnector;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecVariable;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncMessageManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.schema.xmod.MitsubishidncVariable;
import com.dranomex.weblogger.protocol.modbus.protocolcontroller.ModbusMasterFactory;
import com.dranomex.weblogger.protocol.modbus.requestcreator.ModbusRequestCreator;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.protocol.modbus.xmod.NotWritableException;
import com.dranomex.weblogger.protocol.mqtt.protocolcontroller.MqttService;
import com.dranomex.weblogger.protocol.mqtt.schema.xmod.MqttVariable;
import com.dranomex.weblogger.protocol.nemesis.protocolcontroller.NemesisProtocolController;
import com.dranomex.weblogger.protocol.nemesis.schema.xmod.NemesisVariable;
import com.dranomex.weblogger.protocol.newdb.schema.xmod.NewdbVariable;
import com.dranomex.weblogger.protocol.ngc.schema.xmod.NgcVariable;
import com.dranomex.weblogger.protocol.nidaqmx.protocolcontroller.NidaqmxRequests;
import com.dranomex.weblogger.protocol.nidaqmx.schema.xmod.NidaqmxVariable;
import com.dranomex.weblogger.protocol.nissei.schema.xmod.NisseiVariable;
import com.dranomex.weblogger.protocol.okuma.protocolcontroller.OkumaReq;
import com.dranomex.weblogger.protocol.okuma.schema.xmod.OkumaVariable;
import com.dranomex.weblogger.protocol.opc.milo.MiloManager;
import com.dranomex.weblogger.protocol.opc.milo.ReadWriteCustomDataTypeNode;
import com.dranomex.weblogger.protocol.opc.milo.types.CustomStructType;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcDeviceManager;
import com.dranomex.weblogger.protocol.opc.schema.xmod.OpcVariable;
import com.dranomex.weblogger.protocol.opcda.schema.xmod.OpcdaVariable;
import com.dranomex.weblogger.protocol.pvi.protocolcontroller.PviRequests;
import com.dranomex.weblogger.protocol.pvi.schema.xmod.PviVariable;
import com.dranomex.weblogger.protocol.remsoft.schema.xmod.RemsoftVariable;
import com.dranomex.weblogger.protocol.s7.bean.S7Request;
import com.dranomex.weblogger.protocol.s7.bean.S7Response;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.protocol.sermac.protocolcontroller.SermacUtility;
import com.dranomex.weblogger.protocol.sermac.schema.xmod.SermacVariable;
import com.dranomex.weblogger.protocol.siemens.schema.xmod.SiemensVariable;
import com.dranomex.weblogger.protocol.slm500.schema.xmod.Slm500Variable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.dranomex.weblogger.writer.AcousticinsightWriteQueue;
import com.dranomex.weblogger.writer.CeiaWriteQueue;
import com.dranomex.weblogger.writer.CigiemmeWriteQueue;
import com.dranomex.weblogger.writer.CliWriteQueue;
import com.dranomex.weblogger.writer.CodenetWriteQueue;
import com.dranomex.weblogger.writer.ComauWriteQueue;
import com.dranomex.weblogger.writer.DBWriteQueue;
import com.dranomex.weblogger.writer.DaqnaviWriteQueue;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.EthernetipWriteQueue;
import com.dranomex.weblogger.writer.Euromap63WriteQueue;
import com.dranomex.weblogger.writer.FanucWriteQueue;
import com.dranomex.weblogger.writer.FileWriteQueue;
import com.dranomex.weblogger.writer.FinsWriteQueue;
import com.dranomex.weblogger.writer.FocasWriteQueue;
import com.dranomex.weblogger.writer.HeidenhainWriteQueue;
import com.dranomex.weblogger.writer.IdeconWriteQueue;
import com.dranomex.weblogger.writer.Irc5WriteQueue;
import com.dranomex.weblogger.writer.IsacWriteQueue;
import com.dranomex.weblogger.writer.LasitWriteQueue;
import com.dranomex.weblogger.writer.MeldasWriteQueue;
import com.dranomex.weblogger.writer.MelsecWriteQueue;
import com.dranomex.weblogger.writer.MitsubishidncWriteQueue;
import com.dranomex.weblogger.writer.ModbusWriteQueue;
import com.dranomex.weblogger.writer.MqttWriteQueue;
import com.dranomex.weblogger.writer.NemesisWriteQueue;
import com.dranomex.weblogger.writer.NewDBWriteQueue;
import com.dranomex.weblogger.writer.NgcWriteQueue;
import com.dranomex.weblogger.writer.NidaqmxWriteQueue;
import com.dranomex.weblogger.writer.NisseiWriteQueue;
import com.dranomex.weblogger.writer.OkumaWriteQueue;
import com.dranomex.weblogger.writer.OpcWriteQueue;
import com.dranomex.weblogger.writer.OpcdaWriteQueue;
import com.dranomex.weblogger.writer.PviWriteQueue;
import com.dranomex.weblogger.writer.RemsoftWriteQueue;
import com.dranomex.weblogger.writer.S7WriteQueue;
import com.dranomex.weblogger.writer.SermacWriteQueue;
import com.dranomex.weblogger.writer.SiemensWriteQueue;
import com.dranomex.weblogger.writer.Slm500WriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.writer.VirtualVariableWriteQueue;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.mcmspa.jfmx.qt4.QVariant;
import com.mcmspa.jfmx.siemens.cnc.CapClient;
import com.mcmspa.jfmx.siemens.cnc.HMIClient;
import com.mcmspa.jfmx.siemens.cnc.PlCapClient;
import com.mcmspa.jfmx.siemens.cnc.PlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.SlCapClient;
import com.mcmspa.jfmx.siemens.cnc.SlHMIClient;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.exception.ModbusInitException;
import com.serotonin.modbus4j.exception.ModbusTransportException;
import etherip.EtherNetIP;
import etherip.types.CIPData;
import it.mce.jfmx.cnc.model.CNCTool;
import it.mce.jfmx.cnc.service.ToolService4J;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import moka7.S7Client;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.SFTPClient;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.types.OpcUaDefaultBinaryEncoding;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JICurrency;
import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIVariant;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.IdType;
import org.opcfoundation.ua.core.ReadResponse;
import org.openscada.opc.lib.common.ConnectionInformation;
import org.openscada.opc.lib.da.Group;
import org.openscada.opc.lib.da.ItemState;
import org.openscada.opc.lib.da.Server;
import org.openscada.opc.lib.da.SyncAccess;
import org.openscada.opc.lib.da.WriteRequest;
import org.openscada.opc.lib.list.ServerList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Thread whose run makes one pass over the device list and then returns. It has no loop of its
 * own, and a Java thread can be started only once, so each further pass needs a new Poller thread
 * or a direct call to run.
 */
public class Poller extends Thread implements Runnable {
	// Constants ----------------------------------------------------------------------------------
	private final static Logger logger = LoggerFactory.getLogger(Poller.class);
	/**
	 * Same text as the command value that doSermacWrite treats as record-only; that method
	 * compares against, and registers under, the literal string rather than this constant.
	 */
	private static final String PRT_CODICE = "PRT_CODICE";
	/**
	 * MDC key set to the current device's name for the poll and write phase, so log lines written
	 * meanwhile carry it; run removes it after doFinalUpdate.
	 */
	private static final String MDC_DEVICE_NAME = "deviceName";	
	/**
	 * Read timeout in milliseconds, passed to MitsubishidncMessageManager only when
	 * doMitsubishidncWrite has to create a new manager.
	 */
	private static final int MITSUBISHI_READ_TIMEOUT = 30000;
	// Instance data ------------------------------------------------------------------------------
	private final Port portSettings;
	/**
	 * Poll order and write order both follow this list's insertion order. getAllDevices hands out
	 * this list itself, so changes made by a caller are seen by the next run.
	 */
	private final List<Device> devices = new LinkedList<Device>();
	/**
	 * Fetched once at construction and reused by every doFinalUpdate call for the buffer updates.
	 */
	private final DataBufferUpdater dataBufferUpdater;
	/**
	 * Decrypts the stored passwords of database, MQTT, OPC, FTP, Samba and file-write settings
	 * before they are used to connect.
	 */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	// Ctors
	public Poller(Port portSettings) throws Exception {
		// The constructor only stores the port and looks up DataBufferUpdater; devices are added
		// afterwards through addDevice or addAllDevices.
		this.portSettings = portSettings;
		dataBufferUpdater = WebLoggerRegistry.get(DataBufferUpdater.class);
	}
	// Methods ------------------------------------------------------------------------------------
	public void addDevice(Device device) {
		// Appends at the end, so the device is polled after those already present.
		this.devices.add(device);
	}
	public void addAllDevices(List<Device> devices) {
		// Appends in the given list's order.
		this.devices.addAll(devices);
	}
	public List<Device> getAllDevices() {
		// Returns the internal list, not a copy.
		return this.devices;
	}	
	public Port getPortSettings() {
		// The port whose devices this Poller serves; several writers test it with instanceof
		// EthernetPort instead of looking at each device's own port.
		return this.portSettings;
	}	
	@Override
	public void run() {
		logger.debug("Polling dei Device sulla porta {}", portSettings.getPortId()); 
		// Each device is handled completely (poll, write phase, final update) before the next one
		// starts; an interrupt can end the pass between or inside devices.
		for (Device device : this.devices)
		{
			// Stays true unless poll returns normally. Any exception other than
			// InterruptedException is swallowed by the empty catch blocks below, leaving it true,
			// and doFinalUpdate then takes the error path for the device.
			boolean errorFlag = true;
			List<DeviceData> deviceData = null;
			try
			{
				// Set before poll so log lines from the poll and the write phase are tagged with
				// this device's name.
				MDC.put(MDC_DEVICE_NAME, device.getDeviceName());
				// The rows returned here are the pre-write values; mergeData later replaces rows
				// for variables that were written in this pass.
				deviceData = device.poll();
				errorFlag = false;
			} catch (InterruptedException e) {
				// The return inside this catch does not skip the finally block: Java runs finally
				// first, so queued writes and doFinalUpdate with errorFlag still true happen
				// before run actually returns.
				logger.debug("Richiesta interruzione scansione device");
				device.shutdownPoll();
				return;
			} catch (ProtocolInitException e) {
			} catch (IOException e) {
			} catch (Throwable e) {
			} finally { 
				// The write phase sits in finally so queued writes are flushed whether the poll
				// succeeded, failed or was interrupted.
				try {
					List<DeviceData> updatedData = Lists.newArrayList();
					XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
					XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
					// The protocol comes from the device's xmod definition, reached through the
					// xmod key stored in the xcfg configuration; the comparisons below ignore
					// case.
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					String protocol = xmodService.getDeviceProtocol(key);
					Integer portId = xcfgService.getDevice(device.getDeviceId()).getPortId();
					// A Loopback port is checked before the protocol, so every device on it goes
					// to doDummyWrite, which echoes queued values back as new readings without
					// contacting any hardware.
					if (xcfgService.getPort(portId) instanceof Loopback) {
						updatedData = doDummyWrite();
					} else if ("modbus".equalsIgnoreCase(protocol)) {
						updatedData = doModbusWrite();
					} else if ("ethernetip".equalsIgnoreCase(protocol)) {
						updatedData = doEthernetipWrite();
					} else if ("siemens".equalsIgnoreCase(protocol)) {
						updatedData = doSiemensWrite();
					} else if ("s7".equalsIgnoreCase(protocol)) {
						updatedData = doS7Write();
					} else if ("magazzino".equalsIgnoreCase(protocol)) {
						updatedData = doMagazzinoWrite();
					} else if ("fanuc".equalsIgnoreCase(protocol)) {
						updatedData = doFanucWrite();
					} else if ("heidenhain".equalsIgnoreCase(protocol)) {
						updatedData = doHeidenhainWrite();
					} else if ("euromap63".equalsIgnoreCase(protocol)) {
						updatedData = doEuromap63Write();
					} else if ("opc".equalsIgnoreCase(protocol)) {
						updatedData = doOpcWrite();
					} else if ("isac".equalsIgnoreCase(protocol)) {
						updatedData = doIsacWrite();
					} else if ("fins".equalsIgnoreCase(protocol)) {
						updatedData = doFinsWrite();
					} else if ("melsec".equalsIgnoreCase(protocol)) {
						updatedData = doMelsecWrite();
					} else if ("mitsubishidnc".equalsIgnoreCase(protocol)) {
						updatedData = doMitsubishidncWrite();
					} else if ("opcda".equalsIgnoreCase(protocol)) {
						updatedData = doOpcdaWrite();
					} else if ("daqnavi".equalsIgnoreCase(protocol)) {
						updatedData = doDaqnaviWrite();
					} else if ("acousticinsight".equalsIgnoreCase(protocol)) {
						updatedData = doAcousticinsightWrite();
					} else if ("ngc".equalsIgnoreCase(protocol)) {
						updatedData = doNgcWrite();
					} else if ("focas".equalsIgnoreCase(protocol)) {
						updatedData = doFocasWrite();
					} else if ("pvi".equalsIgnoreCase(protocol)) {
						updatedData = doPviWrite();
					} else if ("nemesis".equalsIgnoreCase(protocol)) {
						updatedData = doNemesisWrite();
					} else if ("mqtt".equalsIgnoreCase(protocol)) {
						updatedData = doMqttWrite();
					} else if ("codenet".equalsIgnoreCase(protocol)) {
						updatedData = doCodenetWrite();
					} else if ("db".equalsIgnoreCase(protocol)) {
						updatedData = doDBWrite();
					} else if ("comau".equalsIgnoreCase(protocol)) {
						updatedData = doComauWrite();
					} else if ("okuma".equalsIgnoreCase(protocol)) {
						updatedData = doOkumaWrite();
					} else if ("file".equalsIgnoreCase(protocol)) {
						updatedData = doFileWrite();
					} else if ("nissei".equalsIgnoreCase(protocol)) {
						updatedData = doNisseiWrite();
					} else if ("sermac".equalsIgnoreCase(protocol)) {
						updatedData = doSermacWrite();
					} else if ("cli".equalsIgnoreCase(protocol)) {
						updatedData = doCliWrite();
					} else if ("lasit".equalsIgnoreCase(protocol)) {
						updatedData = doLasitWrite();
					} else if ("slm500".equalsIgnoreCase(protocol)) {
						updatedData = doSlm500Write();
					} else if ("remsoft".equalsIgnoreCase(protocol)) {
						updatedData = doRemsoftWrite();
					} else if ("newdb".equalsIgnoreCase(protocol)) {
						updatedData = doNDBWrite();
					} else if ("ceia".equalsIgnoreCase(protocol)) {
						updatedData = doCeiaWrite();
					} else if ("idecon".equalsIgnoreCase(protocol)) {
						updatedData = doIdeconWrite();
					} else if ("irc5".equalsIgnoreCase(protocol)) {
						updatedData = doIrc5Write();
					} else if ("meldas".equalsIgnoreCase(protocol)) {
						updatedData = doMeldasWrite();
					} else if ("nidaqmx".equalsIgnoreCase(protocol)) {
						updatedData = doNidaqmxWrite();
					} else if ("cigiemme".equalsIgnoreCase(protocol)) {
						updatedData = doCigiemmeWrite();
					}
					// Runs after whichever protocol branch matched, and also when none did, so
					// virtual variables are applied on every port; the method stores values
					// straight into the DataBuffer and returns an empty list.
					updatedData.addAll(doVirtualVariableWrite());
					// Rows produced by the write phase replace poll rows with the same variable id
					// and the rest are appended, so a value re-read just after a write wins over
					// the value polled before it.
					mergeData(deviceData, updatedData);
				} catch (InterruptedException e) {
					// An interrupt during the write phase returns at once, so doFinalUpdate is not
					// called for this device and the MDC key is not removed.
					logger.debug("Richiesta interruzione scansione device");
					return;
				} catch (Throwable e) {
					// Any other failure while writing is only logged; the final update below still
					// runs with the poll's own errorFlag.
					logger.error("Errore imprevisto durante la scrittura dati sul device", e);
				}
				// Uses the poll's errorFlag only, so failures during writes never mark the device
				// offline.
				doFinalUpdate(errorFlag, device, deviceData);
				// Removed after the final update so alarm and buffer log lines are still tagged
				// with the device name.
				MDC.remove(MDC_DEVICE_NAME);
				// interrupted() here is the static Thread.interrupted(), which reads and clears
				// the current thread's interrupt status; checking it after each device stops the
				// pass before the next device starts.
				if (interrupted()) {
					logger.info("Richiesta interruzione scansione device");
					return;
				}
			}	
		}
	}
	/**
	 * Drains the Irc5 write queue for every device of this poller, writing each variable through
	 * Irc5Requests and re-reading it, so the returned row holds the device's value after the write
	 * rather than the requested one.
	 */
	private List<DeviceData> doIrc5Write() {
		Irc5WriteQueue writeQueue = WebLoggerRegistry.get(Irc5WriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices)
		{		
			// The first poll both tests for pending work and takes the first item; a device with
			// nothing queued is skipped before any configuration lookup.
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try
			{
				logger.debug("Esecuzione scritture Irc5 per il device {}", device.getDeviceId());	
				// Cerco il device nella configurazione
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				// Preparo le richieste Irc5
				Irc5Requests requests = new Irc5Requests(xcfgDevice);
				while (writeData != null)
				{
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					if (varToWrite instanceof Irc5Variable)
					{
						try {
							Irc5Variable var = (Irc5Variable) varToWrite;
							// When the connect request reports failure, the current item is added
							// back to this device's queue; the write and re-read below are still
							// attempted and any exception they throw is caught per item.
							if (!requests.isConnected()) {
								boolean connected = requests.sendConnectRequest();
								if (!connected) {
									writeQueue.add(xcfgDevice.getDeviceId(), writeData.getVariableId(), writeData.getVariableValue());
								}
							}
							// Scrivo al device
							Object toWrite = writeData.getVariableValue();
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							// The write only happens for writable variables, but the re-read below
							// runs in both cases, so a non-writable variable still yields a fresh
							// reading.
							if (var.isWrite()) {
								requests.makeWriteRequest(var, toWrite);
							}
							// Rileggo subito il valore
							logger.debug("Rilettura variabile appena scritta");
							Object retValue = null;
							// The re-read value becomes the row's value, so mergeData puts what
							// the device reports, not what was requested, into the poll result.
							retValue = requests.makeReadRequest(var);
							// Aggiungo i dati alla lista da aggiornare
							updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						}
						catch (Exception e) {
							// A failure on one item is logged and the loop goes on with the next
							// queued item of the same device.
							logger.error("Errore durante la scrittura dati sul device", e);
						}
					}
					else
					{
						// Variables of another protocol type are logged and dropped; they are not
						// put back on the queue.
						logger.error("La variabile {} del device {} non è Irc5 quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId()); 
					}
					// Taking the next item at the bottom of the loop ends the loop when the
					// device's queue is empty.
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				// Failures in configuration lookup or setup are logged and the next device is
				// tried; items still queued for this device stay for a later pass.
				logger.error("Errore nell'avvio della comunicazione Fanuc", e);
			}
		}
		return updatedData;
	}
	/**
	 * Publishes queued values as MQTT messages and mirrors each dequeued value into the
	 * DataBuffer; it never adds rows, so the returned list is empty and results reach consumers
	 * only through the buffer.
	 */
	private List<DeviceData> doMqttWrite() {
		MqttWriteQueue writeQueue = WebLoggerRegistry.get(MqttWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices)
		{
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try
			{
				// Cerco il device nella configurazione
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				MqttService mqttService = null;
				// The device's own port is looked up here, unlike the writers that test the
				// poller's portSettings.
				Port port = xcfgService.getPort(xcfgDevice.getPortId());
				if (port != null && port instanceof MqttPort) {
					MqttPort mqttPort = (MqttPort) port;
					// The QoS for publishing comes from the device configuration.
					mqttService = new MqttService(xcfgDevice.getConfig().getMqttQos());
					mqttService.init((mqttPort.getTcpAddress().contains("tcp://")) ? mqttPort.getTcpAddress() : "tcp://" + mqttPort.getTcpAddress() + ":" + mqttPort.getServicePort());
					if (!StringUtils.isEmpty(mqttPort.getUserName()) || !StringUtils.isEmpty(mqttPort.getPassword())) {
						MqttConnectOptions options = new MqttConnectOptions();
						options.setUserName(mqttPort.getUserName());
						String password = mqttPort.getPassword();
						options.setPassword((!StringUtils.isEmpty(password)) ? crypter.decrypt(password).toCharArray() : null);
					}
				}
				while (writeData != null)
				{
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					// variableIsInRange returns the write flag for non-numeric variables and also
					// checks minimum and maximum for numeric ones.
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof MqttVariable && variableIsInRange)
					{
						MqttVariable mqttVar = (MqttVariable)varToWrite;
						// Both a write command and a write topic are needed. The command is a
						// String.format pattern whose first %s receives the queued value, for
						// example {"sp":%s} with value 12 publishes {"sp":12}.
						if (!StringUtils.isEmpty(mqttVar.getWriteCommand()) && !StringUtils.isEmpty(mqttVar.getWriteTopicName())) {
							// Connects lazily just before the first publish of the pass.
							if (!mqttService.isConnected()) mqttService.connect();
							mqttService.publishMessage(String.format(mqttVar.getWriteCommand(), writeData.getVariableValue()), mqttVar.getWriteTopicName(), null);							
						}
					}
					else
					{
						logger.error("La variabile {} del device {} non è Mqtt", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					// This runs after the if/else, so it applies to every dequeued item; the key
					// has the form G_<deviceId>_<variableId>, for example G_4_17 for variable 17
					// of device 4.
					dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);
					writeData = writeQueue.poll(device.getDeviceId());
				} 
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Mqtt", e);
			}
		}
		return updatedData;
	}
	/**
	 * Only mirrors queued Slm500 values into the DataBuffer; nothing is sent to the device and the
	 * returned list is empty.
	 */
	private List<DeviceData> doSlm500Write() {
		Slm500WriteQueue writeQueue = WebLoggerRegistry.get(Slm500WriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices)
		{
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try
			{
				// Cerco il device nella configurazione
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
	  			Port port = xcfgService.getPort(xcfgDevice.getPortId());
	  			// On a port that is not Ethernet the first dequeued item is discarded and the
	  			// remaining items stay queued, because the draining loop sits inside this branch.
	  			if (port != null && port instanceof EthernetPort) {
	  				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					while (writeData != null)
					{
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof Slm500Variable && variableIsInRange)
						{
							Slm500Variable dbVar = (Slm500Variable) varToWrite;
							// Aggiorno il DataBuffer
							dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);
						}
						else
						{
							logger.error("La variabile {} del device {} non è Slm500", varToWrite.getVariableId(), device.getDeviceId());
							if (!variableIsInRange) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
							}
						}
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione DB", e);
			}
		}
		return updatedData;
	}

	/**
	 * Applies queued DbVariable values as SQL UPDATE statements: for each in-range item it opens a
	 * JDBC connection from the device configuration, fills an UPDATE template, executes it, closes
	 * the connection, and mirrors the value into the DataBuffer.
	 */
	private List<DeviceData> doDBWrite() {

		// get services
		DBWriteQueue writeQueue = WebLoggerRegistry.get(DBWriteQueue.class);
		XcfgService  xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService  xmodService = WebLoggerRegistry.get(XmodService.class);

		List<DeviceData> updatedData = Lists.newArrayList();
		
		// Connector names compared case-insensitively with the device's protocolVersion to pick
		// which JDBC driver class to load; an unknown name loads nothing and leaves driver lookup
		// to DriverManager with the URL alone.
		String MYSQL      = "MYSQL";
		String SQLSERVER  = "SQLSERVER";
		String ORACLEDB   = "ORACLEDB";
		String POSTGRESQL = "POSTGRESQL";
		
		for (Device device : devices) {

			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				Port port = xcfgService.getPort(xcfgDevice.getPortId());

				if (port == null || !(port instanceof EthernetPort)) {

					// Skips to the next device when the port is missing or not Ethernet; the item
					// already taken is discarded and the rest stay queued.
					continue;
				}

				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

				while (writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());

					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					// write to the database
					if (varToWrite instanceof DbVariable && variableIsInRange) {

						DbVariable dbVar = (DbVariable) varToWrite;
						
						// The JDBC URL is the config path; the password is decrypted when present,
						// otherwise an empty string is passed.
						String url = xcfgDevice.getConfig().getPath();
						String user = xcfgDevice.getConfig().getUsername();
						String password = xcfgDevice.getConfig().getPassword() != null ? crypter.decrypt(xcfgDevice.getConfig().getPassword()) : "";
						String connector = xcfgDevice.getConfig().getProtocolVersion();
						
						logger.debug("Registrazione driver JDBC");
						
						if (connector.equalsIgnoreCase(MYSQL))
							Class.forName("com.mysql.jdbc.Driver");
						else if (connector.equalsIgnoreCase(SQLSERVER))
							Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
						else if (connector.equalsIgnoreCase(ORACLEDB))
							Class.forName("oracle.jdbc.driver.OracleDriver");
						else if (connector.equalsIgnoreCase(POSTGRESQL))
							Class.forName("org.postgresql.Driver");
						
						// One connection per written item, closed in the finally below together
						// with the statement.
						Connection con = DriverManager.getConnection(url, user, password);
						PreparedStatement pstmt = null;
						try {
						
						// Template for the UPDATE: ..% becomes database.table, .% the column taken
						// from the variable's command, and % the key column from its id. The
						// replacements run in that order so the longer markers are consumed before
						// the bare %.
						String UPDATE_VARIABLES_MYSQL = "UPDATE ..% SET .%=? WHERE %=?;";
						
						XmodKey key = xcfgService.getDeviceXmodKey(xcfgDevice.getDeviceId());
						
						com.dranomex.weblogger.schema.xmod.Device dv = null;
						
						dv = xmodService.getDevice(key);
						
						// The database name is the value of the first additional parameter of the
						// xmod device definition.
						String dbname = dv.getAdditionalParameters().getParameter().get(0).getValue();
						
						String dbtable = new StringBuilder(dbname).append(".").append(dbVar.getTable()).toString();
						
			            // Example: database D, table T, command VAL and id ID give UPDATE D.T SET
			            // VAL=? WHERE ID=?; the value and the row number then fill the two
			            // parameters.
			            String sql = UPDATE_VARIABLES_MYSQL.replace("..%",dbtable).replace(".%",dbVar.getCommand()).replace("%", dbVar.getId());
			            
			            pstmt = con.prepareStatement(sql);
			            		            
			            // The value is always bound as text; the variable's row number is the key
			            // compared against the id column.
			            pstmt.setString(1, writeData.getVariableValue().toString());
			            pstmt.setInt(2, dbVar.getRow());
			            pstmt.executeUpdate();
			            
			            } finally {
			            	// The statement is closed first and the connection in a nested
			            	// finally, so the connection is closed even when closing the statement
			            	// throws.
			            	try {
			            		if (pstmt != null) pstmt.close();
			            	} finally {
			            		con.close();
			            	}
			            }

						// Reached only after executeUpdate returned; an SQL failure jumps to the
						// outer catch, which leaves this device's remaining items queued.
						dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);
				
					}
					else {
						logger.error("La variabile {} del device {} non è Mqtt", varToWrite.getVariableId(), device.getDeviceId());
						
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}

					// get next item to poll
					writeData = writeQueue.poll(device.getDeviceId());
				}

			} catch (Exception e) {
				// One device's failure is logged and the next device is processed.
				logger.error("Errore nell'avvio della comunicazione DB", e);
			}
		}

		return updatedData;
	}

	
	/**
	 * Handles NewdbVariable writes according to writeMode: INSERT runs the variable's query
	 * through executeInsert, UPDATE runs it through executeUpdate with the queued value, and any
	 * other mode just stores the value in the buffer. For INSERT and UPDATE the buffer receives
	 * SUCCESS or ERROR followed by a timestamp instead of the value.
	 */
	private List<DeviceData> doNDBWrite() {

		// get services
		NewDBWriteQueue writeQueue = WebLoggerRegistry.get(NewDBWriteQueue.class);
		XcfgService  xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService  xmodService = WebLoggerRegistry.get(XmodService.class);

		List<DeviceData> updatedData = Lists.newArrayList();		
		
		// Pattern dd/MM/yy HH:mm:ss; the timestamp is taken once per call, so every status string
		// written by one call carries the same time.
		SimpleDateFormat timeformat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		
		Date date = new Date();
		
		for (Device device : devices) {

			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				Port port = xcfgService.getPort(xcfgDevice.getPortId());

				// As in doDBWrite, a non-Ethernet or missing port discards the first item and
				// leaves the rest of the device's queue untouched.
				if (port == null || !(port instanceof EthernetPort)) {

					continue;
				}

				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

				while (writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());

					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					// write to the database
					if (varToWrite instanceof NewdbVariable && variableIsInRange) {
						
						NewdbVariable newdbVar = (NewdbVariable) varToWrite;
						
						// writeMode is compared exactly, so lowercase insert or update fall
						// through to the plain store branch.
						if (StringUtils.isNotEmpty(newdbVar.getWriteMode()) && newdbVar.getWriteMode().equals("INSERT")) {
							
							// The query of the triggering variable is run with the buffer values
							// of the plain parameter variables, not with the queued value itself.
							boolean result = executeInsert(xcfgDevice, newdbVar.getQueryUpdate(), dataBuffer);
							
							if (result) {
								
								dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), "SUCCESS " + timeformat.format(date), true);
							}
							else {
								
								dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), "ERROR " + timeformat.format(date), true);
							}
						}
						else if (StringUtils.isNotEmpty(newdbVar.getWriteMode()) && newdbVar.getWriteMode().equals("UPDATE")) {
							
							// The queued value is handed to executeUpdate, where it fills the
							// first literal ? of the query.
							boolean result = executeUpdate(xcfgDevice, newdbVar.getQueryUpdate(), dataBuffer, writeData.getVariableValue().toString());
							
							if (result) {
								
								dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), "SUCCESS " + timeformat.format(date), true);								
							}
							else {
								
								dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), "ERROR " + timeformat.format(date), true);
							}
						}
						else {
							
							// Variables without INSERT or UPDATE mode store their value here;
							// executeInsert and executeUpdate later read exactly these buffer
							// values back as the query's %s parameters.
							dataBuffer.setDataValue("G_"+device.getDeviceId()+"_"+writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);
						}						
					}
					else {
						// Non-Newdb or out-of-range items are logged and dropped.
						logger.error("La variabile {} del device {} non è DB", varToWrite.getVariableId(), device.getDeviceId());
						
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}

					// get next item to poll
					writeData = writeQueue.poll(device.getDeviceId());
				}

			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione DB", e);
			}
		}

		return updatedData;
	}
	
	
	/**
	 * Runs an INSERT built from insertQuery. Each %s placeholder is bound, in xvar item order, to
	 * the current buffer value of a writable NewdbVariable with empty writeMode; returns true only
	 * when the statement executed without an exception.
	 */
	public boolean executeInsert(com.dranomex.weblogger.schema.xcfg.Device xcfgDevice, String insertQuery, DataBuffer dataBuffer) {
		
		boolean result = false;
		
		Connection con = null;
		
		PreparedStatement pstmt = null;
		
		try {
			
			String MYSQL      = "MYSQL";
			String SQLSERVER  = "SQLSERVER";
			String ORACLEDB   = "ORACLEDB";
			String POSTGRESQL = "POSTGRESQL";
			
			String url = xcfgDevice.getConfig().getPath();
			
			String user = xcfgDevice.getConfig().getUsername();
			
			// The password is decrypted only when set; otherwise an empty string is used.
			String password = xcfgDevice.getConfig().getPassword() != null ? crypter.decrypt(xcfgDevice.getConfig().getPassword()) : "";
			
			String connector = xcfgDevice.getConfig().getProtocolVersion();
			
			logger.debug("Registrazione driver JDBC");
			
			// The same connector-to-driver mapping as in doDBWrite and doNDBWrite.
			if (connector.equalsIgnoreCase(MYSQL))
				Class.forName("com.mysql.jdbc.Driver");
			else if (connector.equalsIgnoreCase(SQLSERVER))
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			else if (connector.equalsIgnoreCase(ORACLEDB))
				Class.forName("oracle.jdbc.driver.OracleDriver");
			else if (connector.equalsIgnoreCase(POSTGRESQL))
				Class.forName("org.postgresql.Driver");
			
			// A new connection is opened for each call and closed in the finally below.
			con = DriverManager.getConnection(url, user, password);
			
			// get services
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			XmodService  xmodService = WebLoggerRegistry.get(XmodService.class);
			XvarService  xvarService = WebLoggerRegistry.get(XvarService.class);
			
			/*
			 * retrieve device definition
			 * */
			XmodKey key = xcfgService.getDeviceXmodKey(xcfgDevice.getDeviceId());
			
			com.dranomex.weblogger.schema.xmod.Device dv = null;
			
			dv = xmodService.getDevice(key);
			
			// The placeholder text that bindPlaceholders turns into JDBC parameters.
			String templateToReplace = new String("%s");
			
			List<Object> values = Lists.newArrayList();
			
			// fill each %s placeholder with the current value of a writable variable
			for ( Item variable : xvarService.getItems(xcfgDevice.getDeviceId(), false) ) {
				
				String globalId = variable.getXvarElement().getGlobalId();
				
				Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
				
				if (var instanceof NewdbVariable) {
					
					NewdbVariable newdbvar = (NewdbVariable) var; 						

					// Only plain writable parameters are collected; variables with an INSERT or
					// UPDATE mode are the triggers and are not bound.
					if (newdbvar.isWrite() && StringUtils.isEmpty(newdbvar.getWriteMode())) {
						
						values.add(dataBuffer.getData(globalId).getValue());						
					}														
				}
			}
			
			List<Object> params = Lists.newArrayList();
			
			// No extra value is passed here, so any literal ? in the query is copied unchanged and
			// receives no parameter.
			insertQuery = bindPlaceholders(insertQuery, templateToReplace, values, null, params);
			
			logger.error("EXECUTE INSERT: " + insertQuery);
			
			pstmt = con.prepareStatement(insertQuery);
			
			// JDBC parameter indexes start at 1, hence i + 1.
			for (int i = 0; i < params.size(); i++) {
				pstmt.setObject(i + 1, params.get(i));
			}
			
			pstmt.executeUpdate();
			
			result = true;
						
		} catch (Exception e) {
			// Any failure, including a driver, connection or SQL error, is logged by message only
			// and leaves the result false, which doNDBWrite stores as ERROR.
			logger.error(e.getMessage());
        } finally {
        	// Statement and connection are closed in separate try blocks, so a failure closing one
        	// does not prevent closing the other.
        	if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
        }	
		
		return result;		
	}
	
	/**
	 * Same flow as executeInsert, but the value from the write queue is also bound:
	 * bindPlaceholders adds it as the parameter for the first literal ? in updateQuery, while %s
	 * placeholders take the parameter variables' buffer values.
	 */
	public boolean executeUpdate(com.dranomex.weblogger.schema.xcfg.Device xcfgDevice, String updateQuery, DataBuffer dataBuffer, String value) {
		
		boolean result = false;
		
		Connection con = null;
		
		PreparedStatement pstmt = null;
		
		try {
			
			String MYSQL      = "MYSQL";
			String SQLSERVER  = "SQLSERVER";
			String ORACLEDB   = "ORACLEDB";
			String POSTGRESQL = "POSTGRESQL";
			
			String url = xcfgDevice.getConfig().getPath();
			
			String user = xcfgDevice.getConfig().getUsername();
			
			// Decrypted only when set; otherwise an empty string is used.
			String password = xcfgDevice.getConfig().getPassword() != null ? crypter.decrypt(xcfgDevice.getConfig().getPassword()) : "";
			
			String connector = xcfgDevice.getConfig().getProtocolVersion();
			
			// get services
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			XmodService  xmodService = WebLoggerRegistry.get(XmodService.class);
			XvarService  xvarService = WebLoggerRegistry.get(XvarService.class);
			
			logger.debug("Registrazione driver JDBC");
			
			// Driver selection is identical to executeInsert; the order relative to the service
			// lookups above does not matter.
			if (connector.equalsIgnoreCase(MYSQL))
				Class.forName("com.mysql.jdbc.Driver");
			else if (connector.equalsIgnoreCase(SQLSERVER))
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			else if (connector.equalsIgnoreCase(ORACLEDB))
				Class.forName("oracle.jdbc.driver.OracleDriver");
			else if (connector.equalsIgnoreCase(POSTGRESQL))
				Class.forName("org.postgresql.Driver");
			
			con = DriverManager.getConnection(url, user, password);			
			
			String templateToReplace = new String("%s");
			
			List<Object> values = Lists.newArrayList();
			
			// fill each %s placeholder with the current value of a writable variable
			for ( Item variable : xvarService.getItems(xcfgDevice.getDeviceId(), false) ) {
				
				String globalId = variable.getXvarElement().getGlobalId();
				
				Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
				
				if (var instanceof NewdbVariable) {
					
					NewdbVariable newdbvar = (NewdbVariable) var; 						

					if (newdbvar.isWrite() && StringUtils.isEmpty(newdbvar.getWriteMode())) {
						
						values.add(dataBuffer.getData(globalId).getValue());						
					}
				}
			}
			
			List<Object> params = Lists.newArrayList();
			
			// Example: UPDATE t SET v=? WHERE id=%s with value 42 and one collected value 7
			// becomes UPDATE t SET v=? WHERE id=? with parameters [42, 7].
			updateQuery = bindPlaceholders(updateQuery, templateToReplace, values, value, params);
			
			logger.error("EXECUTE UPDATE: " + updateQuery);		
			
			pstmt = con.prepareStatement(updateQuery);
						
			// Parameters are set in the order bindPlaceholders recorded them, which matches the
			// order of ? in the rewritten query.
			for (int i = 0; i < params.size(); i++) {
				pstmt.setObject(i + 1, params.get(i));
			}
			
			pstmt.executeUpdate();
			
			result = true;
						
		} catch (Exception e) {
			// Failures yield false, which doNDBWrite turns into an ERROR status string.
			logger.error(e.getMessage());
        } finally {
        	if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
        }	
		
		return result;		
	}
	
	/**
	 * Rewrites query into a JDBC statement with ? markers and fills params in textual order. Each
	 * placeholder occurrence consumes the next entry of values until they run out; later
	 * placeholders are copied verbatim. The first literal ? gets value when value is not null.
	 * Example: VALUES('%s',%s) with values [x, 5] becomes VALUES(?,?) with params [x, 5].
	 */
	private static String bindPlaceholders(String query, String placeholder, List<Object> values, String value, List<Object> params) {
		StringBuilder sql = new StringBuilder();
		int next = 0;
		boolean valueBound = false;
		int i = 0;
		while (i < query.length()) {
			// A placeholder is replaced only while values remain; once they are used up, further
			// %s text is copied unchanged.
			if (next < values.size() && query.startsWith(placeholder, i)) {
				int end = i + placeholder.length();
				int len = sql.length();
				// A placeholder wrapped in single quotes, as in '%s', is treated as a quoted
				// literal: both quotes are dropped so the ? stands alone and the driver does the
				// quoting.
				boolean quoted = len > 0 && sql.charAt(len - 1) == '\'' && end < query.length() && query.charAt(end) == '\'';
				if (quoted) {
					sql.setLength(len - 1);
					end++;
				}
				sql.append('?');
				// Quoted placeholders are bound as strings via String.valueOf, unquoted ones keep
				// the value's own type, so '5' binds "5" and 5 binds the number.
				params.add(quoted ? String.valueOf(values.get(next)) : values.get(next));
				next++;
				i = end;
				continue;
			}
			char c = query.charAt(i);
			// A literal ? keeps its place in the SQL and only the first one receives value; its
			// position among params follows the text, so it can come before or after placeholder
			// values.
			if (c == '?' && value != null && !valueBound) {
				params.add(value);
				valueBound = true;
			}
			sql.append(c);
			i++;
		}
		return sql.toString();
	}

    /**
     * <p>Il metodo <code>doRemsoftWrite</code> elabora i comandi Remsoft
     * in coda per i device associati al presente Poller.</p>
     * <p>I comandi vengono elaborati solo per i device su porta Ethernet.
     * Per ogni variabile in scrittura compresa nel massimo e minimo definito
     * viene aggiornato il valore nel buffer dati dei device.</p>
     * <p>Se il flag <code>isTriggered</code> della variabile è impostato a {@code true},
     * esegue la query della variabile sul database configurato per il device,
     * con i valori delle variabili Remsoft in scrittura prive di query, scegliendo
     * il driver JDBC a seconda della versione di protocollo.</p>
     * 
     * @return La lista dei dati aggiornati (sempre vuota)
     */
	private List<DeviceData> doRemsoftWrite() {
		
		RemsoftWriteQueue writeQueue = WebLoggerRegistry.get(RemsoftWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Device device;
		// Holds the triggered variable's query text, which is run with executeUpdate despite the
		// name.
		String SELECT_VARIABLES_DB;
		boolean variableIsInRange;
		VariableWriteData writeData = null;

		List<DeviceData> updatedData = Lists.newArrayList();

		// Esegue su tutti i device del Poller
		for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
			device = it.next();
			// writeData is reused across devices; each device starts by taking its first queued
			// item.
			writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				Port port = xcfgService.getPort(xcfgDevice.getPortId());
				// ---------- Ethernet ----------
				if (port != null && port instanceof EthernetPort) {

					// shared memory dei dati
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						variableIsInRange = this.variableIsInRange(varToWrite, writeData);
						
						// la variabile è di tipo remsoft?
						logger.error("RemsoftVariable=" + (varToWrite instanceof RemsoftVariable));

						// variabile in range?
						logger.error("variableIsInRange=" + variableIsInRange);

						if (varToWrite instanceof RemsoftVariable && variableIsInRange) {
							RemsoftVariable remsoftVar = (RemsoftVariable) varToWrite;
							logger.error(remsoftVar.getDescription() + "-" + remsoftVar.getId() + " --> Is Triggered=" + (remsoftVar.isTriggered() != null && remsoftVar.isTriggered()));

							// isTriggered is a Boolean that may be null; null counts as not
							// triggered.
							if (remsoftVar.isTriggered() != null && remsoftVar.isTriggered()) {

								// Values collected from the buffer become the query parameters, in
								// xvar item order.
								ArrayList<String> rows = new ArrayList<>();

								// Raccolgo i valori da inviare al database
								for(Iterator<Item> devIterator = xvarService.getItems(device.getDeviceId(), false).iterator(); devIterator.hasNext();) {
									Item variable = devIterator.next();
									String globalId = variable.getXvarElement().getGlobalId();
									Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
									if(var instanceof RemsoftVariable) {
										RemsoftVariable nvar = (RemsoftVariable) var;
										// Empty buffer values are skipped, so an unset variable
										// shifts later values forward: items A empty, B 3 and C x
										// give parameter 1 = 3 and parameter 2 = x.
										if (StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())==false)
										{
											// Only writable Remsoft variables with a blank query
											// count as parameters; variables that carry a query,
											// such as the triggering one, are left out.
											if(nvar.isWrite() && StringUtils.isBlank(nvar.getQuery())) {
												logger.error("globalId=" + globalId + " --> " + dataBuffer.getData(globalId).getValue());
												rows.add(dataBuffer.getData(globalId).getValue().toString());
											}
										}
									}
								}

								String MYSQL = "MYSQL";
								String SQLSERVER = "SQLSERVER";
								String ORACLEDB = "ORACLEDB";
								String POSTGRESQL = "POSTGRESQL";

								// Invio le informazioni al database =======================================================

								//1) Registro il driver JDBC
								String url = xcfgDevice.getConfig().getPath(); // URL di connessione JDBC
								String user = xcfgDevice.getConfig().getUsername();
								String password = xcfgDevice.getConfig().getPassword()!=null?crypter.decrypt(xcfgDevice.getConfig().getPassword()):"";
								String connector = xcfgDevice.getConfig().getProtocolVersion();

								logger.debug("Registrazione driver JDBC");
								if(connector.equalsIgnoreCase(MYSQL))
									Class.forName("com.mysql.jdbc.Driver");
								else if(connector.equalsIgnoreCase(SQLSERVER))
									Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
								else if(connector.equalsIgnoreCase(ORACLEDB))
									Class.forName("oracle.jdbc.driver.OracleDriver");
								else if(connector.equalsIgnoreCase(POSTGRESQL))
									Class.forName("org.postgresql.Driver");

								//2) Apro la connessione al database
								Connection connection=null;
								PreparedStatement pstmt = null;
								try {
									logger.error("Connetto al DB " + url + " con user="+user);
									connection=DriverManager.getConnection(url,user,password);

									SELECT_VARIABLES_DB = remsoftVar.getQuery();
									logger.error("Eseguo query " + SELECT_VARIABLES_DB + " e sostituisco i ? con " );

									pstmt=connection.prepareStatement(SELECT_VARIABLES_DB);

									// 3) Imposto i parametri dello statement con i valori raccolti, nell'ordine
									logger.error("ROWS size=" + rows.size());
									// Every parameter is bound as text with setString, starting at
									// index 1, in the order collected above.
									int i = 1;
									for(String record : rows)
									{
										pstmt.setString(i, record);
										i++;
										logger.error(record);
									}

									// The statement is executed as an update even though the
									// variable's query is user-defined; a failure is only logged
									// by the catch below.
									pstmt.executeUpdate();
									logger.error("Eseguita");

								} catch (Exception e) {
									// A failing query does not stop the method: the buffer value
									// is still set below.
									logger.error("Errore = " + e);
								}
								//4) Chiudo le connessioni
								finally {
									if (pstmt != null) pstmt.close();
									if (connection != null) connection.close();
								}
							}

							logger.error("Aggiorno la variabile {} del device {} con il valore {}", varToWrite.getVariableId(),
									device.getDeviceId(), writeData.getVariableValue());

							// Runs for every in-range Remsoft variable, triggered or not, so the
							// trigger's own queued value is stored too and the parameter
							// variables' values are kept for the next trigger.
							dataBuffer.setDataValue("G_" 
									+ device.getDeviceId() + "_" 
									+ writeData.getVariableId(), 
									new Date(), 
									new Date(), 
									writeData.getVariableValue(), 
									true);	

						} else if(variableIsInRange == false) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", 
									varToWrite.getVariableId(),
									device.getDeviceId());
						}
						// The next item of the same device; the outer loop moves on once it is
						// null.
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception ex) {
				logger.error("Errore nell'avvio della comunicazione DB", ex);
			}
		}
		
		return updatedData;
	}

	/**
	 * Stores each in-range Lasit value in the buffer; when the written variable is flagged as a
	 * TXT variable, it also writes a text file holding description: value lines for all writable
	 * Lasit variables of the device that have a non-empty buffer value.
	 */
	private List<DeviceData> doLasitWrite() {

		LasitWriteQueue writeQueue = WebLoggerRegistry.get(LasitWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		Device device;
		boolean variableIsInRange;
		VariableWriteData writeData = null;

		List<DeviceData> updatedData = Lists.newArrayList();

		// Esegue su tutti i device del Poller
		for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
			device = it.next();
			writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				Port port = xcfgService.getPort(xcfgDevice.getPortId());
				// ---------- Ethernet ----------
				if (port != null && port instanceof EthernetPort) {

					// shared memory dei dati
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						variableIsInRange = this.variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof LasitVariable && variableIsInRange) {
							LasitVariable lasitVar = (LasitVariable) varToWrite;
							// The buffer is updated before the file is built, so the value just
							// written is already included in the file's content.
							dataBuffer.setDataValue("G_" 
									+ device.getDeviceId() + "_" 
									+ writeData.getVariableId(), 
									new Date(), 
									new Date(), 
									writeData.getVariableValue(), 
									true);

							// Suppresses the newline before the first entry, so entries are
							// separated by single newlines with none at the start or end.
							boolean firstline=true; // Controllo che sia il primo tag
							StringBuilder txtcontent=new StringBuilder();

							// sezione TXT: scrive descrizione e valore delle variabili in scrittura su file
							if(lasitVar.isTxtVariable() != null && lasitVar.isTxtVariable()) {
								for(Iterator<Item> devIterator = xvarService.getItems(device.getDeviceId(), false).iterator(); devIterator.hasNext();) {
									Item variable = devIterator.next();
									String globalId = variable.getXvarElement().getGlobalId();
									Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
									if(var instanceof LasitVariable) {
										LasitVariable nvar = (LasitVariable) var;
										if (StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())==false && nvar.isWrite()) {
											if (firstline == false)
												txtcontent.append("\n");
											// Uses the xmod variable's description as the label,
											// for example Speed: 120.
											txtcontent.append(var.getDescription() + ": " + dataBuffer.getData(globalId).getValue().toString());
											firstline=false;
										}
									}
								}
								try {
									// A relative path resolved against the process's working
									// directory; FileWriter without the append flag replaces the
									// previous content on every trigger.
									File file=new File("file.txt");
									FileWriter fw = new FileWriter(file);
									fw.write(txtcontent.toString());
									fw.flush();
									fw.close();
								} catch (IOException e) {
									logger.error(e.getMessage());
									return null;
								}
							}
						} else  {
							// Non-Lasit or out-of-range items are logged and dropped.
							logger.error("La variabile {} del device {} non è Mqtt", 
									varToWrite.getVariableId(),
									device.getDeviceId());
							if(variableIsInRange==false) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", 
										varToWrite.getVariableId(),
										device.getDeviceId());
							}
						}

						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception ex) {
				logger.error("Errore nell'avvio della comunicazione DB", ex);
			} 
		}
		return updatedData;
	}

	/**
	 * For devices on this poller's Ethernet port, opens one socket per device and sends each
	 * in-range Codenet command with its ? marks removed and the queued value appended; nothing is
	 * read back and the returned list is empty.
	 */
	private List<DeviceData> doCodenetWrite() {
		
		Socket socket = null;
		CodenetWriteQueue writeQueue = WebLoggerRegistry.get(CodenetWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		Device device;
		boolean variableIsInRange;
		VariableWriteData writeData = null;

		List<DeviceData> updatedData = Lists.newArrayList();
		

		// Esegue su tutti i device del Poller
		for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
			device = it.next();
			writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				xcfgService.getPort(xcfgDevice.getPortId());
				// ---------- Ethernet ----------
				if (portSettings instanceof EthernetPort) {

					logger.debug("Creazione Modbus Master TCP");
					// One socket per device per call; it is closed in the finally block after that
					// device's queue has been drained.
					socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort());
					
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						variableIsInRange = this.variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof CodenetVariable && variableIsInRange) {
							CodenetVariable codenetVar = (CodenetVariable) varToWrite;
							if(!socket.isConnected())
								socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort());
							// Example: command SET? with value 5 sends SET5; replace removes every
							// ? in the command before the value is appended.
							CodenetUtility.sendrequest(codenetVar.getCommand().replace("?", "")+writeData.getVariableValue(), socket.getOutputStream());
						} else  {
							logger.error("La variabile {} del device {} non è Mqtt", 
									varToWrite.getVariableId(),
									device.getDeviceId());
							if(variableIsInRange==false) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", 
										varToWrite.getVariableId(),
										device.getDeviceId());
							}
						}
						
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception ex) {
				logger.error("Errore nell'avvio della comunicazione Mqtt", ex);
			} finally {
				// chiude la connessione socket
				try {
					// Closes the socket of the device just handled; an IOException while closing
					// is ignored.
					if (socket != null)
						socket.close();
				} catch (IOException ex) {
				}
			}
		}
		
		return updatedData;
	}

	/**
	 * For Ethernet-port devices, records each in-range Sermac write in the returned list. Items
	 * whose command is PRT_CODICE only register the value in WebLoggerRegistry; others open a
	 * socket, send the writevariables text with %%SERIAL%% replaced by the value, read one reply,
	 * and close the socket.
	 */
	private List<DeviceData> doSermacWrite() {
		
		Socket socket = null;
		BufferedReader reader=null;
		SermacWriteQueue writeQueue = WebLoggerRegistry.get(SermacWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		Device device;
		boolean variableIsInRange;
		VariableWriteData writeData = null;

		List<DeviceData> updatedData = Lists.newArrayList();
		

		// Esegue su tutti i device del Poller
		for (Iterator<Device> it = devices.iterator(); it.hasNext();) {
			device = it.next();
			writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				xcfgService.getPort(xcfgDevice.getPortId());
				// ---------- Ethernet ----------
				if (portSettings instanceof EthernetPort) {

					logger.debug("Creazione Sermac TCP");
					// null forces a fresh connection on the first item that has to talk to the
					// machine.
					socket = null;
					
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						variableIsInRange = this.variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof SermacVariable && variableIsInRange) {
							SermacVariable codenetVar = (SermacVariable) varToWrite;
							
							// The row is added before anything is sent, so it carries the
							// requested value, not a reading from the machine.
							updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), writeData.getVariableValue()));
							
							// il PRT_CODICE viene solo registrato, non inviato al macchinario
							if(codenetVar.getCommand().equals("PRT_CODICE")) {
								writeData.getVariableValue();
								// Registered under PRT_CODICE followed by the device id, for
								// example PRT_CODICE7 for device 7.
								WebLoggerRegistry.register("PRT_CODICE" + device.getDeviceId(), 
										writeData.getVariableValue());
							} else {
								if(socket==null || !socket.isConnected()) {
									socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort());
									// A 5 s read timeout bounds how long readrequest waits for the
									// machine's reply.
									socket.setSoTimeout(5000);
									reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));
								}
								logger.error("VALORE che prendo da xmod  :"+codenetVar.getWritevariables());
								
								//se nella codenetVar era stato scritto %%SERIAL%% allora sostituisci con il valore che mi arriva in ingresso
								if (codenetVar.getWritevariables().contains("%%SERIAL%%"))
								{
									SermacUtility.sendrequest(codenetVar.getWritevariables().replaceFirst("%%SERIAL%%", writeData.getVariableValue().toString()), socket.getOutputStream());
								}
								else
								{
									logger.error("Non ho scritto perchè il valore non contiene %%SERIAL%%");
								}
							    logger.error("Ho finito di scrivere");
							    
								// The reply is read after the if/else, so it is awaited even when
								// nothing was sent.
								String risposta=SermacUtility.readrequest(codenetVar.getCommand(),reader);
								
								logger.error("Risposta del macchinario alla scrittura:"+codenetVar.getWritevariables().replaceFirst("%%SERIAL%%", writeData.getVariableValue().toString())+" è "+risposta);
								
								// Reader and socket are closed after each item and socket reset to
								// null, so the next item reconnects.
								reader.close();
								socket.close();
								socket = null;
							}
						} else  {
							logger.error("La variabile {} del device {} non è Sermac", 
									varToWrite.getVariableId(),
									device.getDeviceId());
							if(variableIsInRange==false) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", 
										varToWrite.getVariableId(),
										device.getDeviceId());
							}
						}
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception ex) {
				logger.error("Errore nell'avvio della comunicazione Sermac", ex);
			} finally {
				// chiude la connessione socket
				try {
					// Runs for every device that had queued items; socket is reset to null
					// afterwards so the next device starts without a connection.
					socket.close();
				} catch (Exception ex) {
					logger.error(ex.getMessage());
				}
				socket=null;
				
			}
		}
		
		return updatedData;
	}

	/**
	 * Keeps one socket per device in WebLoggerRegistry, under the device id as text, and reuses it
	 * across passes. Each in-range CliVariable sends its command with the trimmed value appended
	 * and reads a reply whose first |-separated field decides whether the row holds the value or
	 * ERR.
	 */
	private List<DeviceData> doCliWrite() {
		Socket socket = null;
		BufferedReader reader = null;

		CliWriteQueue writeQueue = WebLoggerRegistry.get(CliWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				xcfgService.getPort(xcfgDevice.getPortId());

				if (portSettings instanceof EthernetPort) {

					// The registry may yield null or a closed socket; both cases are handled by
					// reconnecting before the first send.
					socket = (Socket) WebLoggerRegistry.getobjectregistered("" + device.getDeviceId());

					// The next item is taken in the update clause of the for loop, so continue
					// also advances to the next queued item.
					for (; writeData != null; writeData = writeQueue.poll(device.getDeviceId())) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						if (!(varToWrite instanceof CliVariable) || !variableIsInRange) {
							logger.error("La variabile {} del device {} non è Cli", varToWrite.getVariableId(),
									device.getDeviceId());
							if (!variableIsInRange) {
								logger.error(
										"La variabile {} del device {} non rientra nel massimo e minimo definito",
										varToWrite.getVariableId(), device.getDeviceId());
							}
							continue;
						}
						CliVariable cliVar = (CliVariable) varToWrite;

						// A new socket replaces the registry entry, so later passes reuse it.
						if (socket == null || socket.isClosed() || !socket.isConnected()) {
							socket = new Socket(xcfgDevice.getConfig().getIpAddress(),
									xcfgDevice.getConfig().getPort());
							WebLoggerRegistry.unregister("" + device.getDeviceId());
							WebLoggerRegistry.register("" + device.getDeviceId(), socket);
						}
						// A reader is wrapped around the socket's input for every item.
						reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

						// SCRITTURA
						if (cliVar.getCommand().contains("%%SERIAL%%")) {
							logger.error("VALORE DA SCRIVERE  :"
									+ cliVar.getCommand().replaceFirst("%%SERIAL%%",
											xcfgDevice.getConfig().getMachineName().trim())
									+ writeData.getVariableValue().toString().trim());
							CliUtility.sendrequest(cliVar.getCommand()
									.replaceFirst("%%SERIAL%%", xcfgDevice.getConfig().getMachineName().trim())
									+ writeData.getVariableValue().toString().trim(), socket.getOutputStream());
						} else {
							logger.error("VALORE DA SCRIVERE  :"
									+ cliVar.getCommand() + writeData.getVariableValue().toString().trim());

							CliUtility.sendrequest(cliVar.getCommand() + writeData.getVariableValue().toString().trim(),
									socket.getOutputStream());
						}
						logger.error("VALORE SCRITTO");
						String risposta = CliUtility.readrequest(cliVar.getCommand(), reader);
						logger.error("VALORE letto dal macchinario " + risposta);
						// A reply starting with OK| (or exactly OK) counts as success and the row
						// holds the trimmed value; any other reply stores ERR as the variable's
						// value.
						if (risposta.split("\\|")[0].equals("OK")) {
							logger.error("Scrittura andata a buon fine");
							updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(),
									writeData.getVariableValue().toString().trim()));
						} else {
							logger.error("Scrittura non andata a buon fine");
							updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), "ERR"));
						}
					}

				}

			} catch (Exception e) {
				// On failure the socket and reader are closed and the registry entry removed, so
				// the next pass reconnects; the 5 s sleep runs on this poller thread before the
				// next device.
				logger.error("Errore nell'avvio della comunicazione cli", e);
				try {
					if(socket!=null && !socket.isClosed()) {
						socket.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e1) {
					logger.error("CHIUSURA SOCKET ERRORE NELLA COMINICAZIONE CLI");
					e1.printStackTrace();
				}
				WebLoggerRegistry.unregister("" + device.getDeviceId());
				try {
					Thread.sleep(5000);
				} catch (Exception e1) {
					logger.error(e.getMessage());
				}
			}
		}

		return updatedData;
	}

	/**
	 * Builds a ;-separated command line from buffer values, sends it over a socket kept in
	 * WebLoggerRegistry, and stores SUCCESS or ERROR plus a timestamp in the buffer depending on
	 * whether the reply echoes the line; variables without a writing command just store their
	 * value.
	 */
	private List<DeviceData> doComauWrite() {


		ComauWriteQueue writeQueue = WebLoggerRegistry.get(ComauWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	

		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				xcfgService.getPort(xcfgDevice.getPortId());

				if (portSettings instanceof EthernetPort) {
					logger.debug("Creazione Modbus Master TCP");
					// The socket comes from the registry under the device id as text; the check
					// for a missing or closed socket comes at the end of each item, after it has
					// been used.
					Socket socket = (Socket) WebLoggerRegistry.getobjectregistered("" + device.getDeviceId());
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

					for (; writeData != null; writeData = writeQueue.poll(device.getDeviceId())) {


						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						if (!(varToWrite instanceof ComauVariable) || !variableIsInRange) {
							logger.error("La variabile {} del device {} non è Mqtt", varToWrite.getVariableId(),
									device.getDeviceId());
							if (!variableIsInRange) {
								logger.error(
										"La variabile {} del device {} non rientra nel massimo e minimo definito",
										varToWrite.getVariableId(), device.getDeviceId());
							}
							continue;
						}
						ComauVariable comauVar = (ComauVariable) varToWrite;
						// costruisco il comando da inviare
						if(comauVar.getWritingCommand() != null) {
						// The writing command lists the variable ids whose buffer values go into
						// the line, separated by semicolons.
						String[] command = comauVar.getWritingCommand().split(";");
						
						int size = 0;
						StringBuilder sb = new StringBuilder();
						// Example: FC 12 and writing command 3;5, with G_7_3 holding numeric 4.0
						// and G_7_5 missing, produce 1;12;4;; followed by a newline.
						sb.append("1;"+comauVar.getFC()+";");
					
						for (size = 0; size < command.length; size++) {

							// prendo il dato dall'indirizzo delle memorie
							Data data = dataBuffer.getData("G_" + device.getDeviceId() + "_" + command[size]);

							if (data != null) {

								switch (data.getReturnDataType()) {

								case NUMERIC:
									// Numeric values are truncated to an integer through
									// BigDecimal.intValue, so 4.9 is sent as 4.
									sb.append(""+new BigDecimal(data.getValue().toString()).intValue());
									break;

								default:
									sb.append(data.getValue());
									break;
								}

								sb.append(";");

							} else {
								// A missing buffer entry still adds an empty field, keeping the
								// field positions stable.
								sb.append(";");

							}

						}
						sb.append("\n");
						IOUtils.write(sb.toString().getBytes(), socket.getOutputStream());
						// readrequest waits up to 5 s and returns the whole 1024-byte buffer, so
						// the echo is found with contains rather than equals.
						String readrequest = readrequest(socket);
						SimpleDateFormat timeformat = new SimpleDateFormat("dd/MM/YY HH:mm:ss");
						java.util.Date date = new Date();
						if(readrequest.contains(sb.toString())) {
							// addData registers the id as STRING before the status text is stored
							// under it.
							dataBuffer.addData("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
									ReturnDataType.STRING);
							dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
									new Date(), new Date(), "SUCCESS "+ timeformat.format(date), true);
						}else {
							dataBuffer.addData("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
									ReturnDataType.STRING);
							dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
								new Date(), new Date(), "ERROR "+ timeformat.format(date), true);
						}
					}else {
						
						// Without a writing command nothing is sent; the queued value is stored as
						// is.
						dataBuffer.addData("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
								ReturnDataType.STRING);
						dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(),
							new Date(), new Date(), writeData.getVariableValue(), true);
					}

						// Runs after each item: a missing, closed or unconnected socket is
						// replaced after a 5 s pause and the registry entry updated.
						if (socket == null || socket.isClosed() || !socket.isConnected()) {

							try {
							     Thread.sleep(5000);
							} catch (Exception e) {
							     logger.error(e.getMessage());
							}

							socket = new Socket(xcfgDevice.getConfig().getIpAddress(),
									xcfgDevice.getConfig().getPort());

							WebLoggerRegistry.unregister("" + device.getDeviceId());
							WebLoggerRegistry.register("" + device.getDeviceId(), socket);

						}

					}

				}

			} catch (Exception e) {

				logger.error("Errore nell'avvio della comunicazione con robot Comau", e);

				// Dropping the registry entry makes the next pass open a new socket.
				WebLoggerRegistry.unregister("" + device.getDeviceId());

				try {
				     Thread.sleep(5000);
				} catch (Exception e1) {
				     logger.error(e.getMessage());
				}
			}
		}

		return updatedData;
	}

	/**
	 * Writes in-range Nissei variables as CR LF terminated text commands over a socket kept in
	 * WebLoggerRegistry, turning read commands into write commands and appending the value encoded
	 * as hexadecimal words; nothing is read back and the returned list is empty.
	 */
	private List<DeviceData> doNisseiWrite() {

		NisseiWriteQueue writeQueue = WebLoggerRegistry.get(NisseiWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				Config config = xcfgDevice.getConfig();
				String ip = config.getIpAddress();
				Integer port = config.getPort();

				Socket socket = (Socket) WebLoggerRegistry.getobjectregistered(String.valueOf(device.getDeviceId()));

				// Before reconnecting the thread waits 3 s; the new socket gets a 3 s read timeout
				// and replaces the registry entry.
				if (socket == null || !socket.isConnected() || socket.isClosed()) {
					try {
					     Thread.sleep(3000);
					} catch (Exception e) {
					     logger.error(e.getMessage());
					}

					socket = new Socket(ip, port);
					socket.setSoTimeout(3000);
					WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));
					WebLoggerRegistry.register(String.valueOf(device.getDeviceId()), socket);
				}

				final char CR = (char) 0x0D;
				final char LF = (char) 0x0A;

				for (; writeData != null; writeData = writeQueue.poll(device.getDeviceId())) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (!(varToWrite instanceof NisseiVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è NisseiVariable", varToWrite.getVariableId(),
								device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
									varToWrite.getVariableId(), device.getDeviceId());
						}
						continue;
					}
					NisseiVariable nisseiVar = (NisseiVariable) varToWrite;
					String command = nisseiVar.getCommand();
					// Blank commands and one-character commands are skipped without sending
					// anything.
					if (StringUtils.isBlank(command) || command.length() <= 1) {
						// comando vuoto: nulla da inviare
						continue;
					}

					xvarService.getItem(device.getDeviceId(), nisseiVar.getVariableId()).getXvarElement()
							.getGlobalId();

					if (writeData != null && writeData.getVariableValue() != null) {

						switch (nisseiVar.getReturnDataType()) {
						case NUMERIC:

							// NUMERIC: WRD becomes WWR and the second comma field gives the number
							// of 4-digit words. Example: WRD,2 with 70000 (hex 11170) pads to
							// 00011170, splits into 0001 and 1170, reverses them and sends
							// WWR,2,11700001.
							command = command.replace("WRD", "WWR");
							int parseInt = Integer.parseInt(command.split(",")[1]);
							logger.error("NUMERIC COMMAND parseInt=" + parseInt);
							logger.error("NUMERIC COMMAND VALUE=" + ((BigDecimal) writeData.getVariableValue()).intValue());
							String hexString = Integer
									.toHexString(((BigDecimal) writeData.getVariableValue()).intValue());
							hexString = StringUtils.leftPad(hexString.toUpperCase(), 4 * parseInt,"0");
							logger.error("NUMERIC COMMAND hexString=" + hexString);
							ArrayList<String> list = new ArrayList<>();
							int index = 0;

							while (index < hexString.length()) {
								list.add(hexString.substring(index, index + 4));
								index += 4;
							}
							// Reversing puts the least significant word first in the command.
							Collections.reverse(list);

							hexString = String.join("", list);

							command = command + "," + hexString;

							logger.error("NUMERIC COMMAND=" + command);
							break;
						case BOOLEAN:
							// BOOLEAN: BRD becomes BWR and 1 or 0 is appended, for example
							// BWR,...,1 for true.
							command = command.replace("BRD", "BWR");
							Boolean a = (Boolean) writeData.getVariableValue();
							command = command + "," + (a ? 1 : 0);
							logger.error("BOOLEAN COMMAND=" + command);
							break;
						case STRING:
							// STRING: each character is turned into hex without padding, then
							// padded and word-reversed like numbers; AB with one word gives 4142,
							// with two words 41420000.
							command = command.replace("WRD", "WWR");
							String string = writeData.getVariableValue().toString();
							char[] ch = string.toCharArray();
							StringBuilder builder = new StringBuilder();
							for (char c : ch) {
								builder.append(Integer.toHexString(c).toUpperCase());
							}
							parseInt = Integer.parseInt(command.split(",")[1]);
							logger.error("STRING COMMAND parseInt=" + parseInt);
							logger.error("STRING COMMAND VALUE=" + string);
							logger.error("STRING COMMAND VALUE hexString=" + builder.toString());
							hexString = StringUtils.leftPad(builder.toString().toUpperCase(), 4 * parseInt,"0");
							logger.error("STRING COMMAND hexString leftPadded=" + hexString);
							list = new ArrayList<>();
							index = 0;
							while (index < hexString.length()) {
								list.add(hexString.substring(index, index + 4));
								index += 4;
							}
							Collections.reverse(list);
							hexString = String.join("", list);
							command = command + "," + hexString;
							logger.error("STRING COMMAND=" + command);
							break;
						default:
							break;
						}

					}

					// A new writer is wrapped around the socket stream for each item; it is
					// flushed but never closed, since closing it would also close the registered
					// socket's stream.
					BufferedWriter bufferedWriter = new BufferedWriter(
							new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
					bufferedWriter.flush();
					bufferedWriter.write(command + CR + LF);
					bufferedWriter.flush();
				}

			} catch (Exception e) {

				logger.error("Errore nell'avvio della comunicazione socket Nissei", e);

				// After a failure the registry entry is dropped and the thread sleeps 3 s; the
				// next pass reconnects.
				WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));

				try {
				     Thread.sleep(3000);
				} catch (Exception e1) {
				     logger.error(e.getMessage());
				}
			}
		}

		return updatedData;
	}

	/**
	 * Sends in-range Ceia commands through a NetClient kept in WebLoggerRegistry per device,
	 * appending the queued value after a space; the returned list is empty.
	 */
	private List<DeviceData> doCeiaWrite()  {
		
		CeiaWriteQueue writeQueue = WebLoggerRegistry.get(CeiaWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				Config config =  xcfgDevice.getConfig();
				String ip = config.getIpAddress();
				Integer port = config.getPort();
				String username= config.getUsername();
				String password= config.getPassword();

				NetClient telnetClient = null;

				telnetClient  = (NetClient) WebLoggerRegistry.getobjectregistered(String.valueOf(device.getDeviceId()));
				// A new client is created when none is registered or the current one is
				// disconnected or unavailable, and it replaces the registry entry.
				if (telnetClient == null || !telnetClient.isConnected() || !telnetClient.isAvailable() ) {
					telnetClient = new NetClient(ip,port,username, PropertiesEncryptor.getInstance().decrypt(password));
					WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));
					WebLoggerRegistry.register(String.valueOf(device.getDeviceId()),telnetClient);
				}
				
				while (writeData != null) {
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					// handle ceia variables
					if (varToWrite instanceof CeiaVariable && variableIsInRange) {
						CeiaVariable ceiaVar = (CeiaVariable) varToWrite;
						
						String command = ceiaVar.getCommand();
						


						if (!StringUtils.isBlank(command)) {

							if (writeData!= null && writeData.getVariableValue()!= null)
							{
								switch (ceiaVar.getReturnDataType()) {
								// NUMERIC values are sent as integers, so command SET with 12.7
								// becomes SET 12.
								case NUMERIC:
									logger.debug("NUMERIC COMMAND VALUE="+((BigDecimal) writeData.getVariableValue()).intValue());
									int intValue = ((BigDecimal) writeData.getVariableValue()).intValue();
									String numericString = Integer.toString(intValue);
									command = command+" "+numericString;
									logger.debug("NUMERIC COMMAND="+command);
									break;

								case BOOLEAN:
									Boolean boolValue = (Boolean) writeData.getVariableValue();
									// BOOLEAN values become 1 or 0 after a space, for example SET
									// 1.
									command = command+" "+(boolValue ? 1 : 0);
									logger.debug("BOOLEAN COMMAND="+command);
									break;

								case STRING:
									// STRING values are appended after a space unchanged.
									String stringValue = writeData.getVariableValue().toString();
									logger.debug("STRING COMMAND VALUE="+stringValue);
									command = command+" "+stringValue;
									logger.debug("STRING COMMAND="+command);
									break;

								default:
									break;
								}
							}
							

							if (telnetClient!= null) {
								logger.debug("sendCommand="+command);
								telnetClient.sendCommand(command);
							}
							else
								logger.error("ERROR=Telnet client is NULL");

						}
					} else {
						logger.error("La variabile {} del device {} non è ceiaVariable",
								varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}

					// prendo il prossimo valore per il device di cui iterare le
					// variabili
					writeData = writeQueue.poll(device.getDeviceId());
				}

			}    catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione socket ceia",e);
				// On failure the client is dropped from the registry and the thread sleeps 3 s
				// before the next device.
				WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));	
				try
				{
					Thread.sleep(3000);
				}
				catch (Exception e1)
				{
					logger.error(e.getMessage());	
				}
			}
		}

		return updatedData;
	}
	
	/**
	 * Frames each in-range Idecon command as STX, command=value, ETX, and writes it to the
	 * PrintStream found in WebLoggerRegistry under the device id as text; when no stream is
	 * registered the item is dropped. The returned list is empty.
	 */
	private List<DeviceData> doIdeconWrite()  {
		final char STX = 0x02;
		final char ETX = 0x03;
		IdeconWriteQueue writeQueue = WebLoggerRegistry.get(IdeconWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				logger.error("0 WRITE IDECON");
				
				
				
				while (writeData != null) {
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					
					logger.error("1 WRITE IDECON "+(varToWrite instanceof IdeconVariable && variableIsInRange));
					// handle idecon variables
					if (varToWrite instanceof IdeconVariable && variableIsInRange) {
						IdeconVariable ideconVar = (IdeconVariable) varToWrite;
						String command = ideconVar.getCommand();
						logger.error("2 WRITE IDECON command="+command);
						// Blank commands are skipped before the registry is consulted.
						if (!StringUtils.isBlank(command)) {
							PrintStream output =  (PrintStream) WebLoggerRegistry.getobjectregistered(String.valueOf(device.getDeviceId()));						
							
							logger.error("3 WRITE IDECON output="+output);
								
								if (output!= null) {
									
									logger.error("4 WRITE IDECON ="+(writeData!= null && writeData.getVariableValue()!= null));
									if (writeData!= null && writeData.getVariableValue()!= null) {
										
										switch (ideconVar.getReturnDataType()) {
											// Example: command SPEED with numeric value 120
											// becomes SPEED=120, sent between the STX and ETX
											// characters.
											case NUMERIC:
												int intValue = ((BigDecimal) writeData.getVariableValue()).intValue();
												String numericString = Integer.toString(intValue);
												command = command+"="+numericString;
												break;
	
											// BOOLEAN values become 1 or 0 after the equals sign.
											case BOOLEAN:
												Boolean boolValue = (Boolean) writeData.getVariableValue();
												command = command+"="+(boolValue ? 1 : 0);
												break;
	
											case STRING:
												String stringValue = writeData.getVariableValue().toString();
												command = command+"="+stringValue;
												break;
	
											default:
												break;
										}
									}
									
									logger.error("5 WRITE "+STX+command+ETX);
									IOUtils.write(STX+command+ETX, output);
									
									logger.error("6 WRITE EXECUTED="+command);
							}
						}
					} else {
						logger.error("La variabile {} del device {} non è ideconVariable",
								varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}

					// prendo il prossimo valore per il device di cui iterare le
					// variabili
					writeData = writeQueue.poll(device.getDeviceId());
				}

			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione socket idecon",e);
			}
		}

		return updatedData;
	}
	
	

	/**
	 * For devices on this poller's Ethernet port, stores plain file variables in the buffer and,
	 * when a trigger variable arrives, renders a file from current buffer values in the configured
	 * format and delivers it by FTP, Samba, SFTP or to a local folder, recording SUCCESS or ERROR
	 * with a timestamp. The returned list is empty.
	 */
	private List<DeviceData> doFileWrite() {
		FileWriteQueue writeQueue = WebLoggerRegistry.get(FileWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		SmbConnection smbconnection = null;

		List<DeviceData> updatedData = Lists.newArrayList();

		// The status timestamp is taken once per call, in dd/MM/yy HH:mm:ss form.
		SimpleDateFormat timeformat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		Date date = new Date();
		logger.debug("doFileWrite lanciata");

		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				// Tests the poller's portSettings; on other ports the first item is discarded and
				// the rest stay queued.
				if (portSettings instanceof EthernetPort) {
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

					while (writeData != null) {

						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						logger.debug("doFileWrite varToWrite="+varToWrite.getDescription());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						logger.debug("doFileWrite variableIsInRange="+variableIsInRange);

						StringBuilder namefile = new StringBuilder();
						File tmpfile = null;

						if (varToWrite instanceof FileVariable && variableIsInRange) {
							FileVariable fileVar = (FileVariable) varToWrite;
							
							// The write extension picks the output format; a serialized
							// PollerFileConfig, when present, overrides it and every other write
							// setting below.
							String extension = xcfgDevice.getConfig().getWriteExtension(); 
							
							logger.debug("doFileWrite extension="+extension);
							PollerFileConfig fileConfig=null;
							if (!StringUtils.isBlank(xcfgDevice.getConfig().getFilePollerConfigSerialized())) {
								
								fileConfig = new Gson().fromJson(xcfgDevice.getConfig().getFilePollerConfigSerialized(),  PollerFileConfig.class);
								extension = fileConfig.getWriteExtension();
							}


							// Only a variable of the trigger kind for this extension (ROOT for
							// xml, TRIGGER otherwise) causes a file to be generated.
							boolean isTriggeredVariable = isTriggeredVariable(fileVar, extension);
							logger.debug("doFileWrite fileVar.getXmlType()="+fileVar.getXmlType());
							logger.debug("doFileWrite extension="+extension);
							logger.debug("doFileWrite isTriggeredVariable="+isTriggeredVariable);
							if (isTriggeredVariable) {


								String path = xcfgDevice.getConfig().getWritePath();
								String user = xcfgDevice.getConfig().getWriteUser();
								String pass = crypter.decrypt(xcfgDevice.getConfig().getWritePass());
								String domain = xcfgDevice.getConfig().getWriteDomain();
								String sharedFolder = (xcfgDevice.getConfig().getPath()!=null) ? xcfgDevice.getConfig().getPath() : "";
								// Port 22 is used when no write port is configured.
								int portnumber = (xcfgDevice.getConfig().getWritePort()!=null) ? xcfgDevice.getConfig().getWritePort(): 22;
								String writeProtocolVersion = xcfgDevice.getConfig().getWriteProtocolVersion();
								String writeTemplate = xcfgDevice.getConfig().getWriteTemplate();
								// se ci sono i dati serializzati priorità a questi
								if (!StringUtils.isBlank(xcfgDevice.getConfig().getFilePollerConfigSerialized())) {
									
									path = fileConfig.getWritePath();
									user = fileConfig.getWriteUser();
									pass = crypter.decrypt(fileConfig.getWritePass());
									domain = fileConfig.getWriteDomain();
									sharedFolder = (fileConfig.getPath()!=null) ? fileConfig.getPath() : "";
									portnumber = (fileConfig.getWritePort()!=null) ? fileConfig.getWritePort(): 22;
									writeProtocolVersion = fileConfig.getWriteProtocolVersion();
									writeTemplate = fileConfig.getWriteTemplate();
								}
								
								logger.debug("user="+user);
								logger.debug("domain="+domain);
								logger.debug("writePath="+path);
								logger.debug("writeProtocolVersion="+writeProtocolVersion);
								logger.debug("WriteTemplate="+writeTemplate);
								logger.debug("extension="+extension);
								logger.debug("portnumber="+portnumber);
								
								

								// The server host comes from the write path, the share and
								// sub-share names from the configured shared folder path.
								String server = UrlUtils.getHost(path);
								String shareFolder = UrlUtils.getShareFolder(sharedFolder);
								String subshareFolder = UrlUtils.getSubShareFolder(sharedFolder);

								logger.debug("server="+server);
								logger.debug("shareFolder="+shareFolder);
								logger.debug("subshareFolder="+subshareFolder);

								// csv and txt share writecsv through fall-through, properties and
								// ini share writeini; template fills a template file and append
								// fills it and appends to an existing file.
								switch (extension) {
								case "csv":

								case "txt":

									logger.debug("csv o txt eseguo la write");

									tmpfile = writecsv(fileVar, xcfgDevice, dataBuffer, xcfgService, xmodService, xvarService, namefile);

									break;

								case "xml":
									logger.debug("xml eseguo la write");

									tmpfile = writexml(fileVar, xcfgDevice, dataBuffer, xcfgService,xmodService, xvarService, namefile);

									break;

								case "properties":
								case "ini":
									logger.debug("eseguo la write ini o properties");

									tmpfile = writeini(fileVar, xcfgDevice, dataBuffer, xcfgService, xmodService, xvarService, namefile);

									break;

								case "template":
									logger.debug("template eseguo la write");

									tmpfile = writetemplate(fileVar, xcfgDevice, dataBuffer, xcfgService,xmodService, xvarService, namefile, writeTemplate);
									
									break;
									
								case "append":
									logger.debug("append eseguo la write");

									tmpfile = writetemplateorappend(fileVar, xcfgDevice, dataBuffer, xcfgService, xmodService, xvarService, namefile, server, portnumber, user, pass, domain, path, shareFolder, sharedFolder, subshareFolder, writeTemplate,writeProtocolVersion,path);

									break;


								}
								
								

								// Without a NAMEFILE value the name defaults to file.<extension>,
								// for example file.csv.
								if (StringUtils.isEmpty(namefile.toString())) {
									namefile.append("file.").append(extension);
								}
								logger.debug("namefile="+namefile.toString());
								boolean result=false;

								// The delivery method is chosen by name ignoring case: ftp, Samba,
								// sftp or Folder; any other name leaves result false, which
								// records ERROR.
								if (writeProtocolVersion.equalsIgnoreCase("ftp")) {

									logger.debug("saveFileOnFTPFolder="+tmpfile.getName());
									result = saveFileOnFTPFolder(server, portnumber, user, pass, path, namefile, tmpfile);
								} else if(writeProtocolVersion.equalsIgnoreCase("Samba")){
									
									logger.debug("saveFileOnSambaFolder="+tmpfile.getName());
									result = saveFileOnSambaFolder(server, portnumber, user, pass, domain, path, namefile, tmpfile);
								}
								else if(writeProtocolVersion.equalsIgnoreCase("sftp")){
									
									logger.debug("saveFileOnSFTPFolder="+tmpfile.getName());
									result = saveFileOnSFTPFolder(server, portnumber, user, pass, path, namefile, tmpfile);
								} 
								else if(writeProtocolVersion.equalsIgnoreCase("Folder")){
									
									try {
										// The target is path plus the generated name;
										// isInsideFolder rejects names that escape the folder,
										// such as ../x.csv.
										File generatedfile = new File(path+File.separator+namefile.toString());
										if (!isInsideFolder(new File(path + File.separator), generatedfile)) {
											throw new IOException("Nome file fuori dalla cartella di destinazione: " + namefile);
										}
										// copyFile with preserveFileDate true overwrites an
										// existing file of the same name.
										FileUtils.copyFile( tmpfile,generatedfile, true);
										result = true;
									} catch (Exception e) {
										logger.error(e.getMessage());
										result = false;
									}
									
								}

								if (result)
								{
									// The status is stored as STRING under the global id built by
									// GlobalIdUtil for device and variable.
									dataBuffer.addData(GlobalIdUtil.createGlobalId(device.getDeviceId(),
											writeData.getVariableId()), ReturnDataType.STRING);
									dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(),
											writeData.getVariableId()), new Date(), new Date(),"SUCCESS "+timeformat.format(date),true);
								}
								else
								{
									dataBuffer.addData(GlobalIdUtil.createGlobalId(device.getDeviceId(),
											writeData.getVariableId()), ReturnDataType.STRING);
									dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(),
											writeData.getVariableId()), new Date(), new Date(),"ERROR "+timeformat.format(date),true);
								}
							}
							else {
								// Non-trigger file variables store their value here; writecsv,
								// writeini, writexml and the template writers read exactly these
								// values when the trigger arrives.
								dataBuffer.addData(GlobalIdUtil.createGlobalId(device.getDeviceId(),
										writeData.getVariableId()), ReturnDataType.STRING);
								dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(),
										writeData.getVariableId()), new Date(), new Date(),writeData.getVariableValue(),true);
							}
						}

						// prendo il prossimo valore per il device di cui iterare le
						// variabili
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}

			} catch (Exception e) {
				// After a failure the thread sleeps 5 s before the next device; this device's
				// remaining items stay queued.
				logger.error("Errore nell'avvio della comunicazione con poller File",e);
				try
				{
					Thread.sleep(5000);
				}
				catch (Exception e1)
				{
					logger.error(e.getMessage());	
				}
			}
		}

		return updatedData;
	}

	/**
	 * Decides whether a file variable starts file generation for an extension: xml needs xmlType
	 * ROOT, the other listed extensions need TRIGGER, and any unlisted extension returns false.
	 * Comparisons are case-sensitive.
	 */
	public boolean isTriggeredVariable(FileVariable fileVar, String extension) {
		switch (extension) {
		case "csv":
		case "txt":
		case "ini":
		case "template":	
		case "append":
		case "properties":	
			if (!StringUtils.isEmpty(fileVar.getXmlType()) && fileVar.getXmlType().equals("TRIGGER")) {
				return true;
			}
			
			break;	
			
		case "xml":	 		

			if (!StringUtils.isEmpty(fileVar.getXmlType()) && fileVar.getXmlType().equals("ROOT")) {
				return true;
			}
			
			break;	
		}

		return false;
	}

    /**
     * Builds a two-line ;-separated file from writable file variables of the device that have a
     * non-empty buffer value: descriptions on the first line and values on the second. NAMEFILE
     * variables feed namefile instead and TRIGGER ones are skipped. Returns a temp file, or null
     * when fileVar is not a TRIGGER or writing fails.
     */
    public File writecsv(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile) {
        StringBuilder firstline = new StringBuilder();
        StringBuilder secondline = new StringBuilder();
        // Cleared when any file variable carries a customMachineName other than the single name
        // compared below; then only the value line is written.
        boolean headerEnabled = true;
        if (!StringUtils.isEmpty(fileVar.getXmlType())) {
            if (fileVar.getXmlType().equals("TRIGGER")) {
                for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                    String globalId = variable.getXvarElement().getGlobalId();
                    String description = variable.getXvarElement().getDescription();
                    Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                    if (var instanceof FileVariable) {
                        FileVariable nvar = (FileVariable) var;
                        if (!StringUtils.isEmpty(nvar.getCustomMachineName()) && !nvar.getCustomMachineName().equals("auriga1308xl")) {
                            headerEnabled = false;
                        }
                        // Variables with an empty buffer value or without the write flag are left
                        // out of both lines.
                        if (!StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString()) && nvar.isWrite()) {
                            //controllo che io non stia
                            //scrivendo qualcosa sul namefile
                            //o che sia il trigger per cui non devo scrivere nulla
                            if (!StringUtils.isEmpty(nvar.getXmlType()) && nvar.getXmlType().contentEquals("NAMEFILE")) {
                                // The NAMEFILE value is appended to the caller's namefile, which
                                // doFileWrite then uses as the remote file name.
                                namefile.append(dataBuffer.getData(globalId).getValue().toString());
                            } else if (!StringUtils.isEmpty(nvar.getXmlType()) && nvar.getXmlType().contentEquals("TRIGGER")) {
                                //TRIGGER non devo scrivere nulla
                            } else {
                                // The separator goes only between entries; A=1 and B=x give A;B
                                // then 1;x.
                                if (!StringUtils.isEmpty(firstline.toString())) {
                                    firstline.append(";");
                                    secondline.append(";");
                                }
                                firstline.append(description);
                                secondline.append(dataBuffer.getData(globalId).getValue().toString());
                            }
                        }
                    }//fine if FileVariable
                }//fine for che ciclo le variabili
                try {
                    // A null suffix makes createTempFile use .tmp, in the default temporary
                    // directory.
                    File tmpfile = File.createTempFile("tmp", null);
                    FileWriter fw = new FileWriter(tmpfile);
                    if (headerEnabled) {
                        fw.write(firstline.toString());
                        // Lines are separated by CR LF; no terminator follows the value line.
                        fw.write("\r\n");
                    }

                    fw.write(secondline.toString());
                    fw.flush();
                    fw.close();
                    return tmpfile;
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Builds a key = value text file from writable file variables with non-empty buffer values,
     * using xvar descriptions as keys; NAMEFILE values feed namefile and TRIGGER variables are
     * skipped. Returns a temp file, or null when fileVar is not a TRIGGER or writing fails.
     */
    public File writeini(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile) {
        StringBuilder header = new StringBuilder();
        StringBuilder body = new StringBuilder();

        if (!StringUtils.isEmpty(fileVar.getXmlType())) {
            if (fileVar.getXmlType().equals("TRIGGER")) {
                for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                    String globalId = variable.getXvarElement().getGlobalId();
                    String description = variable.getXvarElement().getDescription();
                    Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                    if (var instanceof FileVariable) {
                        FileVariable nvar = (FileVariable) var;
                        if (!StringUtils.isEmpty(nvar.getCustomMachineName()) && nvar.getCustomMachineName().equals("weinig")) {
                            // The [JOB] header is added once, when any variable carries the
                            // particular customMachineName compared here.
                            if (StringUtils.isEmpty(header)) {
                                header.append("[JOB]\n");
                            }
                        }
                        if (!StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString()) && nvar.isWrite()) {
                            //controllo che io non stia
                            //scrivendo qualcosa sul namefile
                            //o che sia il trigger per cui non devo scrivere nulla
                            if (!StringUtils.isEmpty(nvar.getXmlType()) && nvar.getXmlType().contentEquals("NAMEFILE")) {
                                logger.error("qua ci entro");
                                namefile.append(dataBuffer.getData(globalId).getValue().toString());
                            } else if (!StringUtils.isEmpty(nvar.getXmlType()) && nvar.getXmlType().contentEquals("TRIGGER")) {
                                //TRIGGER non devo scrivere nulla

                            } else {
                                // Each entry ends with a newline, for example Qty = 5.
                                body.append(description);
                                body.append(" = ");
                                body.append(dataBuffer.getData(globalId).getValue().toString());
                                body.append("\n");
                            }
                        }
                    }//fine if FileVariable
                }//fine for che ciclo le variabili
                try {
                    File tmpfile = File.createTempFile("tmp", null);
                    FileWriter fw = new FileWriter(tmpfile);
                    // The header, when present, precedes the body; e.g. [JOB] then Qty = 5.
                    if (StringUtils.isNotEmpty(header)) {
                        fw.write(header.toString());
                    }
                    fw.write(body.toString());
                    fw.flush();
                    fw.close();
                    return tmpfile;
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Builds an XML document whose root element is named after the ROOT variable's description;
     * other writable file variables become root attributes (ATTRIBUTE), child elements with text
     * (ELEMENT) or parts of namefile (NAMEFILE). Example: root Job, attribute id=5 and element
     * qty=10 give <Job id="5"><qty>10</qty></Job>. Returns null on any failure.
     */
    public File writexml(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile) {

        if (!StringUtils.isEmpty(fileVar.getXmlType())) {
            if (fileVar.getXmlType().equals("ROOT")) {
                DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder;
                try {
                    documentBuilder = documentFactory.newDocumentBuilder();
                    Document document = documentBuilder.newDocument();
                    Element root = null;
                    // Descriptions are used as XML names, so a description that is not a valid
                    // name makes createElement throw and the method return null.
                    root = document.createElement(fileVar.getDescription());
                    document.appendChild(root);
                    for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                        String globalId = variable.getXvarElement().getGlobalId();
                        String description = variable.getXvarElement().getDescription();
                        Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                        if (var instanceof FileVariable) {
                            FileVariable filevar = (FileVariable) var;
                            // When the ROOT variable carries the particular customMachineName
                            // compared here, the document is replaced by saveXmlLectraTaglioPly at
                            // the first file variable met and the loop stops.
                            if (!StringUtils.isEmpty(fileVar.getCustomMachineName()) && fileVar.getCustomMachineName().equals("lectrataglioply")) {
                                document = this.saveXmlLectraTaglioPly(device, dataBuffer, xcfgService, xmodService, xvarService, namefile, documentFactory, documentBuilder);
                                break;

                            }
                            if (!StringUtils.isEmpty(filevar.getXmlType()) && !StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())
                                    && filevar.isWrite()) {
                                // xmlType values other than ATTRIBUTE, ELEMENT and NAMEFILE,
                                // including ROOT and TRIGGER, add nothing to the document.
                                switch (filevar.getXmlType()) {
                                    case "ATTRIBUTE":
                                        Attr attr = document.createAttribute(description);
                                        attr.setValue(dataBuffer.getData(globalId).getValue().toString());
                                        root.setAttributeNode(attr);
                                        break;
                                    case "ELEMENT":
                                        Element element = document.createElement(description);
                                        element.appendChild(document.createTextNode(dataBuffer.getData(globalId).getValue().toString()));
                                        root.appendChild(element);
                                        break;
                                    case "NAMEFILE":
                                        namefile.append(dataBuffer.getData(globalId).getValue().toString());
                                        break;
                                }
                            }

                        }//fine if FileVariable
                    }//fine for che ciclo le variabili
                    // create the xml file
                    //transform the DOM Object to an XML File
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    transformerFactory.setAttribute("indent-number", 2);
                    transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                    transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
                    // Output is indented; the result goes to a temp file with prefix tmp2.
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    DOMSource domSource = new DOMSource(document);
                    File tmpfile = File.createTempFile("tmp2", null);
                    StreamResult streamResult =  new StreamResult(tmpfile);

                    transformer.transform(domSource, streamResult);
                    return tmpfile;
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Reads the template file named by writeTemplate, fills its %s placeholders in xvar item order
     * with TEMPLATE variable values, collects NAMEFILE values into namefile, and writes the result
     * to a temp file. Returns null when no template is configured or any IO step fails.
     */
    public File writetemplate(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile, String writeTemplate) {
        BufferedReader br = null;
        String allfile;
        if (StringUtils.isEmpty(writeTemplate)) {
            return null;
        }
        File template = new File(writeTemplate);
        try {
            br = new BufferedReader(new FileReader(template));
            allfile = IOUtils.toString(br);
            StringBuilder templateToReplace = new StringBuilder();
            for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                String globalId = variable.getXvarElement().getGlobalId();
                variable.getXvarElement().getDescription();
                Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                if (var instanceof FileVariable) {
                    FileVariable filevar = (FileVariable) var;
                    // Only writable variables with an xmlType and a non-empty buffer value take
                    // part.
                    if (!StringUtils.isEmpty(filevar.getXmlType()) && !StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())
                            && filevar.isWrite()) {
                        switch (filevar.getXmlType()) {
                            case "TEMPLATE":
                                // Each TEMPLATE variable fills the first "%s" still left in the
                                // template, in item order.
                                templateToReplace.setLength(0);
                                templateToReplace.append("%s");
                                // Example: template A=%s;B=%s with TEMPLATE values 1 then 2
                                // becomes A=1;B=2; placeholders left over when values run out stay
                                // as %s.
                                allfile = allfile.replaceFirst(templateToReplace.toString(), dataBuffer.getData(globalId).getValue().toString());
                                logger.debug("allfile=" + allfile);
                                break;
                            case "NAMEFILE":
                                namefile.append(dataBuffer.getData(globalId).getValue().toString());
                                logger.debug("namefile from " + globalId + "=" + namefile);
                        }
                    }
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage());
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // The filled text is written to a new temp file; any failure here returns null.
        try {
            File tmpfile = File.createTempFile("tmp2", null);
            BufferedWriter bw = new BufferedWriter((new FileWriter(tmpfile)));
            bw.write(allfile);
            bw.close();
            return tmpfile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Like writetemplate, but when a NAMEFILE value names a file that already exists at the
     * destination (FTP listing, Samba share or local folder), its content is fetched and the
     * second line of the filled template is appended to it, so repeated triggers grow one file by
     * one data line each.
     */
    public File writetemplateorappend(FileVariable fileVar, com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile, String server, Integer portnumber, String user, String pass, String domain, String path, String shareFolder, String sharedFolder, String subshareFolder, String writeTemplate, String writeProtocolVersion, String writePath) {
        BufferedReader br = null;
        String alltemplatefile;
        if (StringUtils.isEmpty(writeTemplate)) {
            return null;
        }
        File template = new File(writeTemplate);
        try {
            br = new BufferedReader(new FileReader(template));
            alltemplatefile = IOUtils.toString(br);
            StringBuilder templateToReplace = new StringBuilder();
            for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
                String globalId = variable.getXvarElement().getGlobalId();
                Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
                if (var instanceof FileVariable) {
                    FileVariable filevar = (FileVariable) var;
                    if (!StringUtils.isEmpty(filevar.getXmlType()) && !StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString())
                            && filevar.isWrite()) {
                        switch (filevar.getXmlType()) {
                            case "TEMPLATE":
                                templateToReplace.setLength(0);
                                templateToReplace.append("%s");
                                alltemplatefile = alltemplatefile.replaceFirst(templateToReplace.toString(), dataBuffer.getData(globalId).getValue().toString());
                                break;
                            case "NAMEFILE":
                                namefile.append(dataBuffer.getData(globalId).getValue().toString());
                                // FTP: connects and logs in only when user and password are both
                                // set, lists sharedFolder and downloads a matching file from
                                // subshareFolder into a temp file.
                                if (writeProtocolVersion.equalsIgnoreCase("FTP")) {
                                    FTPClient ftpClient = null;
                                    if (ftpClient == null) {
                                        ftpClient = new FTPClient();
                                    }
                                    if (!StringUtils.isEmpty(server) && !ftpClient.isConnected()) {
                                        ftpClient.connect(server, portnumber);
                                        ftpClient.setSoTimeout(60000);
                                        if ((StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pass))) {
                                            ftpClient.login(user, pass);
                                            if (ftpClient.isConnected()) {
                                                //verifico se ho già il file e nel caso gli accodo la riga del template
                                                FTPFile[] ftpfiles = ftpClient.listFiles(sharedFolder);
                                                for (FTPFile ftpfile : ftpfiles) {
                                                    if (ftpfile.getName().equals(namefile.toString())) {
                                                        InputStream inputStream = ftpClient.retrieveFileStream(subshareFolder + "/" + ftpfile.getName());
                                                        File fileloaded = File.createTempFile("tmp", null);
                                                        FileUtils.copyInputStreamToFile(inputStream, fileloaded);
                                                        inputStream.close();
                                                        BufferedReader br2 = new BufferedReader(new FileReader(fileloaded));

                                                        String allexistingfile = IOUtils.toString(br2);
                                                        br2.close();
                                                        StringBuilder finalfile = new StringBuilder();
                                                        finalfile.append(allexistingfile);
                                                        // Only line index 1 of the template is appended, so
                                                        // the template's first line, such as a header, is
                                                        // written only for a new file. Example: existing
                                                        // Qty;Code, 3;XY plus filled template Qty;Code, 5;AB
                                                        // gives Qty;Code, 3;XY, 5;AB.
                                                        finalfile.append(alltemplatefile.split("\n")[1]);
                                                        // No newline is inserted before the appended line,
                                                        // so the existing file's content must end with one
                                                        // for the new line to start on its own line.
                                                        alltemplatefile = finalfile.toString();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (writeProtocolVersion.equalsIgnoreCase("Samba")) {
                                    SmbConnection smbconnection = null;
                                    try {
                                        // Samba: looks the file up in sharedFolder on the share
                                        // named by path; any failure moves on to the next item
                                        // without appending.
                                        smbconnection = SambaUtils.connectToSambaFolder(user,pass,StringUtils.isEmpty(domain)?null:domain,UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
                                        SmbFile smbfileloaded = SambaUtils.getFileByFilename(smbconnection,sharedFolder,namefile.toString());
                                        if (smbfileloaded != null) {
                                            InputStream inputStream = smbfileloaded.getInputStream();
                                            File fileloaded = File.createTempFile("tmp", null);
                                            FileUtils.copyInputStreamToFile(inputStream, fileloaded);
                                            try {
                                                inputStream.close();
                                                smbconnection.close();
                                            } catch (Exception ignored) {}

                                            BufferedReader br2 = new BufferedReader(new FileReader(fileloaded));
                                            String allexistingfile = IOUtils.toString(br2);
                                            br2.close();
                                            StringBuilder finalfile = new StringBuilder();
                                            finalfile.append(allexistingfile);
                                            finalfile.append(alltemplatefile.split("\n")[1]);
                                            alltemplatefile = finalfile.toString();
                                        }
                                    } catch (Exception e) {
                                        continue;
                                    }
                                } else if (writeProtocolVersion.equalsIgnoreCase("Folder")) {
                                    File file;
                                    try {
                                        file = new File(writePath + File.separator + namefile);
                                        // Local folder: the file is read only when it lies inside
                                        // writePath and already exists; otherwise the template is
                                        // used as is.
                                        if (isInsideFolder(new File(writePath + File.separator), file) && file.exists()) {
                                            BufferedReader br2 = new BufferedReader(new FileReader(file));

                                            String allexistingfile = IOUtils.toString(br2);
                                            br2.close();
                                            StringBuilder finalfile = new StringBuilder();
                                            finalfile.append(allexistingfile);
                                            finalfile.append(alltemplatefile.split("\n")[1]);
                                            alltemplatefile = finalfile.toString();
                                        }
                                    } catch (Exception e) {
                                        logger.error(e.getMessage());
                                    }
                                }

                                break;

                        }
                    }
                }
            }
        } catch (IOException e) {

            logger.error(e.getMessage());
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // The combined or plain text goes to a new temp file that doFileWrite then delivers.
        try {
            File tmpfile = File.createTempFile("tmp2", null);
            BufferedWriter bw = new BufferedWriter((new FileWriter(tmpfile)));
            bw.write(alltemplatefile);
            bw.close();
            return tmpfile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Canonicalises both paths, resolving .. and symbolic links, and accepts the file only when it
     * lies strictly below base. Path.startsWith compares whole name elements, so with base /out,
     * /out/a.csv passes while /outside/a.csv, /out/../etc/x and /out itself do not.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        Path basePath = base.getCanonicalFile().toPath();
        Path filePath = file.getCanonicalFile().toPath();
        return filePath.startsWith(basePath) && !filePath.equals(basePath);
    }

    /**
     * Builds a fixed XML layout, CuttingLineImport containing Job with JobInfos, BatchSpread,
     * JobParams and Material, whose attributes come from writable file variables looked up by
     * their xvar description; for example the variable described as NumberPly supplies Material's
     * NumberPly attribute. NAMEFILE values are also appended to namefile.
     */
    public Document saveXmlLectraTaglioPly(com.dranomex.weblogger.schema.xcfg.Device device, DataBuffer dataBuffer, XcfgService xcfgService, XmodService xmodService, XvarService xvarService, StringBuilder namefile, DocumentBuilderFactory documentFactory, DocumentBuilder documentBuilder) {
        Map<String, String> vars = new HashMap<>();
        for (Item variable : xvarService.getItems(device.getDeviceId(), false)) {
            String globalId = variable.getXvarElement().getGlobalId();
            String description = variable.getXvarElement().getDescription();
            Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
            if (var instanceof FileVariable) {
                FileVariable filevar = (FileVariable) var;
                if (!StringUtils.isEmpty(dataBuffer.getData(globalId).getValue().toString()) && filevar.isWrite()) {
                    // Later items with the same description overwrite earlier ones in the map.
                    vars.put(description, dataBuffer.getData(globalId).getValue().toString());
                    if (!StringUtils.isEmpty(filevar.getXmlType()) && filevar.getXmlType().equals("NAMEFILE")) {
                        namefile.append(dataBuffer.getData(globalId).getValue().toString());
                    }
                }
            }
        }//fine for che ciclo le variabili
            // Attribute values are taken from the map by fixed keys such as JobInfosName, EnvCode
            // and MarkerName.
            Document document = documentBuilder.newDocument();
            Element root = document.createElement("CuttingLineImport");
            document.appendChild(root);
            Element job = document.createElement("Job");
            root.appendChild(job);

            Element JobInfosName = null;
            JobInfosName = document.createElement("JobInfos");
            JobInfosName.setAttribute("Name", vars.get("JobInfosName"));
            job.appendChild(JobInfosName);

            Element BatchSpread = document.createElement("BatchSpread");
            job.appendChild(BatchSpread);

            Element MarkerToCut = document.createElement("MarkerToCut");
            BatchSpread.appendChild(MarkerToCut);

            Element Marker = document.createElement("Marker");
            Marker.setAttribute("EnvCode", vars.get("EnvCode"));
            Marker.setAttribute("Name", vars.get("MarkerName"));
            MarkerToCut.appendChild(Marker);

            Element Params = document.createElement("Params");
            Params.setAttribute("GapBetweenMarkers", vars.get("GapBetweenMarkers"));
            BatchSpread.appendChild(Params);

            Element JobParams = document.createElement("JobParams");
            job.appendChild(JobParams);

            Element Requirement = document.createElement("Requirement");
            Requirement.setAttribute("Ident", vars.get("RequirementIdent"));
            JobParams.appendChild(Requirement);

            Element Realisation = document.createElement("Realisation");
            Realisation.setAttribute("Ident", vars.get("RealisationIdent"));
            JobParams.appendChild(Realisation);

            Element Material = document.createElement("Material");
            Material.setAttribute("SpreadIdent", vars.get("SpreadIdent"));
            Material.setAttribute("NumberPly", vars.get("NumberPly"));
            job.appendChild(Material);
            return document;
    }

	/**
	 * Uploads tmpfile to the FTP server under namefile, relative to the directory the server
	 * starts in after login; path appears only in log messages. Returns false when there is no
	 * file, login is rejected or an unexpected exception occurs.
	 */
	public boolean saveFileOnFTPFolder(String server, int portnumber, String user, String pass, String path, StringBuilder namefile, File tmpfile) {
		FTPClient ftpClient = null;
		boolean saved = false;
		try {
			if (tmpfile == null) {
				return false;
			}
			logger.debug("create FTPClient");
			ftpClient = new FTPClient();
			// Connection attempts time out after 30 s.
			ftpClient.setConnectTimeout(30 * 1000);
			logger.debug("ftpClient.isConnected()=" + ftpClient.isConnected());
			if (!ftpClient.isConnected() && !StringUtils.isEmpty(server)) {
				logger.debug("try to connect");
				ftpClient.connect(server, portnumber);
				logger.debug("connected!");
				// An empty password is sent when a user is set but the password is empty; without
				// a user no login happens.
				pass = StringUtils.isEmpty(pass) ? "" : pass;
				if (StringUtils.isNotEmpty(user)) {
					logger.debug("try to login");
					// A rejected login throws ProtocolInitException, caught by the generic catch
					// below, which returns false.
					if (!ftpClient.login(user, pass)) {
						throw new ProtocolInitException("Username " + user + " o password errati");
					}
					logger.debug("logged IN!");
				}

			}

			OutputStream ost = null;
			logger.debug("try to copy file " + namefile.toString() + " into: " + path);
			logger.debug("ftpClient.isConnected()=" + ftpClient.isConnected());
			try {
				// storeFileStream opens a data transfer and returns a stream for the file's
				// content.
				ost = ftpClient.storeFileStream(namefile.toString());
			} catch (FTPConnectionClosedException e) {
				logger.error("FTPConnectionClosedException", e);
			} catch (IOException e) {
				logger.error("IOException", e);
			}
			logger.debug("copyFile=" + tmpfile.getAbsolutePath());
			logger.debug("ost=" + ost);
			if (tmpfile.exists() && tmpfile.canRead()) {
				logger.debug("Il file può essere letto dal programma.");
			} else {
				logger.debug("Il file non può essere letto dal programma.");
				tmpfile.setReadable(true, false);
				if (tmpfile.exists() && tmpfile.canRead()) {
					logger.debug("Il file può essere letto dal programma.");
				} else {
					tmpfile.setReadable(true, false);
					logger.debug("Il file non può essere letto dal programma.");
				}
			}
			try {
				FileUtils.copyFile(tmpfile, ost);
			} catch (IOException e) {
				logger.error("IOException", e);
			}
			logger.debug("close OutputStream");
			ost.close();
			logger.debug("ftpClient.completePendingCommand");
			// With commons-net, completePendingCommand has to follow closing the stream of a
			// stream transfer to read the server's final reply.
			boolean completePendingCommand = ftpClient.completePendingCommand();
			logger.debug("COPIED=" + completePendingCommand);
			ShareFolderConnection.disconnectFtpClient(ftpClient);
			logger.debug("FtpClient Disconnected!");
			saved = true;
		} catch (NullPointerException e) {
			// no output stream was obtained: retry with storeFile
			saved = false;
			logger.error("NullPointerException=" + e);
			logger.debug("provo con altro metodo");
			// Open File
			InputStream inputStream;
			try {
				inputStream = new FileInputStream(tmpfile);
				logger.debug("try to copy file with ftpClient.storeFile=" + namefile.toString() + " into=" + path);
				// The fallback uploads with storeFile on the same client, opening the file itself.
				ftpClient.storeFile(namefile.toString(), inputStream);
				inputStream.close();
				ShareFolderConnection.disconnectFtpClient(ftpClient);
			} catch (Exception e1) {
				logger.error("IOException", e1);
				return false;
			}
			logger.debug("RIUSCITO");
			saved = true;

		} catch (Exception e) {
			logger.error("Exception=" + e);
			saved = false;
		}

		return saved;
	}

	/**
	 * Uploads tmpfile to path/namefile over SFTP with sshj. The host key is checked against the
	 * known hosts loaded by loadKnownHosts, password authentication happens only when user and
	 * pass are both set, and connect is given the host alone, so sshj uses its default SSH port
	 * rather than portnumber. Any failure returns false.
	 */
	public boolean saveFileOnSFTPFolder(String server, int portnumber, String user, String pass, String path, StringBuilder namefile, File tmpfile) {
		try {
			if (tmpfile == null) {
				return false;
			}
			final SSHClient client = new SSHClient();
			client.loadKnownHosts();
			client.connect(server);
			if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pass)) {
				client.authPassword(user, pass);
			}
			SFTPClient sftpClient = client.newSFTPClient();
			sftpClient.put(tmpfile.getPath(), path + "/" + namefile.toString());
			sftpClient.close();
			client.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Connects to the share named by path through SambaUtils, inserts tmpfile under namefile and
	 * disconnects; portnumber and server are not used. Failures return false after a disconnect
	 * attempt.
	 */
	public boolean saveFileOnSambaFolder(String server, int portnumber, String user, String pass, String domain, String path, StringBuilder namefile, File tmpfile) {
		boolean saved = false;
		SmbConnection smbconnection = null;
		try {
			if (tmpfile == null) {
				return false;
			}

			logger.debug("UrlUtils.getHost(path)=" + UrlUtils.getHost(path));
			logger.debug("UrlUtils.getShareFolder(path)=" + UrlUtils.getShareFolder(path));
			logger.debug("user=" + user);
			logger.debug("path=" + path);
			logger.debug("namefile.toString()=" + namefile.toString());

			smbconnection = SambaUtils.connectToSambaFolder(user, pass, StringUtils.isEmpty(domain) ? null : domain, UrlUtils.getHost(path), UrlUtils.getShareFolder(path));
			SambaUtils.insertfileinSmbDirectory(namefile.toString(), tmpfile, smbconnection, path);
			SambaUtils.disconnectToSambaFolder(smbconnection);
			saved = true;
		} catch (Exception e) {
			saved = false;
			logger.error(e.getMessage());
			try {
				SambaUtils.disconnectToSambaFolder(smbconnection);
			} catch (Exception e1) {
				logger.error(e.getMessage());
			}
		}
		return saved;

	}

	/**
	 * Sends each in-range Okuma write as an AES-encrypted JSON request on a socket kept in
	 * WebLoggerRegistry, one request per line, and reads up to 1024 bytes of reply, which are not
	 * inspected.
	 */
	private List<DeviceData> doOkumaWrite() {
		OkumaWriteQueue writeQueue = WebLoggerRegistry.get(OkumaWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				xcfgService.getPort(xcfgDevice.getPortId());
				if (portSettings instanceof EthernetPort) {
					Socket socket = (Socket) WebLoggerRegistry.getobjectregistered("" + device.getDeviceId());
					// A missing or closed socket is replaced after a 5 s pause and registered
					// under the device id as text.
					if (socket == null || socket.isClosed() || !socket.isConnected()) {
						try {
							Thread.sleep(5000);
						} catch (Exception ex) {
							logger.error(ex.getMessage());
						}
						socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort().intValue());
						WebLoggerRegistry.unregister(String.valueOf(device.getDeviceId()));
						WebLoggerRegistry.register(String.valueOf(device.getDeviceId()), socket);
					}
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof OkumaVariable && variableIsInRange) {
							OkumaVariable okumaVar = (OkumaVariable) varToWrite;
							if (okumaVar.getWriteEndpoint() != null) {
								// Request parameters are added in order from param0 to param4,
								// skipping empty ones, with the queued value last; for example
								// param0 A, param2 B and value 7 give parameters A, B, 7.
								OkumaReq req = new OkumaReq("CLD",okumaVar.getWriteEndpoint(),okumaVar.getObjectclass());
								if (StringUtils.isNotEmpty(okumaVar.getParam0())) {
									req.addparam(okumaVar.getParam0());
								}
								if (StringUtils.isNotEmpty(okumaVar.getParam1())) {
									req.addparam(okumaVar.getParam1());
								}
								if (StringUtils.isNotEmpty(okumaVar.getParam2())) {
									req.addparam(okumaVar.getParam2());
								}
								if (StringUtils.isNotEmpty(okumaVar.getParam3())) {
									req.addparam(okumaVar.getParam3());
								}
								if (StringUtils.isNotEmpty(okumaVar.getParam4())) {
									req.addparam(okumaVar.getParam4());
								}
								
								if (writeData.getVariableValue()!=null) {
									req.addparam(writeData.getVariableValue().toString());
									// The row and the buffer receive the requested value before
									// anything is sent, regardless of the reply.
									updatedData.add(new DeviceData(okumaVar.getVariableId(), new Date(), writeData.getVariableValue()));

									dataBuffer.setDataValue("G_" + device.getDeviceId() + "_" + writeData.getVariableId(), new Date(), new Date(), writeData.getVariableValue(), true);	
								}
								// The request is serialized with Gson, encrypted with AESUtils and
								// terminated with a newline.
								String aesstring = new AESUtils().encryptwithAES(new Gson().toJson(req));
								IOUtils.write( aesstring + "\n", socket.getOutputStream());
								
								InputStream inputStr = socket.getInputStream();
								byte[] ar = new byte[1024];
								// No read timeout is set on this socket, so the read waits until
								// the peer sends data or closes the connection.
								inputStr.read(ar);
							}						
						} else {
							logger.error("La variabile {} del device {} non è Okuma", varToWrite.getVariableId(), device.getDeviceId());
							if (!variableIsInRange) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
							}
						}
						
						writeData = writeQueue.poll(device.getDeviceId());
					}
				}	
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione con robot Comau", e);
				// The socket is dropped from the registry after a failure, so the next pass
				// reconnects after the 5 s pause.
				WebLoggerRegistry.unregister("" + device.getDeviceId());
				try {
					Thread.sleep(5000);
				} catch (Exception ex) {
					logger.error(e.getMessage());
				}
			}
		}
		return updatedData;
	}
	/**
	 * Opens a fresh socket for every queued item, closing the previous one, and sends the write
	 * command, a space and the value with no line terminator; nothing is read back and the
	 * returned list is empty.
	 */
	private List<DeviceData> doNgcWrite() {
		NgcWriteQueue writeQueue = WebLoggerRegistry.get(NgcWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			Socket socket = null;
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				while (writeData != null) {
					if (socket != null) socket.close();
					socket = new Socket(xcfgDevice.getConfig().getIpAddress(), xcfgDevice.getConfig().getPort().intValue());
					// A 2 s read timeout is set, though this method only writes.
					socket.setSoTimeout(2000);
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof NgcVariable && variableIsInRange) {
						NgcVariable ngcVar = (NgcVariable) varToWrite;

						String writeCommand = ngcVar.getWriteCommand();
						// Example: write command SETFEED with value 150 sends SETFEED 150.
						writer.write(writeCommand + " " + writeData.getVariableValue().toString());
						writer.flush();
					} else {
						logger.error("La variabile {} del device {} non è Ngc", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Ngc", e);
			} finally {
				// The last socket opened for the device is closed here; close errors are ignored.
				if (socket != null){
					try {
						socket.close();
					} catch (IOException e) {
						// Ignore exception
					}
				}
			}
		}
		return updatedData;
	}
	/**
	 * Reads once from the socket with a 5 s timeout into a 1024-byte buffer and returns the whole
	 * buffer as a String in the platform charset, so unused bytes appear as NUL characters after
	 * the reply. Returns null when the socket is not connected or the read fails, including on
	 * timeout.
	 */
	public static String readrequest(Socket socket) throws IOException {

		if (!socket.isConnected()) {
			return null;
		}

		try {
			InputStream inputStr = socket.getInputStream();
			socket.setSoTimeout(5000);
			byte[] ar = new byte[1024];
			inputStr.read(ar);
				
			return new String(ar);

	    } catch (Exception e) {
	 
	    }
		return null;
	}

	/**
	 * Does not contact the device: each in-range Acousticinsight variable's queued value is
	 * returned as its new reading, so mergeData puts it in place of the polled value.
	 */
	private List<DeviceData> doAcousticinsightWrite() {
		AcousticinsightWriteQueue writeQueue = WebLoggerRegistry.get(AcousticinsightWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}

			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof AcousticinsightVariable && variableIsInRange) {
						AcousticinsightVariable acousticVar = (AcousticinsightVariable) varToWrite;

						updatedData.add(new DeviceData(acousticVar.getVariableId(), new Date(), writeData.getVariableValue()));
					} else {
						logger.error("La variabile {} del device {} non è Acoustic quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}

					writeData = writeQueue.poll(device.getDeviceId());
				}

			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fins", e);
			}

		}
		return updatedData;
	}

	/**
	 * Writes Fins variables through an OmronFinsUdp or OmronFinsNet client, chosen by the
	 * transport setting, and re-reads each successful write through
	 * FinsProtocolController.readData, so rows hold the device's value after the write.
	 */
	private List<DeviceData> doFinsWrite() {
		FinsWriteQueue writeQueue = WebLoggerRegistry.get(FinsWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device: devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				logger.debug("Esecuzione scritture Fins per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				String ip = xcfgDevice.getConfig().getIpAddress();
				int port = xcfgDevice.getConfig().getPort();
				// Only the exact text UDP selects UDP; anything else, including a missing setting,
				// uses TCP.
				boolean udpTransport = xcfgDevice.getConfig().getTransport() != null && xcfgDevice.getConfig().getTransport().equals("UDP");
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				OmronFinsUdp finsUDP = null;
				OmronFinsNet finsTCP = null;
				if (udpTransport) {
					finsUDP = new OmronFinsUdp(ip,port);
					finsUDP.SA1 = 1;
					// DA1 is taken from the s7Rack configuration field in both transports.
					finsUDP.DA1 = xcfgDevice.getConfig().getS7Rack().byteValue();
				} else {
					finsTCP = new OmronFinsNet(ip,port);
					finsTCP.SA1 = (byte)0;
					finsTCP.DA1 = xcfgDevice.getConfig().getS7Rack().byteValue();
					// Only the TCP client is connected explicitly; a failed connection throws and
					// skips this device's remaining items.
					OperateResult connection = finsTCP.ConnectServer(); 
					if (!connection.IsSuccess) {
						logger.error("Errore nell'avvio della comunicazione Fins");
						throw new Exception("Impossibile connettere il device Fins");
					}
				}
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
		        	if (!(varToWrite instanceof FinsVariable) || !variableIsInRange) {
		        		logger.error("La variabile {} del device {} non è Fins quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
		        		if (!variableIsInRange)
		        			logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
		        		writeData = writeQueue.poll(device.getDeviceId());
		        		continue;
		        	}
		        	try {
		        		FinsVariable finsVar = (FinsVariable)varToWrite;
		        		OperateResult res = null;
		        		logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
		        		if (finsVar.isWrite()) {
		        			// The address is the memory area followed by the address, for example
		        			// D and 100 give D100.
		        			String addr = finsVar.getMemArea() + finsVar.getAddress();
		        			try {
			            		switch (finsVar.getFinsDataType()) {
				        			case BOOLEAN:
				        				// A BOOLEAN with a bit number is written as a
				        				// read-modify-write of the 16-bit word; without a bit the
				        				// boolean is written to the address directly.
				        				if (finsVar.getBit() != null) {
				        					OperateResultExOne<Short> value = udpTransport ? finsUDP.ReadInt16(addr) : finsTCP.ReadInt16(addr);
				        					if (value.IsSuccess) {
				        						String strValueToWrite = writeData.getVariableValue().toString();
					        					// Only false, in any case, and 0 mean false; any
					        					// other text, such as no, counts as true.
					        					Boolean bool = strValueToWrite.equalsIgnoreCase("false") || strValueToWrite.equals("0") ? Boolean.FALSE : Boolean.TRUE;
				        						// Set: OR with 2^bit. Clear: AND with 65535 - 2^bit.
				        						// Word 5 with bit 1 set gives 7; word 5 with bit 2
				        						// cleared uses mask 0xFFFB and gives 1.
				        						short bitmask = (bool) ? (short)Math.pow(2d, finsVar.getBit()) : (short)(65535 - (short)Math.pow(2d, finsVar.getBit()));
				        						short valToWrite = (bool) ? (short)(value.Content | bitmask) : (short)(value.Content & bitmask);
				        						res = udpTransport ? finsUDP.Write(addr, valToWrite) : finsTCP.Write(addr, valToWrite);
				        					}
				        				} else {
				        					String strValueToWrite = writeData.getVariableValue().toString();
				        					Boolean bool = strValueToWrite.equalsIgnoreCase("false") || strValueToWrite.equals("0") ? Boolean.FALSE : Boolean.TRUE;
				        					res = udpTransport ? finsUDP.Write(addr, bool) : finsTCP.Write(addr, bool);
				        				}
				        				break;
				        			case INT_16:
				        				// Numeric types take the BigDecimal value narrowed with
				        				// shortValue, intValue, longValue, floatValue or
				        				// doubleValue, dropping any fraction for the integer
				        				// types.
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).shortValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).shortValue());
				        				break;
				        			case INT_32:
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).intValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).intValue());
				        				break;
				        			case INT_64:
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).longValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).longValue());
				        				break;
				        			case FLOAT:
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).floatValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).floatValue());
				        				break;
				        			case DOUBLE:
				        				res = udpTransport ? finsUDP.Write(addr, ((BigDecimal)writeData.getVariableValue()).doubleValue()) : finsTCP.Write(addr, ((BigDecimal)writeData.getVariableValue()).doubleValue());
				        				break;
				        			case STRING:
				        				// A null or empty value writes an empty Unicode string.
				        				if (writeData.getVariableValue() == null || StringUtils.isEmpty(writeData.getVariableValue().toString())) {
				        					res = udpTransport ? finsUDP.WriteUnicodeString(addr, "") : finsTCP.WriteUnicodeString(addr, "");
				        				} else
				        					res = udpTransport ? finsUDP.WriteUnicodeString(addr,writeData.getVariableValue().toString()) : finsTCP.WriteUnicodeString(addr,writeData.getVariableValue().toString());
				        				break;
			        				default:
			        					throw new NotWritableException(finsVar.getVariableId());
			            		}
		        			} catch (Exception e) {
								// NotWritableException reaches the per-item handler below; any
								// other error is logged and leaves res null, so no re-read row is
								// added.
								if (e instanceof NotWritableException) throw (NotWritableException) e;
								logger.error(e.getMessage());
							}
		        		}
		        		logger.debug("Rilettura variabile appena scritta");
		        		//rileggo la variabile appena scritta
		        		if (res != null && res.IsSuccess) {
		        			Object reRead = udpTransport ? FinsProtocolController.readData(finsUDP, finsVar) : FinsProtocolController.readData(finsTCP, finsVar);
		        			updatedData.add(new DeviceData(finsVar.getVariableId(), new Date(), reRead));
		        		}
	        			
		        	} catch (NotWritableException e) {
		        		logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
		        	}
					writeData = writeQueue.poll(device.getDeviceId());
				}
				// Only the TCP client has a connection to close; the UDP client is dropped.
				if (finsTCP != null) finsTCP.ConnectClose();
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fins", e);
			}
		}
		return updatedData;
	}
	
	/**
	 * Writes Melsec variables through a MelsecConnector built from the configured PLC type, with
	 * network and station numbers taken from the rack and slot fields (0 when unset).
	 */
	private List<DeviceData> doMelsecWrite() {
		MelsecWriteQueue writeQueue = WebLoggerRegistry.get(MelsecWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device: devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) continue;
			try {
				logger.debug("Esecuzione scritture Melsec per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				String ip = xcfgDevice.getConfig().getIpAddress();
				int port = xcfgDevice.getConfig().getPort();
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				int networkNumber = xcfgDevice.getConfig().getS7Rack() != null ? xcfgDevice.getConfig().getS7Rack().intValue() : 0;
				int stationNumber = xcfgDevice.getConfig().getS7Slot() != null ? xcfgDevice.getConfig().getS7Slot().intValue() : 0;
				// valueOf throws for a PLC type name that is not in MELSEC_TYPE; the outer catch
				// then skips the device.
				MelsecConnector melsecPlc = new MelsecConnector(MelsecConnector.MELSEC_TYPE.valueOf(xcfgDevice.getConfig().getMelsecPlcType()));
				boolean connection = melsecPlc.connectServer(ip, port, networkNumber, stationNumber);
				if (!connection) {
					logger.error("Errore nell'avvio della comunicazione Melsec");
					throw new Exception("Impossibile connettere il device Melsec");
				}
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
		        	if (!(varToWrite instanceof MelsecVariable) || !variableIsInRange) {
		        		logger.error("La variabile {} del device {} non è Melsec quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
		        		if (!variableIsInRange)
		        			logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
		        		writeData = writeQueue.poll(device.getDeviceId());
		        		continue;
		        	}
		        	try {
		        		MelsecVariable melsecVar = (MelsecVariable)varToWrite;
		        		Boolean writeResult = null;
		        		logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
		        		if (melsecVar.isWrite()) {
		        			String addr = melsecVar.getMemArea() + melsecVar.getAddress();
		        			try {
			            		switch (melsecVar.getMelsecDataType()) {
				        			case BOOLEAN:
				        				// BOOLEAN writes in the word-access areas W, D, C, T, Z, S
				        				// and R are read-modify-writes of a 16-bit word with the
				        				// same bit masks as in doFinsWrite; other areas use
				        				// WriteBool.
				        				List<String> wordAccessMemAreas = Arrays.asList("W","D","C","T","Z","S","R");
				        				String memArea = melsecVar.getMemArea();
				        				if (wordAccessMemAreas.contains(memArea)) {
				        					OperateResultExOne<Short> value = melsecPlc.ReadInt16(addr);
				        					if (value.IsSuccess) {
				        						String strValueToWrite = writeData.getVariableValue().toString();
					        					// false in any case and 0 mean false, any other text
					        					// true.
					        					Boolean bool = strValueToWrite.equalsIgnoreCase("false") || strValueToWrite.equals("0") ? Boolean.FALSE : Boolean.TRUE;
				        						short bitmask = (bool) ? (short)Math.pow(2d, melsecVar.getBit()) : (short)(65535 - (short)Math.pow(2d, melsecVar.getBit()));
				        						short valToWrite = (bool) ? (short)(value.Content | bitmask) : (short)(value.Content & bitmask);
				        						writeResult = melsecPlc.WriteInt16(addr, valToWrite);
				        					}
				        				} else {
				        					String strValueToWrite = writeData.getVariableValue().toString();
				        					Boolean bool = strValueToWrite.equalsIgnoreCase("false") || strValueToWrite.equals("0") ? Boolean.FALSE : Boolean.TRUE;
				        					writeResult = melsecPlc.WriteBool(addr, bool);
				        				}
				        				break;
				        			case INT_16:
				        				// Numeric types narrow the BigDecimal value to the target
				        				// width; STRING writes use the variable's configured
				        				// string length.
				        				writeResult = melsecPlc.WriteInt16(addr, ((BigDecimal)writeData.getVariableValue()).shortValue());
				        				break;
				        			case INT_32:
				        				writeResult = melsecPlc.WriteInt32(addr, ((BigDecimal)writeData.getVariableValue()).intValue());
				        				break;
				        			case INT_64:
				        				writeResult = melsecPlc.WriteInt64(addr, ((BigDecimal)writeData.getVariableValue()).longValue());
				        				break;
				        			case FLOAT:
				        				writeResult = melsecPlc.WriteFloat(addr, ((BigDecimal)writeData.getVariableValue()).floatValue());
				        				break;
				        			case DOUBLE:
				        				writeResult = melsecPlc.WriteDouble(addr, ((BigDecimal)writeData.getVariableValue()).doubleValue());
				        				break;
				        			case STRING:
				        				writeResult = melsecPlc.WriteString(addr, writeData.getVariableValue().toString(), melsecVar.getStrLength());
				        				break;
			        				default:
			        					throw new NotWritableException(melsecVar.getVariableId());
			            		}
		        			} catch (Exception e) {
								logger.error(e.getMessage());
								return null;
							}
		        		}
		        		logger.debug("Rilettura variabile appena scritta");
		        		//rileggo la variabile appena scritta
		        		if (writeResult != null && writeResult) {
		        			Object reRead = null;
		        			switch (melsecVar.getMelsecDataType()) {
		        			case BYTE:
		        				OperateResultExOne<byte[]> valueByte = melsecPlc.Read(getAddressString(melsecVar), melsecVar.getStrLength());
		        				reRead = valueByte.IsSuccess ? valueByte.Content : null;
		        			case BOOLEAN:
		        				List<String> onlyWordAccessMemAreas = Arrays.asList("W","D","C","T","Z","S","R");
			        			if (onlyWordAccessMemAreas.contains(melsecVar.getMemArea().toUpperCase())) { 
			        				OperateResultExOne<Short> value = melsecPlc.ReadInt16(getAddressString(melsecVar));
				        			if (value.IsSuccess) {
				        				reRead = ((value.Content >> melsecVar.getBit()) & 1);
				        			} else {
				        				reRead = null;
				        			}
			        			} else {
				        			OperateResultExOne<Boolean> value = melsecPlc.ReadBool(getAddressString(melsecVar));
				        			reRead = value.IsSuccess ? value.Content : null;
			        			}
		        			case INT_16:
		        				OperateResultExOne<Short> value16 = melsecPlc.ReadInt16(getAddressString(melsecVar));
		        				reRead = value16.IsSuccess ? value16.Content : null;
		        			case INT_32:
		        				OperateResultExOne<Integer> value32 = melsecPlc.ReadInt32(getAddressString(melsecVar));
		        				reRead = value32.IsSuccess ? value32.Content : null;
		        			case INT_64:
		        				OperateResultExOne<Long> value64 = melsecPlc.ReadInt64(getAddressString(melsecVar));
		        				reRead = value64.IsSuccess ? value64.Content : null;
		        			case FLOAT:
		        				OperateResultExOne<Float> valueFloat = melsecPlc.ReadFloat(getAddressString(melsecVar));
		        				reRead = valueFloat.IsSuccess ? valueFloat.Content : null;
		        			case DOUBLE:
		        				OperateResultExOne<Double> valueDouble = melsecPlc.ReadDouble(getAddressString(melsecVar));
		        				reRead = valueDouble.IsSuccess ? valueDouble.Content : null;
		        			case STRING:
		                		OperateResultExOne<String> valueStr = melsecPlc.ReadString(getAddressString(melsecVar), melsecVar.getStrLength());
		        				reRead = valueStr.IsSuccess ? valueStr.Content : null;
		        				break;
							default:
								break;
		                	}
		        			reRead = null;
		        			updatedData.add(new DeviceData(melsecVar.getVariableId(), new Date(), reRead));
		        		}
	        			
		        	} catch (NotWritableException e) {
		        		logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
		        	}
					writeData = writeQueue.poll(device.getDeviceId());
				}
				// The connection is closed after the device's queue has been drained.
				if (melsecPlc != null) melsecPlc.closeConn();
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Melsec", e);
			}
		}
		return updatedData;
	}
	
	/**
	 * Concatenates memory area and address, for example D and 200 give D200, the same form as the
	 * inline address in doMelsecWrite.
	 */
	private static String getAddressString(MelsecVariable melsecVar) {
		return melsecVar.getMemArea() + melsecVar.getAddress();
	}

	/**
	 * Procedura di restart pollers
	 */
	public void restartPollers() {
		logger.debug("Restart del poller sulla porta {}",portSettings.getPortId());
		
		// Each device's onWebloggerRestart runs in its own try, so a failing device prints its
		// stack trace and the others still get the call.
		for (Device device : devices) {
			try {
				device.onWebloggerRestart();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Writes EthernetIP tags by reading the tag's current CIPData, setting element 0 from the
	 * queued value according to the variable's data type, writing it back and re-reading the tag
	 * to build the returned row.
	 */
	private List<DeviceData> doEthernetipWrite() throws InterruptedException{
		
		EthernetipWriteQueue writeQueue = WebLoggerRegistry.get(EthernetipWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		// Declared outside the device loop; the finally below closes the client created for each
		// device.
		EtherNetIP plc = null;
		
		for(Device device : devices) {
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				logger.debug("Esecuzione scritture EthernetIp per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();
				// The slot comes from the s7Slot configuration field, 0 when unset.
				int slot = deviceXcfgConfig.getS7Slot() != null ? deviceXcfgConfig.getS7Slot()
						: 0;
				
				plc = new EtherNetIP(deviceXcfgConfig.getIpAddress(), slot);
				
				plc.connectTcp();

				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				while(writeData != null) {
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					
					boolean variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					
					if(!(varToWrite instanceof EthernetipVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è EthernetIP quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange)
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						writeData = writeQueue.poll(device.getDeviceId());
						continue;
					}

					try {
						
						EthernetipVariable var = (EthernetipVariable) varToWrite;
						
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						CIPData value = null;
						// The current value is read to obtain a CIPData of the tag's own type;
						// only its element 0 is changed before the write.
						value = plc.readTag(var.getTagName());

						switch(var.getDataType()) {
							case "BOOL":
								// The queued value must be a Boolean here; true is stored as 1,
								// false as 0.
								value.set(0, ((boolean) writeData.getVariableValue() ? 1 : 0));
								break;
							case "BYTE":
							case "WORD":
							case "DWORD":
							case "LWORD":
							case "DATE":							
							case "TIME":
							case "DATE_AND_TIME":
							case "TIME_OF_DAY":
							case "SINT":
							case "INT":
							case "DINT":
							case "USINT":
							case "UINT":
							case "UDINT":
							case "LINT":
							case "ULINT":
								// Integer and date/time types take the BigDecimal's integer part,
								// so 12.9 is written as 12.
								value.set(0, ((BigDecimal) writeData.getVariableValue()).toBigInteger());
								break;
							case "REAL":
							case "LREAL":
								value.set(0, (BigDecimal) writeData.getVariableValue());
								break;
							case "STRUCT":
							case "STRUCT_STRING":
								// Structure types are set from the value's text.
								value.setString(writeData.getVariableValue().toString());
								break;
							default:
								throw new NotWritableException(var.getVariableId());
						}
						
						plc.writeTag(var.getTagName(), value);
						
						logger.debug("Rilettura variabile appena scritta");
						
						CIPData updated = plc.readTag(var.getTagName());
						
						// The re-read is converted from the CIPData text: BOOL through
						// Boolean.parseBoolean, REAL and LREAL to BigDecimal, structures via
						// getString, and every other type to BigInteger.
						switch(var.getDataType()) {
							case "BOOL":
								updatedData.add(new DeviceData(var.getVariableId(), new Date(), Boolean.parseBoolean(updated.toString())));
								break;
							case "REAL":
							case "LREAL":
								updatedData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(updated.toString())));
								break;
							case "STRUCT":
							case "STRUCT_STRING":
								updatedData.add(new DeviceData(var.getVariableId(), new Date(), updated.getString()));
								break;
							default:
								updatedData.add(new DeviceData(var.getVariableId(), new Date(),new BigInteger(updated.toString())));
								break;
						}
						
					} catch(NotWritableException e) {
						logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
					} catch(InterruptedException e) {
						throw e;
					} catch(IOException e) {
						logger.error("Errore durante la scrittura dati sul device", e);
					} catch(ModbusTransportException e) {
						if(e.getCause() instanceof IOException) {
							logger.error("Errore durante la scrittura dati sul device", e);
						}
						if(e.getCause() instanceof InterruptedException) {
							logger.debug("Richiesta interruzione scansione device");
							throw (InterruptedException) e.getCause();
						}
					} catch(ErrorResponseException e) {
						logger.error("La risposta ottenuta è un errore", e);
					} catch(RuntimeException e) {
						logger.error("Errore imprevisto durante la scrittura dati sul device", e);
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione EthernetIP", e);
			} finally {
				// The client is closed after each device, whether its items succeeded or failed;
				// close errors are ignored.
				if(plc != null) {
					logger.debug("Disconnessione comunicazione EthernetIP");
					try {
						plc.close();
					}catch (Exception e) {
						//ignore
					}
				}
			}
			
		}
		
		return updatedData;
		
	}
	
	
	private List<DeviceData> doFanucWrite() throws InterruptedException{
		
		FanucWriteQueue writeQueue = WebLoggerRegistry.get(FanucWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		for(Device device : devices) {
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				logger.debug("Esecuzione scritture Fanuc per il device {}", device.getDeviceId());
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				
				String ip = WebLoggerRegistry.get(WebLoggerConfig.class)
						.getConfig("weblogger.properties")
						.getString("fanucCommunicatorSocketAddr", "127.0.0.1");
				int port = WebLoggerRegistry.get(WebLoggerConfig.class)
						.getConfig("weblogger.properties")
						.getInt("fanucCommunicatorSocketPort", 5555);
				
				FanucPartManager fanucManager = new FanucPartManager(ip, port, 2000);
				
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				while(writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					
					boolean variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					
					if(!(varToWrite instanceof FanucVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è Fanuc quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange)
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						writeData = writeQueue.poll(device.getDeviceId());
						continue;
					}

					try {

						String retValue = "";
						
						// The queued value must be a BigDecimal; a ClassCastException escapes the
						// per-item handlers, so the outer catch skips the device's remaining
						// items.
						BigDecimal toWrite =(BigDecimal)writeData.getVariableValue();						
						
						FanucVariable var = (FanucVariable) varToWrite;
						
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						
						if(var.isWrite() && !StringUtils.isEmpty(var.getWriteFunction())) {
							
							if(var.getWriteFunction().equalsIgnoreCase("cnc_wrmacro")){
								// cnc_wrmacro: param1 is parsed as a short and the value sent as a
								// double.
								retValue = fanucManager.sendCallToFanuc(ip, 
										port, 
										FanucRequests.setMacroRequest(
												Short.parseShort(var.getParam1()),												
												toWrite.doubleValue()));
							}else if(var.getWriteFunction().equalsIgnoreCase("pmc_wrpmcrng")){
								// pmc_wrpmcrng: the value is sent as an int together with param1
								// to param4 parsed as shorts.
								retValue = fanucManager.sendCallToFanuc(ip, 
										port, 
										FanucRequests.setPlcRequest(
												toWrite.intValue(),
												Short.parseShort(var.getParam1()),												
												Short.parseShort(var.getParam2()),
												Short.parseShort(var.getParam3()),
												Short.valueOf(var.getParam4())));
							}else{
								throw new NotWritableException(var.getVariableId());
							}
							
							// A reply of 0 means success; any other reply raises IOException,
							// which is logged and skips the re-read for this item.
							if(!retValue.equalsIgnoreCase("0"))
								throw new IOException();
							
						}
						
						logger.debug("Rilettura variabile appena scritta");
						
						// The re-read runs for every Fanuc item that reached here, including
						// non-writable ones; its reply must be numeric text to become a
						// BigDecimal.
						retValue = fanucManager.sendCallToFanuc(ip, 
								port, 
								FanucRequests.getCompiledRequest(var));
						
						updatedData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(retValue)));
						
						
					} catch(NotWritableException e) {
						logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
					} catch(IOException e) {
						logger.error("Errore durante la scrittura dati sul device", e);
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fanuc", e);
			} 
			
		}
		
		return updatedData;
		
	}
	
	/**
	 * Uses one FocasRequests per device: connects lazily, switches the CNC path when the
	 * variable's path differs from the current one, writes when the variable is writable and has a
	 * write endpoint, and always re-reads so the row holds the device's value.
	 */
	private List<DeviceData> doFocasWrite() throws InterruptedException{
		
		FocasWriteQueue writeQueue = WebLoggerRegistry.get(FocasWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		for(Device device : devices) {
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				logger.debug("Esecuzione scritture Focas per il device {}", device.getDeviceId());
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				FocasRequests requests = new FocasRequests(xcfgDevice);
				
				while(writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					
					boolean variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					
					if(!(varToWrite instanceof FocasVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è Fanuc quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange)
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						writeData = writeQueue.poll(device.getDeviceId());
						continue;
					}

					try {

						FocasVariable var = (FocasVariable) varToWrite;
						
						// The connect request is sent only when the client reports it is not
						// connected, so one connection serves the device's whole queue.
						if(!requests.isConnected()){
							requests.sendConnectRequest();
						}
						
						//check if i need to change the Path to Read / Write the variable
						if(requests.getCurrentPath() != var.getPath()){
							requests.changePath(var.getPath());
						}
						
						// Queued values must be BigDecimal; a failed cast is caught by the
						// per-item handler.
						BigDecimal toWrite =(BigDecimal)writeData.getVariableValue();	

						
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						
						if(var.isWrite() && !StringUtils.isEmpty(var.getWriteEndpoint())) {
							
							requests.makeWriteRequest(var, toWrite);
							
						}
						
						logger.debug("Rilettura variabile appena scritta");
						
						Object retValue = null;
						
						retValue = requests.makeReadRequest(var);
						
						updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						
						
					} catch(Exception e) {
						// Any failure on one item is logged and the loop goes on with the next
						// item.
						logger.error("Errore durante la scrittura dati sul device", e);
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fanuc", e);
			} 
			
		}
		
		return updatedData;
		
	}
	
	/**
	 * Same flow as doFocasWrite without path switching, for NidaqmxRequests and Boolean values;
	 * the row holds the value re-read after the write.
	 */
	private List<DeviceData> doNidaqmxWrite() throws InterruptedException{
		
		NidaqmxWriteQueue writeQueue = WebLoggerRegistry.get(NidaqmxWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		for(Device device : devices) {
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				logger.debug("Esecuzione scritture Nidaqmx per il device {}", device.getDeviceId());
				
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				NidaqmxRequests requests = new NidaqmxRequests(xcfgDevice);
				
				while(writeData != null) {

					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					
					boolean variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					
					if(!(varToWrite instanceof NidaqmxVariable) || !variableIsInRange) {
						logger.error("La variabile {} del device {} non è Nidaqmx quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if(!variableIsInRange)
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						writeData = writeQueue.poll(device.getDeviceId());
						continue;
					}

					try {

						NidaqmxVariable var = (NidaqmxVariable) varToWrite;
						
						if(!requests.isConnected()){
							requests.sendConnectRequest();
						}
						
						// Queued values must be Boolean here.
						Boolean toWrite =(Boolean)writeData.getVariableValue();	

						
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						
						if(var.isWrite() && !StringUtils.isEmpty(var.getWriteEndpoint())) {
							
							requests.makeWriteRequest(var, toWrite);
							
						}
						
						logger.debug("Rilettura variabile appena scritta");
						
						Object retValue = null;
						
						retValue = requests.makeReadRequest(var);
						
						updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						
						
					} catch(Exception e) {
						logger.error("Errore durante la scrittura dati sul device", e);
					}
					
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Nidaqmx", e);
			} 
			
		}
		
		return updatedData;
		
	}
	
	
	/**
	 * Applies queued writes to XmodVirtualVariable entries by storing the value straight into the
	 * DataBuffer under the id from GlobalIdUtil; other variable types are dropped without a log
	 * line and the returned list is empty.
	 */
	private List<DeviceData> doVirtualVariableWrite(){
		
		VirtualVariableWriteQueue writeQueue = WebLoggerRegistry.get(VirtualVariableWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		List<DeviceData> updatedData = Lists.newArrayList();
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/YY HH:mm:ss");
		Date d = new Date();
		
		for(Device device : devices) {
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if(writeData == null) {
				continue;
			}
			
			try {

				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());

				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				
				DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
				
				while(writeData != null) {
					
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					if(varToWrite instanceof XmodVirtualVariable){
						
						dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(), writeData.getVariableId()), new Date(), new Date(), writeData.getVariableValue(),true);
					}
					writeData = writeQueue.poll(device.getDeviceId());
					
				}
				
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione", e);
				try {
					// sleep is the static Thread.sleep inherited by this class, so this pause
					// blocks the poller thread for 5 s.
					sleep(5000);
				} catch (Exception e2) {
					logger.error(e.getMessage());
				}
			}		
		}
		
		return updatedData;
		
	}

	/**
	 * For Ethernet-port devices, a Cigiemme variable of type TRIGGER sends a START request built
	 * from the TOWRITE variables through the CigiemmeSocketRequestor found in the registry and
	 * stores SUCCESS or ERROR with a timestamp; other Cigiemme variables just store their value.
	 * No range check is applied here.
	 */
	private List<DeviceData> doCigiemmeWrite() {
		//esecuzione scritture su device (se ci sono)
		CigiemmeWriteQueue cgmWriteQueue = WebLoggerRegistry.get(CigiemmeWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		SimpleDateFormat timeformat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		Date date =new Date();
		for (Device device : devices) {
			//verifico se ci sono scritture bufferizzate
			VariableWriteData writeData = cgmWriteQueue.poll(device.getDeviceId());
			if(writeData == null){
				continue;
				}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);

				//Le scritture vengono eseguite solo se la linea è di tipo Ethernet
				if (portSettings instanceof EthernetPort){
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
					while(writeData != null){
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						
						if (varToWrite instanceof CigiemmeVariable){
							CigiemmeVariable cgmVar=(CigiemmeVariable)varToWrite;
							logger.error("cgmVar.getDescription()="+cgmVar.getDescription());
							logger.error("cgmVar.getType()="+cgmVar.getType());
							if (!StringUtils.isBlank(cgmVar.getType()) && cgmVar.getType().equals("TRIGGER")){
								boolean result=false;
								List<String> parameters=new ArrayList<String>();
								List<String> values=new ArrayList<String>();
								for(Item variable: xvarService.getItems(device.getDeviceId(), false)){
									String globalId = variable.getXvarElement().getGlobalId();
									Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(variable.getXvarElement().getDeviceId()), variable.getXvarElement().getVariableId());
									if (var instanceof CigiemmeVariable){
										CigiemmeVariable v=(CigiemmeVariable)var;
										// Only variables of type TOWRITE supply values; string
										// values are wrapped in double quotes.
										if (!StringUtils.isEmpty(v.getType()) && v.getType().equals("TOWRITE")){
											String value=dataBuffer.getData(globalId).getValue().toString();
											//Le stringhe vanno messe tra ""
											if(v.getReturnDataType()==ReturnDataType.STRING ) {
												value="\""+value+"\"" ;
											}
											// A value with a parameter name becomes <name=value>
											// in values; one without goes to parameters.
											if(!StringUtils.isBlank(v.getParameter())) {
												String s="<"+v.getParameter()+"="+value+">";
												values.add(s);

											}else {
												parameters.add(value);
											}
										}
									}
								}
								logger.error("StringUtils.join(parameters, \",\")="+StringUtils.join(parameters, ","));
								logger.error("StringUtils.join(values, \",\")="+StringUtils.join(values, ","));
								// The request is sent only when at least one TOWRITE value was
								// found; otherwise the result stays false and ERROR is stored.
								if(!values.isEmpty() || !parameters.isEmpty()) {
									// Only the unnamed values are embedded: 5 and "AB" give <START
									// =5,"AB"><END_START>, while with named values alone the
									// request is <START ><END_START>.
									String createLav="<START "+
											(!parameters.isEmpty() ? "="+StringUtils.join(parameters, ",") :"")+
											"><END_START>";
									logger.error("START="+createLav);
									CigiemmeSocketRequestor socket = (CigiemmeSocketRequestor) WebLoggerRegistry.getobjectregistered(String.valueOf(device.getDeviceId()));
									if (socket!=null) {
										// The request is sent without waiting for a reply, so
										// SUCCESS means the request was sent.
										result=socket.sendRawRequestNoWaitResponse(createLav);
									}
								}
								String response=result ?"SUCCESS " +timeformat.format(date)
								: "ERROR " +timeformat.format(date);
								// The trigger's global id is registered as STRING so it can hold
								// the status text.
								dataBuffer.addData(
										GlobalIdUtil.createGlobalId(device.getDeviceId(),writeData.getVariableId()),ReturnDataType.STRING);
								dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(device.getDeviceId(), writeData.getVariableId()),new Date(),new Date(), response, true);
							}else {
								//Inserisco il dato al buffer
								dataBuffer.addData(
										GlobalIdUtil.createGlobalId(device.getDeviceId(),writeData.getVariableId()),ReturnDataType.STRING);
								dataBuffer.setDataValue(
										GlobalIdUtil.createGlobalId(device.getDeviceId(), writeData.getVariableId()),new Date(),new Date(), writeData.getVariableValue(), true);
							}
						}
						writeData = cgmWriteQueue.poll(device.getDeviceId());
					}
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione con poller File",e);
				try {
					Thread.sleep(5000);
				} catch (Exception e1) {
					logger.error(e.getMessage());
				}
			}
		}
		return updatedData;
	}


	/**
	 * Same flow as doFocasWrite for MeldasRequests: lazy connect, switch to the variable's
	 * nccontrol when it differs, write through the write endpoint when writable, and always
	 * re-read with makeRequest so the row holds the device's value.
	 */
	private List<DeviceData> doMeldasWrite() throws InterruptedException {
		//esecuzione scritture su sistema Meldas (se ci sono variabili da scrivere)
		MeldasWriteQueue meldasWriteQueue = WebLoggerRegistry.get(MeldasWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			//verifico se ci sono scritture bufferizzate
			VariableWriteData writeData = meldasWriteQueue.poll(device.getDeviceId());
			if(writeData == null){
				continue;
				}
			try {
				logger.debug("Esecuzione scritture Meldas per il device {}",device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				MeldasRequests requests = new MeldasRequests(xcfgDevice);
				while(writeData != null){
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = false;
					variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof MeldasVariable && variableIsInRange){
						try {
							MeldasVariable var = (MeldasVariable)varToWrite;

							if(!requests.isConnected()){
								requests.sendConnectRequest();
							}
							if(requests.getCurrentPath()!=var.getNccontrol()){
								requests.changePath(var.getNccontrol());
							}
							// Queued values must be BigDecimal; a failed cast is caught per item.
							BigDecimal toWrite = (BigDecimal) writeData.getVariableValue();
							logger.debug("Scrittura variabile {}",varToWrite.getVariableId());
							if(var.isWrite() && !StringUtils.isEmpty(var.getWriteEndpoint())){
								// in questo caso uso l'end point variable per scrivere nella la variabile
								requests.makeWriteRequest(var, toWrite);
							}

							logger.debug("Rilettura variabile appena scritta");
							Object retValue = null;
							retValue = requests.makeRequest(var);
							updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						}catch(Exception e){
							logger.error("Errore durante la scrittura dati sul device", e);
						}
					} else {
						logger.error("La variabile {} del device {} non è Meldas quindi non è scrivibile",varToWrite.getVariableId(),device.getDeviceId());
						if (!variableIsInRange){
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}
					writeData = meldasWriteQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Meldas",e);
			}
		}
		return updatedData;
	}
	
	/**
	 * Same flow as doFocasWrite for PviRequests, without path switching; the row holds the value
	 * re-read after the write.
	 */
	private List<DeviceData> doPviWrite() throws InterruptedException {
		//esecuzione scritture su sistema Pvi (se ci sono variabili da scrivere)
		PviWriteQueue writeQueue = WebLoggerRegistry.get(PviWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			//verifico se ci sono scritture bufferizzate
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if(writeData == null){
				continue;
				}
			try {
				logger.debug("Esecuzione scritture Focas per il device {}",device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				PviRequests requests = new PviRequests(xcfgDevice);
				while(writeData != null){
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = false;
					variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof PviVariable && variableIsInRange){
						try {
							PviVariable var = (PviVariable)varToWrite;

							if(!requests.isConnected()){
								requests.sendConnectRequest();
							}
							BigDecimal toWrite = (BigDecimal) writeData.getVariableValue();
							logger.debug("Scrittura variabile {}",varToWrite.getVariableId());
							if(var.isWrite() && !StringUtils.isEmpty(var.getWriteEndpoint())){
								// in questo caso uso l'end point variable per scrivere nella la variabile
								requests.makeWriteRequest(var, toWrite);
							}

							logger.debug("Rilettura variabile appena scritta");
							Object retValue = null;
							retValue = requests.makeReadRequest(var);
							updatedData.add(new DeviceData(var.getVariableId(), new Date(), retValue));
						}catch(Exception e){
							logger.error("Errore durante la scrittura dati sul device", e);
						}
					} else {
						logger.error("La variabile {} del device {} non è Fanuc quindi non è scrivibile",varToWrite.getVariableId(),device.getDeviceId());
						if (!variableIsInRange){
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione Fanuc",e);
			}
		}
		return updatedData;
}	
	
	private List<DeviceData> doHeidenhainWrite() throws InterruptedException{
		HeidenhainWriteQueue writeQueue = WebLoggerRegistry.get(HeidenhainWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for(Device device : devices){
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try{
				logger.debug("Esecuzione scritture Heidenhain per il device {}",device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice= xcfgService.getDevice(device.getDeviceId());
				String ip = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("heidenhainCommunicatorSocketAddr", "127.0.0.1");
				int port = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("heidenhainCommunicatorSocketPort", 8888);
				HeidenhainManager heidenhainManager = new HeidenhainManager(ip,port,2000);
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				heidenhainManager.connect();
				while(writeData != null){
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = false;
					variableIsInRange = this.variableIsInRange(varToWrite, writeData);
					if(varToWrite instanceof HeidenhainVariable && variableIsInRange){
						try{
							String retValue = "";
							//recupero il valore da scrivere nella richiesta
							String toWrite = writeData.getVariableValue().toString();
							HeidenhainVariable var = (HeidenhainVariable) varToWrite;
							logger.debug("Scrittura variabile {}",varToWrite.getVariableId());
							if(var.isWrite() && !StringUtils.isEmpty(var.getWriteFunction())){
								// in questo caso uso la write function per scrivere la variabile
								retValue = heidenhainManager.sendCallToHeidenhain(HeidenhainRequests.getWriteRequest(var, toWrite));
							}
							// A reply other than true, in any case, raises IOException; since
							// retValue starts empty, a variable that is not written at all also
							// ends here and produces no row.
							if (!retValue.equalsIgnoreCase("true")){
								throw new IOException();
							}
							logger.debug("Rilettura variabile appena scritta");
							String request = HeidenhainRequests.getCompiledRequest(var);
							String response = heidenhainManager.sendCallToHeidenhain(request);
							DeviceData data = HeidenhainRequests.parseResponse(var, response);
							updatedData.add(data);
						} catch (NotWritableException e) {
							logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						} catch (IOException e) {
							logger.error("Errore durante la scrittura dati sul device",e);
						}
					}else{
						logger.error("La variabile {} del device {} non è Heidenhain quindi non è scrivibile",varToWrite.getVariableId(),device.getDeviceId());
						if (!variableIsInRange){
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",varToWrite.getVariableId(),device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
				// Disconnects after this device's queue has been drained.
				heidenhainManager.disconnect();
			}catch(Exception e){
				logger.error("Errore nell'avvio della comunicazione Heidenhain", e);
			}
		}
		return updatedData;
	}

	/**
	 * Connects an S7Client per device with rack and slot (0 when unset), writes each in-range S7
	 * variable through S7Response.writeArea, and adds the value that getData returns for the same
	 * request as the row.
	 */
	private List<DeviceData> doS7Write() throws InterruptedException {
		S7WriteQueue writeQueue = WebLoggerRegistry.get(S7WriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		S7Client s7Client = null;
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			logger.debug("Variabili in attesa di scrittura per il device " + device.getDeviceName() + " : "
					+ writeQueue.size());
			if (writeData == null) {
				continue;
			}
			try {
				logger.debug("Esecuzione scritture S7 per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();
				String ipAddress = deviceXcfgConfig.getIpAddress();
				int ipPort = deviceXcfgConfig.getPort();
				int rack = 0;
				int slot = 0;
				if (deviceXcfgConfig.getS7Rack() != null) {
					rack = deviceXcfgConfig.getS7Rack();
				}
				if (deviceXcfgConfig.getS7Slot() != null) {
					slot = deviceXcfgConfig.getS7Slot();
				}
				logger.debug("Connessione verso ip {}, porta {}, rack {}, slot {}", ipAddress, ipPort, rack, slot);
				s7Client = new S7Client();
				s7Client.SetConnectionType((short) 2);
				// A non-zero result means the connection failed; s7Client is set to null so the
				// finally block has nothing to disconnect.
				int result = s7Client.ConnectTo(ipAddress, ipPort, rack, slot);
				if (result != 0) {
					logger.error("Connessione fallita, PDU negotiated: {} bytes", s7Client.PDULength());
					s7Client = null;
					throw new RuntimeException("Connessione fallita");
				}
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					logger.debug("Richiesta scrittura variabile " + varToWrite.getVariableId() + " in data "
							+ new Date());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof S7Variable && variableIsInRange) {
						try {
							S7Variable var = (S7Variable) varToWrite;
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							S7Request request = new S7Request(s7Client, var);
							S7Response response = new S7Response();
							response.writeArea(request, writeData.getVariableValue());
							Object data = response.getData(request);
							updatedData.add(new DeviceData(var.getVariableId(), new Date(), data));
						} catch (NotWritableException e) {
							logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(),
									device.getDeviceId());
						} catch (InterruptedException e) {
							// InterruptedException is rethrown from the per-item handler; other
							// failures of one item are logged and the loop continues.
							throw e;
						} catch (IOException e) {
							logger.error("Errore durante la scrittura dati sul device", e);
						} catch (ErrorResponseException e) {
							logger.error("La risposta ottenuta è un errore", e);
						} catch (RuntimeException e) {
							logger.error("Errore imprevisto durante la scrittura dati sul device", e);
						}
						logger.debug("Scrittura variabile " + varToWrite.getVariableId() + " processata in data "
								+ new Date());
					} else {
						logger.error("La variabile {} del device {} non è S7 quindi non è scrivibile",
								varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
									varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione EthernetIP", e);
			} finally {
				// The client is disconnected after each device; disconnect errors are ignored.
				if (s7Client != null) {
					logger.debug("Disconnessione comunicazione EthernetIP");
					try {
						s7Client.Disconnect();
					} catch (Exception e) {

					}
				}
			}
		}
		return updatedData;
	}

	/**
	 * Loopback writer: every queued item, of any type and without a range check, is echoed back as
	 * the variable's new value, so the poll result shows the value as if the device had accepted
	 * it.
	 */
	private List<DeviceData> doDummyWrite() throws InterruptedException {
		DummyWriteQueue writeQueue = WebLoggerRegistry.get(DummyWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				logger.debug("Esecuzione scritture Dummy per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					try {
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						Object dataToWrite = writeData.getVariableValue();
						updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), dataToWrite));
						logger.debug("Rilettura variabile appena scritta");
					} catch (Exception e) {
						logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(),
								device.getDeviceId());
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				logger.error("Errore nell'avvio della comunicazione DummyPoller", e);
			}
		}
		return updatedData;
	}

	/**
	 * Creates and initializes a ModbusMaster per device through ModbusMasterFactory from this
	 * poller's port and the device config, writes each in-range ModbusVariable through
	 * ModbusRequestCreator and re-reads it; the master is destroyed after the device's queue has
	 * been drained.
	 */
	private List<DeviceData> doModbusWrite() throws InterruptedException {
		ModbusWriteQueue writeQueue = WebLoggerRegistry.get(ModbusWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			ModbusMaster master = null;
			try {
				logger.debug("Esecuzione scritture Modbus per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();
				master = ModbusMasterFactory.createModbusMaster(portSettings, deviceXcfgConfig);
				master.init();
				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				// The request delay from the xmod communication settings is passed to the request
				// creator.
				ModbusRequestCreator reqCreator = new ModbusRequestCreator(master,
						xmodService.getDevice(deviceXmodKey).getCommunication().getRequestDelay());
				while (writeData != null) {
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof ModbusVariable && variableIsInRange) {
						try {
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							reqCreator.write(deviceXcfgConfig.getDeviceId(), (ModbusVariable) varToWrite,
									writeData.getVariableValue());
							logger.debug("Rilettura variabile appena scritta");
							// The re-read covers just the written variable; an empty result adds
							// no row.
							List<DeviceData> newData = reqCreator.read(deviceXcfgConfig.getDeviceId(),
									Lists.newArrayList(varToWrite), false);
							if (!newData.isEmpty()) {
								updatedData.add(newData.get(0));
							}
						} catch (NotWritableException e) {
							logger.error("La variabile {} del device {} non è scrivibile", varToWrite.getVariableId(),
									device.getDeviceId());
						} catch (InterruptedException e) {
							// The outer handler catches only ModbusInitException, so an interrupt
							// leaves this method and reaches run's interrupt handling after the
							// finally destroys the master.
							throw e;
						} catch (IOException e) {
							logger.error("Errore durante la scrittura dati sul device", e);
						} catch (ModbusTransportException e) {
							// A transport failure whose cause is an interrupt is rethrown as that
							// InterruptedException; one caused by an IOException is logged.
							if (e.getCause() instanceof IOException) {
								logger.error("Errore durante la scrittura dati sul device", e);
							}
							if (e.getCause() instanceof InterruptedException) {
								logger.debug("Richiesta interruzione scansione device");
								throw (InterruptedException) e.getCause();
							}
						} catch (ErrorResponseException e) {
							logger.error("La risposta ottenuta è un errore", e);
						} catch (RuntimeException e) {
							logger.error("Errore imprevisto durante la scrittura dati sul device", e);
						}
					} else {
						logger.error("La variabile {} del device {} non è Modbus quindi non è scrivibile",
								varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
									varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (ModbusInitException e) {
				logger.error("Errore nell'avvio della comunicazione Modbus", e);
			} finally {
				// Only an initialized master is destroyed, so a failed init leaves nothing to
				// release.
				if ((master != null) && (master.isInitialized())) {
					logger.debug("Disconnessione comunicazione Modbus");
					master.destroy();
				}
			}
		}
		return updatedData;
	}




	/**
	 * Uses one MitsubishidncMessageManager shared through WebLoggerRegistry: when the lookup
	 * throws, a manager is created from this device's address and registered under the class name.
	 * Only write function HD sends a command; the row holds the requested value.
	 */
	private List<DeviceData> doMitsubishidncWrite() throws InterruptedException {

		MitsubishidncWriteQueue writeQueue = WebLoggerRegistry.get(MitsubishidncWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());

			if (writeData != null) {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());

				MitsubishidncMessageManager dncManager;
				try {
					dncManager = WebLoggerRegistry.get(MitsubishidncMessageManager.class);
				} catch (Exception e) {
					String ip = xcfgDevice.getConfig().getIpAddress();
					Integer port = xcfgDevice.getConfig().getPort();
					dncManager = new MitsubishidncMessageManager(ip, port, MITSUBISHI_READ_TIMEOUT);
					WebLoggerRegistry.register(MitsubishidncMessageManager.class.getName(), dncManager);
				}
				try {
					logger.debug("Esecuzione scritture mitsubishidnc per il device {}", device.getDeviceId());
					XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
					// Connects only when the shared manager is not connected.
					if (!dncManager.isConnected()) {
						dncManager.connect();
					}
					while (writeData != null) {
						Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
						boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
						if (varToWrite instanceof MitsubishidncVariable && variableIsInRange) {
							try {
								MitsubishidncVariable var = (MitsubishidncVariable) varToWrite;
								// A variable without a write function sends nothing but still gets
								// a row with the requested value.
								if (var.getWriteFunction() != null) {
									switch (var.getWriteFunction()) {
									case "HD":
										dncManager.sendWriteVariableCommand(var, writeData.getVariableValue());
										break;
									default:
										return null;
									}
								}
								DeviceData deviceData = new DeviceData(varToWrite.getVariableId(), new Date(),
										writeData.getVariableValue());
								updatedData.add(deviceData);
							} catch (NotWritableException e) {
								logger.error("La variabile {} del device {} non è scrivibile",
										varToWrite.getVariableId(), device.getDeviceId());
							} catch (RuntimeException e) {
								logger.error("Errore imprevisto durante la scrittura dati sul device", e);
							}
						} else {
							logger.error("La variabile {} del device {} non è Mitsubishi quindi non è scrivibile",
									varToWrite.getVariableId(), device.getDeviceId());
							if (!variableIsInRange) {
								logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
										varToWrite.getVariableId(), device.getDeviceId());
							}
						}
						writeData = writeQueue.poll(device.getDeviceId());
					}
					// The connection is closed after the device's queue has been drained;
					// exceptions in this block are swallowed without logging.
					dncManager.closeConnection();
				} catch (Exception e) {
				}
			}
		}
		return updatedData;
	}

	/**
	 * Keeps an HMIClient per device in WebLoggerRegistry under SIEMENS_HMI_CONN_<deviceId>,
	 * choosing PlHMIClient or SlHMIClient from the device version, and writes each in-range
	 * variable as func[writeParam] with a QVariant of the variable's type. Nothing is read back
	 * and the returned list is empty.
	 */
	private List<DeviceData> doSiemensWrite() throws InterruptedException {


		SiemensWriteQueue writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices) {

			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());

			if (writeData == null)
				continue;

			HMIClient client = null;
			try {
				logger.debug("Inizializzazione comunicazione siemens");
				// Non-Ethernet ports skip the device; the first queued item is discarded and the
				// rest stay queued.
				if (!(portSettings instanceof EthernetPort)) {
					logger.error("Il protocollo siemens supporta solo connessioni ethernet");
					continue;
				}

				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				String ip = xcfgDevice.getConfig().getIpAddress();
				Integer port = xcfgDevice.getConfig().getPort();
				// The version is lower-cased so that powerline and solutionline are found in any
				// case.
				String version = !StringUtils.isEmpty(xcfgDevice.getVersion())
						? xcfgDevice.getVersion().toLowerCase()
								: null;

						if (WebLoggerRegistry.contains("SIEMENS_HMI_CONN_" + device.getDeviceId())) {
							client = (HMIClient) WebLoggerRegistry.get("SIEMENS_HMI_CONN_" + device.getDeviceId());
						} else {

							if (!StringUtils.isEmpty(version) && version.contains("powerline")) {
								client = new PlHMIClient(ip, port);
							} else if (!StringUtils.isEmpty(version) && version.contains("solutionline")) {
								client = new SlHMIClient(ip, port);
							} else {
								throw new ProtocolInitException("Impossibile discriminare tra solutionline e powerline");
							}

							WebLoggerRegistry.register("SIEMENS_HMI_CONN_" + device.getDeviceId(), client);
						}

						// A client taken from the registry is reconnected when checkConnection
						// reports it is down.
						if (!client.checkConnection()) {
							logger.info("HMIClient not connected. Try to connect...");
							client.connect();
							logger.info("HMIClient connected");
						}

						while (writeData != null) {
							// recupero variabili Siemens
							XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
							Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
							boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
							if (varToWrite instanceof SiemensVariable && variableIsInRange) {
								try {
									logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
									SiemensVariable variable = (SiemensVariable) varToWrite;
									StringBuilder request = new StringBuilder();
									// Example: func /Channel/X with write parameter 1 gives
									// /Channel/X[1]; a blank parameter is dropped by stripToNull
									// and the brackets are omitted.
									request.append(variable.getFunc());
									String param = StringUtils.stripToNull(variable.getWriteParam());
									if (param != null) {
										request.append("[").append(param).append("]");
									}
									String cmd = request.toString();

									QVariant value = null;
									// NUMERIC values are sent as a Double from any Number, BOOLEAN
									// as a Boolean, everything else as a String variant.
									if (variable.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
										value = new QVariant(QVariant.Type.Double,
												((Number) writeData.getVariableValue()).doubleValue());
									}
									else if (variable.getReturnDataType().equals(ReturnDataType.BOOLEAN)) {
										value = new QVariant(QVariant.Type.Boolean,
												((Boolean) writeData.getVariableValue()).booleanValue());
									}
									else {
										// String
										value = new QVariant(QVariant.Type.String, writeData.getVariableValue());
									}

									client.write(cmd, value);

								} catch (Exception e) {
									logger.error("Errore durante la scrittura dati sul device", e);
								}
							} else {
								logger.error("La variabile {} del device {} non è Siemens quindi non è scrivibile",
										varToWrite.getVariableId(), device.getDeviceId());
								if (!variableIsInRange) {
									logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito",
											varToWrite.getVariableId(), device.getDeviceId());
								}
							}
							writeData = writeQueue.poll(device.getDeviceId());
						}

			} catch (Exception e) {
				logger.error("Errore", e);
			} finally {
				// The client is disconnected after each device while staying registered, so the
				// checkConnection test at the next pass decides whether to connect it again.
				if (client != null) {
					client.disconnect();
				}
			}
		}
		return updatedData;
	}

	/**
	 * Drains the same SiemensWriteQueue as doSiemensWrite. Values CREA and DEL create or delete
	 * tools through ToolService4J, calling methods named in createfunc or deletefunc; any other
	 * value uses setfunc, either as a path written through the CapClient or as a dotted call chain
	 * on a tool. The returned list is empty.
	 */
	private List<DeviceData> doMagazzinoWrite() throws InterruptedException
	{
		SiemensWriteQueue writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices)
		{
			
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null)
			{
				continue;
			}

			CapClient client = null;
			ToolService4J ts = null;
			try
			{
				logger.debug("Inizializzazione comunicazione siemens");

				if (!(portSettings instanceof EthernetPort))
				{
					logger.error("Il protocollo siemens supporta solo connessioni ethernet");
					continue;
				}

				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				String ip = xcfgDevice.getConfig().getIpAddress();
				Integer port = xcfgDevice.getConfig().getPort();
				String version = xcfgDevice.getVersion();

				int deviceId = device.getDeviceId();
				// The CapClient is cached in the registry under SIEMENS_CNC_CONN_<deviceId>, built
				// from the version text when missing.
				if (WebLoggerRegistry.contains("SIEMENS_CNC_CONN_" + deviceId))
				{
					client = (CapClient) WebLoggerRegistry.get("SIEMENS_CNC_CONN_" + deviceId);
				} else
				{
					if (!StringUtils.isEmpty(version) && version.contains("powerline"))
					{
						client = new PlCapClient(ip, port);
					} else if (!StringUtils.isEmpty(version) && version.contains("solutionline"))
					{
						client = new SlCapClient(ip, port);
					} else
					{
						throw new ProtocolInitException("Impossibile discriminare tra solutionline e powerline");
					}
					WebLoggerRegistry.register("SIEMENS_CNC_CONN_" + deviceId, client);
				}

				// riconnessione
				if (!client.checkConnection())
				{
					logger.info("CAPClient not connected. Try to connect...");
					client.connect();
					logger.info("CAPClient connected");
				}

				String ipMag = xcfgDevice.getConfig().getIpAddress();
				String portMag = String.valueOf(xcfgDevice.getConfig().getPort());
				String modelMag = "";

				try
				{
					// A failing registry lookup is swallowed, leaving ts null so a new
					// ToolService4J is built below.
					ts = (ToolService4J) WebLoggerRegistry.get("MAGAZZINO_TOOL_SERVICE_" + deviceId);
				} catch (Exception e)
				{
				}

				if (ts == null)
				{
					if (!StringUtils.isEmpty(version) && version.contains("powerline"))
					{
						modelMag = "pl";
					} else if (!StringUtils.isEmpty(version) && version.contains("solutionline"))
					{
						modelMag = "sl";
					}

					// The tool service address is a fixed prefix, then pl or sl from the version,
					// then ://ip:port; an unrecognised version leaves the model part empty.
					String indirizzo = "S840D" + modelMag + "://" + ipMag + ":" + portMag;
					ts = new ToolService4J(indirizzo);
					WebLoggerRegistry.register("MAGAZZINO_TOOL_SERVICE_" + deviceId, ts);
				}

				while (writeData != null)
				{
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());

					if (varToWrite instanceof MagazzinoVariable)
					{
						try
						{
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							MagazzinoVariable variableMagazzino = (MagazzinoVariable) varToWrite;
							String valueString = String.valueOf(writeData.getVariableValue());

							if (valueString.equals("CREA"))
							{
								if (((MagazzinoVariable) varToWrite).getCreatefunc().startsWith("."))
								{
									String request = ((MagazzinoVariable) varToWrite).getCreatefunc();
									CNCTool newT1 = new CNCTool();
									List<String> arr = new ArrayList<String>();
									// createfunc is parsed by getParameters; with two calls it
									// yields four entries, for example .setId(5).create(0) gives
									// setId, 5, create, 0: setId(5) runs on a new CNCTool and
									// create(tool) on the tool service, both by reflection.
									arr = getParameters(request);
									int size = arr.size();
									switch (size)
									{
									case 4:
										if (arr.get(0).contains("set"))
											Poller.callByNameWithArgsInt(newT1, arr.get(0), Integer.parseInt(arr.get(1)));
										if (arr.get(2).contains("create"))
											Poller.callByNameWithArgsCNCTool(ts, arr.get(2), newT1);
									break;
									}
								}
							}
							else if (valueString.equals("DEL"))
							{
								if (((MagazzinoVariable) varToWrite).getDeletefunc().startsWith("."))
								{
									String request = ((MagazzinoVariable) varToWrite).getDeletefunc();
									List<String> arr = new ArrayList<String>();
									// deletefunc with one call yields two entries, for example
									// .deleteTool(12) calls deleteTool(12) on the tool service.
									arr = getParameters(request);
									int size = arr.size();
									switch (size)
									{
									case 2:
										if (arr.get(0).contains("delete"))
											Poller.callByNameWithArgsInt(ts, arr.get(0), Integer.parseInt(arr.get(1)));
									break;
									}
								}
							}
							else
							{
								// A setfunc starting with / is a path written through the
								// CapClient, with the same func[param] and QVariant rules as
								// doSiemensWrite.
								if (((MagazzinoVariable) varToWrite).getSetfunc().startsWith("/"))
								{
									StringBuilder request = new StringBuilder();
									request.append(variableMagazzino.getSetfunc());
									String param = StringUtils.stripToNull(variableMagazzino.getWriteParam());
									if (param != null)
									{
										request.append("[").append(param).append("]");
									}
									String cmd = request.toString();
									QVariant value = null;

									if (variableMagazzino.getReturnDataType().equals(ReturnDataType.NUMERIC))
									{
										value = new QVariant(QVariant.Type.Double, ((Number) writeData.getVariableValue()).doubleValue());
									} else if (variableMagazzino.getReturnDataType().equals(ReturnDataType.BOOLEAN))
									{
										value = new QVariant(QVariant.Type.Boolean, ((Boolean) writeData.getVariableValue()).booleanValue());
									} else
									{
										value = new QVariant(QVariant.Type.String, writeData.getVariableValue());
									}
									client.write(cmd, value);
								}
								// A setfunc starting with . is a three-call chain: for
								// .getTool(3).setName(x).updateTool(y), tool 3 is fetched, setName
								// receives the QVariant's String.valueOf text, and updateTool is
								// called with the tool.
								if (((MagazzinoVariable) varToWrite).getSetfunc().startsWith("."))
								{
									String request = ((MagazzinoVariable) varToWrite).getSetfunc();
									CNCTool newT1 = new CNCTool();
									QVariant value = null;

									if (variableMagazzino.getReturnDataType().equals(ReturnDataType.NUMERIC))
									{
										value = new QVariant(QVariant.Type.Double, ((Number) writeData.getVariableValue()).doubleValue());
									} else if (variableMagazzino.getReturnDataType().equals(ReturnDataType.BOOLEAN))
									{
										value = new QVariant(QVariant.Type.Boolean, ((Boolean) writeData.getVariableValue()).booleanValue());
									} else
									{
										value = new QVariant(QVariant.Type.String, writeData.getVariableValue());
									}

									List<String> arr = new ArrayList<String>();
									arr = getParameters(request);
									int size = arr.size();
									switch (size)
									{
									case 6:
										if (arr.get(0).equals("getTool"))
											newT1 = ts.getTool(Integer.parseInt(arr.get(1)));
										if (arr.get(2).contains("set"))
											Poller.callByNameWithArgsString(newT1, arr.get(2), String.valueOf(value));
										if (arr.get(4).contains("updateTool"))
											Poller.callByNameWithArgsCNCTool(ts, arr.get(4), newT1);
									break;
									}
								}
							}
						} catch (Exception e)
						{
							logger.error("Errore durante la scrittura dati sul device", e);
						}
					} else
					{
						logger.error("La variabile {} del device {} non è Magazzino quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e)
			{
				logger.error("Errore", e);
			} finally
			{
				// Both the CapClient and the tool service are released after each device even
				// though they stay registered.
				if (client != null)
				{
					client.disconnect();
				}
				if (ts != null)
				{
					ts.close();
				}
				client = null;
				ts = null;
			}
		}
		return updatedData;
	}

	/**
	 * Collects all in-range Euromap63 values of a device into one job, then moves a session
	 * request file and a write-job file into the device's shared folder, waits 2 s, and deletes
	 * the job, response and session files. The returned list is empty.
	 */
	private List<DeviceData> doEuromap63Write()
	{
		Euromap63WriteQueue writeQueue = WebLoggerRegistry.get(Euromap63WriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices)
		{
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null)
			{
				continue;
			}
			try
			{
				logger.debug("Esecuzione scritture Euromap63 per il device {}", device.getDeviceId());
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();
				File sharedFolder = null;
				// With isftp set the folder is WEBLOGGER_HOME/Euromap63FtpSharedFolder/<url>;
				// otherwise the url is used as the folder path itself.
				if (deviceXcfgConfig.isIsftp() != null && deviceXcfgConfig.isIsftp())
				{
					String ftpFolder = System.getProperty("WEBLOGGER_HOME") + FileSystems.getDefault().getSeparator() + "Euromap63FtpSharedFolder";
					String sharedFld = deviceXcfgConfig.getUrl();
					Path sharedPath = Paths.get(ftpFolder + FileSystems.getDefault().getSeparator() + sharedFld);
					sharedFolder = sharedPath.toFile();
				} else
				{
					Path sharedPath = Paths.get(deviceXcfgConfig.getUrl());
					sharedFolder = sharedPath.toFile();
				}

				XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(xcfgDevice);
				// Keyed by variable, so a variable queued twice in one pass keeps only its last
				// value.
				Map<Euromap63Variable, Object> valuesToWrite = new HashMap<>();
				while (writeData != null)
				{
					Variable varToWrite = xmodService.getVariable(deviceXmodKey, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					if (varToWrite instanceof Euromap63Variable && variableIsInRange)
					{
						Euromap63Variable var = (Euromap63Variable) varToWrite;
						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
						valuesToWrite.put(var, writeData.getVariableValue());
					} else
					{
						logger.error("La variabile {} del device {} non è Euromap63 quindi non è scrivibile", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange)
						{
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
				// The files are prepared only after the whole queue has been drained, so one job
				// carries every value; it is sent even when no value passed the checks.
				int sessionId = EuromapRequestManager.getFirstAvailableSessionId(sharedFolder);
				File requestFile = EuromapRequestManager.getSetJobRequestFile(sharedFolder, sessionId);
				File writeJobFile = EuromapRequestManager.getWriteJobFile(valuesToWrite);
				// moveFileToDirectory is called without creating the folder, so it must already
				// exist, and a file of the same name already there makes the move fail.
				moveFileInShared(sharedFolder, Arrays.asList(requestFile, writeJobFile));
				// Fixed 2 s pause before cleanup; the response file is deleted without being read.
				Thread.sleep(2000);
				EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.SET_JOB);
				EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.SET_RSP);
				EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.getSessionRequestFileName(sessionId));
				EuromapRequestManager.deleteFileSilent(sharedFolder, EuromapRequestManager.getSessionResponseFileName(sessionId));
			} catch (Exception e)
			{
				logger.error("Errore nell'avvio della comunicazione Euromap63", e);
			}
		}
		return updatedData;
	}

	/**
	 * A BOOLEAN variable written true builds a program text with createProgram and uploads it over
	 * FTP, storing true as its value when the upload failed and false when it succeeded; any other
	 * write is echoed back as the variable's new value.
	 */
	private List<DeviceData> doNemesisWrite()
	{

		NemesisWriteQueue nemesisWriteQueue = WebLoggerRegistry.get(NemesisWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();

		for (Device device : devices)
		{
			VariableWriteData writeData = nemesisWriteQueue.poll(device.getDeviceId());
			if (writeData == null)
			{
				continue;
			}

			try
			{
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());

				Config config = xcfgDevice.getConfig();

				String ipAddress = config.getIpAddress();
				Integer ftpPort = config.getFtpPort();
				String username = config.getUsername();
				String password = null;
				if (!StringUtils.isEmpty(config.getPassword()))
				{
					password = crypter.decrypt(config.getPassword());
				}
				String sharedFld = config.getPath();

				while (writeData != null)
				{
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					// Every queued variable is cast to NemesisVariable; another type throws and
					// the outer catch skips the device's remaining items.
					NemesisVariable varToWrite = (NemesisVariable) xmodService.getVariable(key, writeData.getVariableId());
					DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

					if (varToWrite.getReturnDataType().equals(ReturnDataType.BOOLEAN) && writeData.getVariableValue() != null && ((Boolean) writeData.getVariableValue()))
					{
						FTPClient ftpClient = NemesisProtocolController.createFTPClient(ipAddress, username, password, ftpPort, device.getDeviceId());
						String createListString = createProgram(varToWrite, device, dataBuffer);

						// The folder is normalised to start and end with a slash, so jobs becomes
						// /jobs/; the change is kept for later items.
						sharedFld = !sharedFld.startsWith("/") ? "/" + sharedFld : sharedFld;
						sharedFld = !sharedFld.endsWith("/") ? sharedFld + "/" : sharedFld;

						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH-mm-ss-SS");
						// The file name is the program name without dots, an underscore, a
						// timestamp in yyyyMMdd-HH-mm-ss-SS form and .txt.
						String nameFile = varToWrite.getProgramName().replaceAll("\\.", "") + "_" + sdf.format(new Date()) + ".txt";
						// A program name of the form A-P1-B means: A is written to
						// P1_<timestamp>_stop.txt, the program to P1_<timestamp>.txt and B to
						// P1_<timestamp>_start.txt, with 500 ms pauses between uploads.
						String[] split = varToWrite.getProgramName().split("-");
						String stop = new String();
						String start = new String();
						if (split.length > 1)
						{
							// The first line of the program text is changed from the full name to
							// the middle part.
							createListString = createListString.replace(varToWrite.getProgramName(), split[1]);
							stop = split[0];
							nameFile = split[1].replaceAll("\\.", "") + "_" + sdf.format(new Date()) + ".txt";
							start = split[2];
						}
						boolean done = false;
						if (!StringUtils.isBlank(stop))
						{
							logger.error("[PollerFtp] Scrivo " + stop + "\nsu: " + sharedFld + nameFile);
							done = ftpClient.storeFile(sharedFld + nameFile.replace(".txt", "_stop.txt"), IOUtils.toInputStream(stop, "UTF-8"));
							Thread.sleep(500);
						}
						logger.error("[PollerFtp] Scrivo " + createListString + "\nsu: " + sharedFld + nameFile);
						done = ftpClient.storeFile(sharedFld + nameFile, IOUtils.toInputStream(createListString, "UTF-8"));
						if (!StringUtils.isBlank(start))
						{
							Thread.sleep(500);
							logger.error("[PollerFtp] Scrivo " + start + "\nsu: " + sharedFld + nameFile);
							done = ftpClient.storeFile(sharedFld + nameFile.replace(".txt", "_start.txt"), IOUtils.toInputStream(start, "UTF-8"));
						}
						logger.error("[PollerFtp] Scrittura eseguita: " + done);
						
						// done reflects only the last upload, and the stored value is its
						// negation, so a successful upload resets the trigger to false.
						updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), !done));
						NemesisProtocolController.disconnectFtpClient(ftpClient);
					} else
					{
						updatedData.add(new DeviceData(varToWrite.getVariableId(), new Date(), writeData.getVariableValue()));
					}
					writeData = nemesisWriteQueue.poll(device.getDeviceId());
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				logger.error("Errore", e);
			}
		}

		return updatedData;
	}

	/**
	 * Builds the program text: the program name on the first line, then one line per other
	 * physical variable of the device with the same blockId (case-insensitive) and a non-null
	 * buffer value, in device variable order. Example: name P1 with qty 12.0 and code AB gives P1,
	 * 12, AB on separate lines.
	 */
	private String createProgram(NemesisVariable varToWrite, Device device, DataBuffer dataBuffer)
	{
		String programName = varToWrite.getProgramName();
		String blockId = varToWrite.getBlockId();
		Integer variableId = varToWrite.getVariableId();
		List<Variable> devicePhysicalVariables = device.getDevicePhysicalVariables();

		StringBuilder sb = new StringBuilder(programName);
		for (Variable variable : devicePhysicalVariables)
		{
			if (variable != null && variable.getBlockId() != null && variable.getBlockId().equalsIgnoreCase(blockId) && variableId.intValue() != variable.getVariableId())
			{
				Data data = dataBuffer.getData("G_" + device.getDeviceId() + "_" + variable.getVariableId());
				if (data != null && data.getValue() != null)
				{
					// The newline is added before the type switch, so a variable of any other
					// return type leaves an empty line.
					sb.append("\n");

					switch (variable.getReturnDataType())
					{

					case NUMERIC:
						// Numeric values are truncated to int, so 12.7 becomes 12.
						sb.append(((BigDecimal) data.getValue()).intValue());
						break;
					case BOOLEAN:
						sb.append((Boolean) data.getValue());
						break;
					case STRING:
						sb.append(data.getValue().toString());
						break;
					default:
						break;
					}

				}
			}
		}
		return sb.toString();
	}

	   /**
	    * Two paths chosen by useMiloRead. The Milo path rewrites one field of a custom structure
	    * inside an ExtensionObject array node; the other writes a scalar through OpcDeviceManager
	    * and re-reads it. Connection handlers are cached per device in DevicesHandlerRegistry.
	    */
	   private List<DeviceData> doOpcWrite() {
	      		final OpcWriteQueue writeQueue = WebLoggerRegistry.get(OpcWriteQueue.class);
	      		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	      		final XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	      		final List<DeviceData> updatedData = Lists.newArrayList();
	      		
	      		for (final Device device : devices) {
	      			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
	      			
	      			if (writeData == null) {
	      				continue; // no write to do
	      			}
	      			
	      			try {
	      				final com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
	      				final Config deviceXcfgConfig = xcfgDevice.getConfig();
	      				
	      				final String url = deviceXcfgConfig.getUrl();
	      				final String username = deviceXcfgConfig.getUsername();
	      				final String password = !StringUtils.isEmpty(deviceXcfgConfig.getPassword()) ? crypter.decrypt(deviceXcfgConfig.getPassword()) : null;
	      				final Boolean useMiloRead = deviceXcfgConfig.isUseMiloRead();
	      				if (useMiloRead) {
	      					MiloManager miloManager = null;
	      					OpcUaClient opcUaClient = null;
	      					logger.debug("Recupero Milo Manager");
	      					final Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(device.getDeviceId());
	      					if (manager == null) {
	      						// The MiloManager is created once per device and stored in
	      						// DevicesHandlerRegistry; later calls reuse it.
	      						miloManager = new MiloManager(url, username, password, false, new ReadWriteCustomDataTypeNode());
	      						DevicesHandlerRegistry.getInstance().appendConnectionHandler(device.getDeviceId(), miloManager);
	      					} else {
	      						miloManager = (MiloManager)manager;
	      					}
	      					logger.debug("Fatto");
	      					if (miloManager != null) {
	      						logger.debug("Milo Manager ok");
		      					try {
			      					// opcUaClient is null at this point, so a client is created on
			      					// every call.
			      					if (opcUaClient==null) {
			      						logger.debug("miloManager.createClient");
					      				opcUaClient = miloManager.createClient();
			      						logger.debug("Client Creato");
			      					}
		      					} catch (Exception e) {
		      						e.printStackTrace();
		      						logger.debug("ERROR="+e);
		      					}
	      					}
	      					while (writeData != null) {
		      					final XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
		      					final Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
		      					
		      					final boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
		      					
		      					if (varToWrite instanceof OpcVariable && variableIsInRange) {
			      					try {
			      						logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
			      						final OpcVariable variable = (OpcVariable)varToWrite;
			      						// connect().get() blocks until the connection is
			      						// established before each item.
			      						opcUaClient.connect().get();
			      						final UaVariableNode node = opcUaClient.getAddressSpace().getVariableNode(new NodeId(variable.getNamespace(),variable.getIdentifier()));
			      						Variant variant = node.readValue().getValue();
			      						// The node's value is read as an ExtensionObject array.
			      						ExtensionObject[] extensionObjectArray = (ExtensionObject[])variant.getValue();
			      						NodeId encodingId =  null;
			      						for (Object o : extensionObjectArray) {
			      							if (o instanceof ExtensionObject) {
			      								 ExtensionObject eo= (ExtensionObject)o;
			      								 encodingId = eo.getEncodingId();
				      							 // The custom codec is registered for each element's
				      							 // encoding id so that decode below can produce a
				      							 // CustomStructType.
				      							 registerCustomCodec(opcUaClient, encodingId);
			      							}
			      						}
			      						//leggero il dato in posione
			      						ExtensionObject extensionObject = extensionObjectArray[variable.getArrayIdx().intValue()];
			      						CustomStructType customStructType = (CustomStructType)extensionObject.decode(opcUaClient.getStaticSerializationContext());
			      						logger.debug("customStructType="+customStructType);
			      						
			      						logger.debug("opcVar.getArrayIndexes()="+variable.getArrayIndexes());
			      						// arrayIndexes selects the field: 1 name, 2 dataType, 3
			      						// stringValue, 4 intValue, 5 floatValue; any other number
			      						// changes nothing, but the array is still written back.
			      						if (!StringUtils.isBlank(variable.getArrayIndexes())) {
				      						int index = Integer.parseInt(variable.getArrayIndexes());
				      						
				      						if (index==1) {
				      							customStructType.setName(String.valueOf(writeData.getVariableValue()));
				      						}
				      						if (index==2) {
				      							customStructType.setDataType(((BigDecimal)writeData.getVariableValue()).intValue());
				      						}
				      						if(index==3) {
				      							customStructType.setStringValue(String.valueOf(writeData.getVariableValue()));
				      						}
				      						if(index==4) {
				      							customStructType.setIntValue(((BigDecimal)writeData.getVariableValue()).intValue());
				      						}
				      						if(index==5) {
				      							customStructType.setFloatValue(((BigDecimal)writeData.getVariableValue()).floatValue());
				      						}
				      						
			      						}
				      					logger.debug("customStructTypeModified="+customStructType);

				      					
			      						// The modified structure is re-encoded with the element's
			      						// own encoding id and the default binary encoding and put
			      						// back at the same index.
			      						ExtensionObject modifiedXo = ExtensionObject.encode(opcUaClient.getStaticSerializationContext(), customStructType, extensionObject.getEncodingId(), OpcUaDefaultBinaryEncoding.getInstance());
			      						extensionObjectArray[variable.getArrayIdx().intValue()] = modifiedXo;
			      						
			      						
					      				
					      				logger.debug("ScrivoArray="+customStructType);
					      				
					      				
					      				
					      				DataValue valueOnly = DataValue.valueOnly(new Variant(extensionObjectArray));
					      				
					      				logger.debug("valueOnly="+valueOnly);
		
					      				
					      				// The whole array is written; the status is only logged
					      				// when the future completes, no row is added, and the
					      				// thread then sleeps 2 s before the next item.
					      				CompletableFuture<StatusCode> writeValue = opcUaClient.writeValue(node.getNodeId(),valueOnly);
		
					      				writeValue.whenCompleteAsync((c, ex) -> {
					      					if (ex!=null) {
					      						logger.debug("ex="+ex);
					      					}
					      					logger.debug("StatusCode="+c);
					      				});
					      				Thread.sleep(2000);
				      					
				      					} catch (Exception e) {
				      						logger.error("Errore durante la scrittura dati sul device", e);
				      						e.printStackTrace();
				      					}
			      					
		      					}
	      					writeData = writeQueue.poll(device.getDeviceId());
	      					}
	      				} else {
	      				
		      				OpcDeviceManager opcDevice = null;
		      				final Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(device.getDeviceId());
		      				if (manager == null) {
		      					opcDevice = new OpcDeviceManager(url, username, password, deviceXcfgConfig.isEncrypted());
		      					DevicesHandlerRegistry.getInstance().appendConnectionHandler(device.getDeviceId(), opcDevice);
		      				} else {
		      					opcDevice = (OpcDeviceManager)manager;
		      				}
	      					while (writeData != null) {
		      					final XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
		      					final Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
		      					
		      					final boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
		      					
		      					if (varToWrite instanceof OpcVariable && variableIsInRange) {
			      					try {
			      						logger.error("Scrittura variabile {}", varToWrite.getVariableId());
			      						 
			      						 final OpcVariable variable = (OpcVariable)varToWrite;
			      						 org.opcfoundation.ua.builtintypes.NodeId nodeid = null;
			      						 // The NodeId is built according to identifierType:
			      						 // Numeric wraps the identifier in an UnsignedInteger,
			      						 // Guid parses it as a UUID, String and Opaque use it as
			      						 // given; any other type leaves nodeid null.
			      						 switch (variable.getIdentifierType()) {
			      						 	case "Numeric": nodeid=	org.opcfoundation.ua.builtintypes.NodeId.get(IdType.Numeric, variable.getNamespace(), new UnsignedInteger(variable.getIdentifier()));
			      						 					break;
			      						 	case "String":  nodeid=	org.opcfoundation.ua.builtintypes.NodeId.get(IdType.String, variable.getNamespace(), variable.getIdentifier());
			      						 					break;
			      						 	case "Guid":    nodeid=	org.opcfoundation.ua.builtintypes.NodeId.get(IdType.Guid, variable.getNamespace(), UUID.fromString(variable.getIdentifier()));
			      						 					break;
			      						 	case "Opaque":  nodeid=	org.opcfoundation.ua.builtintypes.NodeId.get(IdType.Opaque, variable.getNamespace(), variable.getIdentifier());
			      						 					break;
			      						 }
			      						
			      						logger.debug("Valore variabile="+writeData.getVariableValue());
			      						// The value is written with the variable's data type; only
			      						// a successful write is re-read.
			      						final boolean result = opcDevice.writeValue(nodeid, variable.getDataType(), writeData.getVariableValue());
			      						
			      						if (result) {
				      						final ReadResponse response = opcDevice.readNodesValue(Arrays.asList(nodeid));
				      						if (response != null && response.getResults() != null) {
				      							org.opcfoundation.ua.builtintypes.StatusCode returnCode = response.getResults()[0].getStatusCode();
				      				            // A row is added only when the first read result has
				      				            // status GOOD; its value comes from getReturnObject.
				      				            if (returnCode.equalsStatusCode(org.opcfoundation.ua.builtintypes.StatusCode.GOOD)) {
				      				                org.opcfoundation.ua.builtintypes.Variant value = response.getResults()[0].getValue();
				      				                Object toReturn = opcDevice.getReturnObject(value);
				      				                
				      				                updatedData.add(new DeviceData(
				      				                		varToWrite.getVariableId(),
				      				                		new Date(),
				      				                		toReturn
				      				                		));
				      				            }
				      				        }
			      						}
			      					} catch (Exception e) {
			      						logger.error("Errore durante la scrittura dati sul device", e);
			      						e.printStackTrace();
			      					}
		      					} 
		      					else {
		      						if (!(varToWrite instanceof OpcVariable)) {
		      							logger.error("La variabile {} del device {} non è Opc", varToWrite.getVariableId(), device.getDeviceId());
		      						}
		      						
		      						if (!variableIsInRange) {
		      							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
		      						}
		      					}
	      					
		      					writeData = writeQueue.poll(device.getDeviceId());
	      					}
	      				}
	      			} catch (Exception e) {
	      				e.printStackTrace();
	      				logger.error("Errore", e);
	      			}
	      		}
	      		return updatedData;
	      	}
    
    /**
     * Registers CustomStructType.Codec on both the static and the dynamic data type managers, each
     * by encoding id and by a QualifiedName made from the id's namespace index and its parseable
     * string, so decoding finds it whichever lookup is used. doOpcWrite calls it for every array
     * element.
     */
    private void registerCustomCodec(OpcUaClient client, NodeId encodingId) {
    	
    	 client.getStaticDataTypeManager().registerCodec(encodingId, new CustomStructType.Codec());
         client.getStaticDataTypeManager().registerCodec(new QualifiedName(encodingId.getNamespaceIndex(), encodingId.toParseableString()), encodingId, new CustomStructType.Codec());

         client.getDynamicDataTypeManager().registerCodec(encodingId,new CustomStructType.Codec());
         client.getDynamicDataTypeManager().registerCodec(new QualifiedName(encodingId.getNamespaceIndex(), encodingId.toParseableString()), encodingId, new CustomStructType.Codec());
    }
    
 /**
  * For each queued Isac variable, calls the registered update method on the registered father node
  * with one Int16 argument of 0, then writes the value to the node mapped for the variable and
  * re-reads it. Node ids and the node map come from WebLoggerRegistry under
  * <deviceId>updateMethod, <deviceId>updateFatherNode and <deviceId>updateHashMap.
  */
 private List<DeviceData> doIsacWrite() {
		
		final IsacWriteQueue writeQueue = WebLoggerRegistry.get(IsacWriteQueue.class);
		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		final XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		final List<DeviceData> updatedData = Lists.newArrayList();
		
		for (final Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			
			if (writeData == null) {
				continue; // no write to do
			}
			
			try {
				logger.error("inizia la fase di scrittura su isac");
				final com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				final Config deviceXcfgConfig = xcfgDevice.getConfig();
				
				final String url = deviceXcfgConfig.getUrl();
				final String username = deviceXcfgConfig.getUsername();
				final String password = !StringUtils.isEmpty(deviceXcfgConfig.getPassword()) ? crypter.decrypt(deviceXcfgConfig.getPassword()) : null;
				
				IsacDeviceManager opcDevice = null;
				
				try {
					logger.error("scrittura su isac");
					// The IsacDeviceManager is created once per device and kept in
					// DevicesHandlerRegistry; later calls reuse it.
					final Object manager = DevicesHandlerRegistry.getInstance().getConnectionHandler(device.getDeviceId());
					if (manager == null) {
						opcDevice = new IsacDeviceManager(url, username, password, deviceXcfgConfig.isEncrypted());
						DevicesHandlerRegistry.getInstance().appendConnectionHandler(device.getDeviceId(), opcDevice);
					} else {
						opcDevice = (IsacDeviceManager)manager;
					}
					logger.error("recuperato OPCDEVICE su isac");
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
				
				while (writeData != null) {
					final XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					final Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
					logger.error("Scrittura variabile {}", varToWrite.getVariableId());
					
					final boolean variableIsInRange = variableIsInRange(varToWrite, writeData);
					
					if (varToWrite instanceof IsacVariable && variableIsInRange) {
						try {
							
							IsacVariable variable = 	(IsacVariable)  varToWrite;
							
							StringBuilder updateMethodKey = new StringBuilder(String.valueOf(device.getDeviceId()));
							updateMethodKey.append("updateMethod");
							StringBuilder updateFatherNodeKey = new StringBuilder(String.valueOf(device.getDeviceId()));
							updateFatherNodeKey.append("updateFatherNode");
							StringBuilder updateHashMapKey = new StringBuilder(String.valueOf(device.getDeviceId()));
							updateHashMapKey.append("updateHashMap");
							
							org.opcfoundation.ua.builtintypes.NodeId updateMethod = (org.opcfoundation.ua.builtintypes.NodeId)WebLoggerRegistry.getobjectregistered(updateMethodKey.toString());
							org.opcfoundation.ua.builtintypes.NodeId updateFatherNode = (org.opcfoundation.ua.builtintypes.NodeId)WebLoggerRegistry.getobjectregistered(updateFatherNodeKey.toString());
							HashMap nodesHashMap = (HashMap)WebLoggerRegistry.getobjectregistered(updateHashMapKey.toString());
						
							logger.error("updatemethod+ "+updateMethod);
							logger.error("updatefathernode+ "+updateFatherNode);
						    logger.error("hashmap "+nodesHashMap);
							
							// The map is keyed by xmod variable id and yields the OPC node to
							// write.
							IsacOpcNode isacopcnode = (IsacOpcNode) nodesHashMap.get(varToWrite.getVariableId());
						    
							 final org.opcfoundation.ua.builtintypes.Variant[] variantParamArrayWrite = new org.opcfoundation.ua.builtintypes.Variant[1];
							 Short test = new Integer(0).shortValue();
							 variantParamArrayWrite[0] = new org.opcfoundation.ua.builtintypes.Variant(test);					
								
								 logger.error("CHIAMO updateMethod="+updateMethod);
								 logger.error("CHIAMO updateFatherNode="+updateFatherNode);
								 
								 try {
									 // A failing update call is logged and the write below is
									 // still attempted.
									 callMethodIsacWrite(updateFatherNode, updateMethod, variantParamArrayWrite, opcDevice);
									 logger.error("OK!"); 
								 } catch (Exception e) {
									 logger.error("Impossibile chiamare l'update ",e);
								 }
						 
							logger.error("SCRITTURA -- "+isacopcnode.getNodeId());
							logger.error(": "+variable.getDataType());
							logger.error(": "+writeData.getVariableValue());
	      					
							// The value is written to the mapped node with the variable's data
							// type; only a successful write is re-read.
							final boolean result = opcDevice.writeValue(isacopcnode.getNodeId(), variable.getDataType(), writeData.getVariableValue());
							logger.error("result = " + result);
							if (result) {
	      						final ReadResponse response = opcDevice.readNodesValue(Arrays.asList(isacopcnode.getNodeId()));
	      						if (response != null && response.getResults() != null) {
	      							org.opcfoundation.ua.builtintypes.StatusCode returnCode = response.getResults()[0].getStatusCode();
	      				            if (returnCode.equalsStatusCode(org.opcfoundation.ua.builtintypes.StatusCode.GOOD)) {
	      				                org.opcfoundation.ua.builtintypes.Variant value = response.getResults()[0].getValue();
	      				                Object toReturn = opcDevice.getReturnObject(value);
	      				                
	      				                updatedData.add(new DeviceData(
	      				                		varToWrite.getVariableId(),
	      				                		new Date(),
	      				                		toReturn
	      				                		));
	      				            }
	      				        }
	      					}
							
							logger.error("CHIAMATI e aggiorno updatedData"+writeData.getVariableValue());
							
	      					// Added for every item that reaches here, so a successful write yields
	      					// both the re-read row and a row with the requested value, in that
	      					// order, and mergeData keeps both.
	      					updatedData.add(new DeviceData(
                            		variable.getVariableId(),
                            		new Date(),
                            		writeData.getVariableValue()
                            ));
	      					
						} catch (Exception e) {
							logger.error("Errore", e);
						}
					}
					
					// Items rejected by type or range are dropped here without a log line.
					writeData = writeQueue.poll(device.getDeviceId());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Errore", e);
			}
		}
		
		return updatedData;
	}
    
 /**
  * Wraps one method call into a CallRequest with a null request header and sends it through the
  * device's session. Returns null when there is no device or session; a ServiceResultException is
  * logged and rethrown as a plain Exception carrying its message.
  */
 private CallResponse callMethodIsacWrite(org.opcfoundation.ua.builtintypes.NodeId nodeRequested, org.opcfoundation.ua.builtintypes.NodeId method, org.opcfoundation.ua.builtintypes.Variant[] arguments, IsacDeviceManager opcDevice) throws Exception  {
		
		CallResponse call = null;
		
		CallMethodRequest callMethodRequest = new CallMethodRequest(
				nodeRequested, /* objectId */
				 method, /* methodId */
			    arguments
			);
	    CallMethodRequest[] callMethodArray = new CallMethodRequest[1];
	    callMethodArray[0] = callMethodRequest;

	    CallRequest callRequest = new CallRequest(
	    null,/* RequestHeader */
		callMethodArray /* MethodsToCall */
	    );
	      try {
		      if (opcDevice!=null && opcDevice.getMySession() != null  ) {
				call = opcDevice.getMySession().Call(callRequest);
		      }
	    
	      } catch (ServiceResultException e) {
	    	  logger.error("ERROR", e);
	    	  throw new Exception (e.getMessage());
	      }
			
			return call;
		}

	/**
	 * Opens an InstantDoCtrl and an InstantAoCtrl on the device described by the config url. DIO
	 * pins write a bit and read it back; AO pins write a double with a null row value; other pin
	 * types write nothing.
	 */
	private List<DeviceData> doDaqnaviWrite() {
		DaqnaviWriteQueue writeQueue = WebLoggerRegistry.get(DaqnaviWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();

				String deviceDescription = deviceXcfgConfig.getUrl();

				DeviceInformation devInfo = new DeviceInformation(deviceDescription);

				InstantDoCtrl dio = new InstantDoCtrl();
				InstantAoCtrl ao = new InstantAoCtrl();

				dio.setSelectedDevice(devInfo);
				ao.setSelectedDevice(devInfo);

				while (writeData != null) {
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					if (varToWrite instanceof DaqnaviVariable && variableIsInRange) {
						try {
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							DaqnaviVariable daq = (DaqnaviVariable) varToWrite;
							switch (daq.getPinType().toString()) {
							case "DIO":
								// true is written as 1, false as 0.
								byte dataToWrite = ((Boolean) writeData.getVariableValue() == true) ? (byte) 1 : (byte) 0;
								ErrorCode errorCode = dio.WriteBit(daq.getChannel(), daq.getBit(), dataToWrite);
								// A failed bit write adds no row; a successful write followed by a
								// failed read adds a row with null.
								if (errorCode.compareTo(ErrorCode.Success) == 0) {
									ByteByRef byr = new ByteByRef();
									errorCode = dio.ReadBit(daq.getChannel(), daq.getBit(), byr);
									if (errorCode.compareTo(ErrorCode.Success) == 0) {
										updatedData.add(new DeviceData(daq.getVariableId(), new Date(), byr.value));
									} else {
										updatedData.add(new DeviceData(daq.getVariableId(), new Date(), null));
									}
								}
								break;
							case "AO":
								double dataToWriteAO = ((BigDecimal) writeData.getVariableValue()).doubleValue();
								ao.Write(daq.getChannel(), dataToWriteAO);
								updatedData.add(new DeviceData(daq.getVariableId(), new Date(), null));
								break;
							}
						} catch (Exception e) {
							logger.error("Errore durante la scrittura dati sul device", e);
							e.printStackTrace();
						}
					} else {
						logger.error("La variabile {} del device {} non è Daqnavi", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}

					writeData = writeQueue.poll(device.getDeviceId());
				}

				// Both controls are disposed after the device's queue has been drained.
				dio.Dispose();
				ao.Dispose();

			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Errore", e);
			}
		}
		return updatedData;
	}

	/**
	 * Per device, builds ConnectionInformation (resolving the CLSID from the ProgId through
	 * ServerList when none is configured), connects a Server with its own single-thread executor,
	 * and for each in-range variable reads the item, builds a JIVariant of the configured type and
	 * writes it. Nothing is read back and the returned list is empty.
	 */
	private List<DeviceData> doOpcdaWrite() {
		OpcdaWriteQueue writeQueue = WebLoggerRegistry.get(OpcdaWriteQueue.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		List<DeviceData> updatedData = Lists.newArrayList();
		ConnectionInformation ci = null;
		Server server = null;
		ScheduledExecutorService executor = null;
		for (Device device : devices) {
			VariableWriteData writeData = writeQueue.poll(device.getDeviceId());
			if (writeData == null) {
				continue;
			}
			try {
				com.dranomex.weblogger.schema.xcfg.Device xcfgDevice = xcfgService.getDevice(device.getDeviceId());
				Config deviceXcfgConfig = xcfgDevice.getConfig();

				ci = new ConnectionInformation();
				ci.setHost(deviceXcfgConfig.getIpAddress());
				ci.setProgId(deviceXcfgConfig.getProgId());
				ci.setDomain(deviceXcfgConfig.getDomain());
				ci.setUser(deviceXcfgConfig.getUsername());
				// The password is decrypted only when set and also used for the ServerList lookup.
				String password = (!StringUtils.isEmpty(deviceXcfgConfig.getPassword())) ? crypter.decrypt(deviceXcfgConfig.getPassword()) : null;
				ci.setPassword(password);
				if (StringUtils.isEmpty(deviceXcfgConfig.getClsId())) {
					ServerList serverList = new ServerList(deviceXcfgConfig.getIpAddress(), deviceXcfgConfig.getUsername(), password, deviceXcfgConfig.getDomain());
					String clsid = serverList.getClsIdFromProgId(deviceXcfgConfig.getProgId());
					ci.setClsid(clsid);
				} else {
					ci.setClsid(deviceXcfgConfig.getClsId());
				}
				// A new executor per device; it is shut down in the finally block together with
				// the server disconnect.
				executor = Executors.newSingleThreadScheduledExecutor();
				server = new Server(ci, executor);
				server.connect();

				new SyncAccess(server, 500);
				Group group = server.addGroup("Dranomex");

				while (writeData != null) {
					XmodKey key = xcfgService.getDeviceXmodKey(device.getDeviceId());
					Variable varToWrite = xmodService.getVariable(key, writeData.getVariableId());
					boolean variableIsInRange = variableIsInRange(varToWrite, writeData);

					if (varToWrite instanceof OpcdaVariable && variableIsInRange) {
						try {
							logger.debug("Scrittura variabile {}", varToWrite.getVariableId());
							OpcdaVariable variable = (OpcdaVariable) varToWrite;
							// read the current item value, then write the new one back to the server
							org.openscada.opc.lib.da.Item item = group.addItem(variable.getTagName());
							// The item is read first to find out whether it holds an array and to
							// copy its current elements.
							ItemState itemState = item.read(true);
							JIVariant valueToWrite = null;

							switch (variable.getOpcdaDataType().toString()) {
							case "BOOLEAN":
							case "BOOLEANARRAY":
								if (itemState.getValue().isArray()) {
									Boolean[] arr = (Boolean[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									// When arrayIdx is past the end, a larger array of arrayIdx +
									// 1 entries receives the old elements and the gaps stay null:
									// [a, b] with index 3 becomes [a, b, null, v]. Otherwise the
									// current array is changed in place.
									Boolean[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Boolean[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = (Boolean) writeData.getVariableValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant((boolean) writeData.getVariableValue());
								}
								break;

							case "LONG":
							case "LONGARRAY":
								if (itemState.getValue().isArray()) {
									Integer[] arr = (Integer[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Integer[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Integer[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									// Numeric types narrow the BigDecimal value to the item type;
									// CHAR takes the first character of the text and DATE reads
									// the value as epoch milliseconds.
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).intValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((BigDecimal)writeData.getVariableValue()).intValue());
								}
								break;
							case "BYTE":
							case "BYTEARRAY":
								if (itemState.getValue().isArray()) {
									Byte[] arr = (Byte[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Byte[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Byte[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).byteValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									// BYTE scalars are sent as a short holding the value's
									// byteValue.
									valueToWrite = new JIVariant((short) ((BigDecimal) writeData.getVariableValue()).byteValue());
								}
								break;
							case "CHAR":
							case "CHARARRAY":
								if (itemState.getValue().isArray()) {
									Character[] arr = (Character[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Character[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Character[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((String) writeData.getVariableValue()).charAt(0);
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((String) writeData.getVariableValue()).charAt(0));
								}
								break;
							case "CURRENCY":
							case "CURRENCYARRAY":
								if (itemState.getValue().isArray()) {
									JICurrency[] arr = (JICurrency[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									JICurrency[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new JICurrency[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = new JICurrency(writeData.getVariableValue().toString());
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(new JICurrency(writeData.getVariableValue().toString()));
								}
								break;
							case "DATE":
							case "DATEARRAY":
								if (itemState.getValue().isArray()) {
									Date[] arr = (Date[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Date[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Date[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = new Date(((BigDecimal) writeData.getVariableValue()).longValue());
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(new Date(((BigDecimal)writeData.getVariableValue()).longValue()));
								}
								break;
							case "DOUBLE":
							case "DOUBLEARRAY":
								if (itemState.getValue().isArray()) {
									Double[] arr = (Double[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Double[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Double[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).doubleValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((BigDecimal)writeData.getVariableValue()).doubleValue());
								}
								break;
							case "FLOAT":
							case "FLOATARRAY":
								if (itemState.getValue().isArray()) {
									Float[] arr = (Float[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Float[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Float[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).floatValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((BigDecimal)writeData.getVariableValue()).floatValue());
								}
								break;
							case "SHORT":
							case "SHORTARRAY":
								if (itemState.getValue().isArray()) {
									Short[] arr = (Short[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									Short[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new Short[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = ((BigDecimal) writeData.getVariableValue()).shortValue();
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(((BigDecimal)writeData.getVariableValue()).shortValue());
								}
								break;
							case "STRING":
							case "STRINGARRAY":
								if (itemState.getValue().isArray()) {
									JIString[] arr = (JIString[]) itemState.getValue().getObjectAsArray().getArrayInstance();
									JIString[] newArray = (variable.getArrayIdx().shortValue() >= arr.length) ? new JIString[variable.getArrayIdx().shortValue() + 1] : arr;
									for (int i = 0; i < arr.length; i++) {
										newArray[i] = arr[i];
									}
									newArray[variable.getArrayIdx().intValue()] = new JIString(writeData.getVariableValue().toString());
									valueToWrite = new JIVariant(new JIArray(newArray));
								} else {
									valueToWrite = new JIVariant(new JIString(writeData.getVariableValue().toString()));
								}
								break;
							}
							//Scrittura su OPC server
							if (valueToWrite != null) {
								group.write(new WriteRequest[] { new WriteRequest(item, valueToWrite) });
							}
						} catch (Exception e) {
							logger.error("Errore durante la scrittura dati sul device", e);
							e.printStackTrace();
						}
					} else {
						logger.error("La variabile {} del device {} non è OpcDa", varToWrite.getVariableId(), device.getDeviceId());
						if (!variableIsInRange) {
							logger.error("La variabile {} del device {} non rientra nel massimo e minimo definito", varToWrite.getVariableId(), device.getDeviceId());
						}
					}
					writeData = writeQueue.poll(device.getDeviceId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Errore", e);
			} finally {
				// Server and executor are released after each device and reset to null for the
				// next one.
				if (server != null) {
					try {
						server.disconnect();
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
					server = null;
				}
				if (executor != null) {
					executor.shutdown();
					executor = null;
				}
			}
		}
		return updatedData;
	}

	/**
	 * Moves each file into sharedFolder in list order without creating the folder; commons-io
	 * refuses to overwrite a file of the same name already there.
	 */
	void moveFileInShared(File sharedFolder, List<File> files) throws IOException {
		for (File file : files) {
			FileUtils.moveFileToDirectory(file, sharedFolder, false);
		}
	}

	/**
	 * Three independent steps, each in its own try so one failure does not block the next: buffer
	 * update, alarm and event recalculation, and the online flag.
	 */
	private void doFinalUpdate(boolean errorFlag, Device device, List<DeviceData> deviceData) {
		// Aggiornamento buffer
		Date updateTime = new Date();
		try {
			// With errorFlag set, the physical variables go to updateDeviceWithError with one
			// timestamp and the merged rows are not used; otherwise the merged rows are written.
			if (errorFlag == true) {
				dataBufferUpdater.updateDeviceWithError(device.getDeviceId(), device.getDevicePhysicalVariables(), updateTime);
			} else {
				dataBufferUpdater.updateDeviceData(device.getDeviceId(), deviceData);
			}
			// Virtual variables are refreshed in both cases with the same timestamp.
			dataBufferUpdater.updateDeviceVirtualVariables(device.getDeviceId(), device.getDeviceVirtualVariables(), updateTime);
		} catch (Throwable e) {
			logger.error("Errore imprevisto durante l'aggiornamento dati nel buffer", e);
		}
		// Ricalcolo allarmi per il device selezionato
		try {
			// Alarms and events are recalculated only after the buffer update above has run.
			recalculateAlarmConditions(device);
		} catch (Exception e) {
			logger.error("Errore imprevisto durante il ricalcolo degli allarmi", e);
		}
		// Aggiornamento flag online/offline per il device selezionato
		try {
			// The online flag mirrors the poll outcome: a failed poll marks the device offline
			// even when its writes succeeded.
			if (errorFlag == true) {
				logger.debug("Impostazione stato device {} a OFFLINE", device.getDeviceId());
				WebLoggerRegistry.get(DeviceStatus.class).setOnline(device.getDeviceId(), false);
			} else {
				logger.debug("Impostazione stato device {} a ONLINE", device.getDeviceId());
				WebLoggerRegistry.get(DeviceStatus.class).setOnline(device.getDeviceId(), true);
			}
		} catch (Throwable e) {
			logger.error("Errore imprevisto durante l'esecuzione del WebLogger", e);
		}

	}

    /*
     * Ricalcola allarmi ed eventi per la deviceInstance passata come parametro.
     * La deviceInstance deve contenere tutti i dati di quella istanza di macchina 
     * relativamente alle proprie variabili.
     */
    private void recalculateAlarmConditions(Device deviceInstance) {     
		logger.debug("Ricalcolo condizioni di allarme");
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		/*
		 * Bisogna solo conoscere quali sono le variabili fisiche e virtuali valorizzate
		 * per la macchina. il discorso delle macro-variabili non lo consideriamo ancora
		 */
		Set<String> xvarGlobalIds = new HashSet<String>();
		for (Variable variable : deviceInstance.getDevicePhysicalVariables()) {
			xvarGlobalIds.add(xvarService.getItem(deviceInstance.getDeviceId(), variable.getVariableId())
					.getXvarElement().getGlobalId());
		}
		for (Variable variable : deviceInstance.getDeviceVirtualVariables()) {
			xvarGlobalIds.add(xvarService.getItem(deviceInstance.getDeviceId(), variable.getVariableId())
					.getXvarElement().getGlobalId());
		}

			
		/*
		 * Propaga la richiesta
		 */
		AlarmManager alarmManager = WebLoggerRegistry.get(AlarmManager.class);
		// Alarms are calculated for all global ids of the device's physical and virtual variables.
		alarmManager.calculateAlarms(xvarGlobalIds);
		
		
		/*
		 * Calcolo degli eventi
		 */
		Date specialEndTimestamp = new Date();
		EventManager eventManager = WebLoggerRegistry.get(EventManager.class);
		eventManager.calculateEvents(xvarGlobalIds, specialEndTimestamp);

		
	}
	
	/**
	 * Removes each pre-write row whose variable id matches any post-write row, then appends all
	 * post-write rows in their own order. Example: pre [1:a, 2:b] and post [2:c, 3:d] give [1:a,
	 * 2:c, 3:d]. Returns at once when there is nothing post-write, leaving the list untouched.
	 */
	private void mergeData(List<DeviceData> preWriteDeviceData, List<DeviceData> postWriteDeviceData) {
		if (postWriteDeviceData == null || postWriteDeviceData.isEmpty() ) return;
		
		logger.debug("Merge dei dati pre e post scrittura");
		
		//Se exist aggiorna, se non exist aggiunge.
		Iterator<DeviceData> itPre = preWriteDeviceData.iterator();
		while (itPre.hasNext()) {
			DeviceData dataPre = itPre.next();
			
			for (DeviceData dataPost : postWriteDeviceData ) {
				if (dataPost.getVariableId() == dataPre.getVariableId()) {
					// Removing through the iterator is what allows changing the list while walking
					// it.
					itPre.remove();
					break;
				}
			}
			
		}
			
		// Duplicates within the post-write list are all kept.
		preWriteDeviceData.addAll(postWriteDeviceData);
	}
	
	
	//Analisys CNC Methods
	/*
	 	Metodi per richiamare un metodo di oggetto tramite il suo nome
	*/
	public static Object callByName(Object callingObj, String methodName) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// getDeclaredMethod finds only methods declared on the object's own class, including
		// non-public ones, but not inherited ones; the variants below use getMethod, which finds
		// public methods including inherited ones.
		return callingObj.getClass().getDeclaredMethod(methodName).invoke(callingObj);
	}
	public static Object callByNameWithArgsInt(Object callingObj, String methodName, int arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// The parameter type must match int exactly; a method taking Integer or long is not found.
		return callingObj.getClass().getMethod(methodName, int.class).invoke(callingObj, arg);
	}
	public static Object callByNameWithArgsString(Object callingObj, String methodName, String arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// Looks up a public method taking exactly one String parameter.
		return callingObj.getClass().getMethod(methodName, String.class).invoke(callingObj, arg);
	}
	public static Object callByNameWithArgsObj(Object callingObj, String methodName, Object arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		return callingObj.getClass().getMethod(methodName, Object.class).invoke(callingObj, arg);
	}
	public static Object callByNameWithArgsCNCTool(Object callingObj, String methodName, CNCTool arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		// Looks up a public method taking exactly one CNCTool parameter; doMagazzinoWrite uses it
		// for create and update calls on the tool service.
		return callingObj.getClass().getMethod(methodName, CNCTool.class).invoke(callingObj, arg);
	}
	public static Object callByNameWithArgsQVariant(Object callingObj, String methodName, QVariant arg) 
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		return callingObj.getClass().getMethod(methodName, QVariant.class).invoke(callingObj, arg);
	}
	//Estrae nomi di metodo e parametri dalla richiesta (da una a tre chiamate separate da punto, dopo il primo elemento)
	public static List<String> getParameters(String parms) {
		List<String> arr = new ArrayList<String>();
		List<String> arrStr = new ArrayList<String>();
		
		// Element 0 is the text before the first dot, empty for strings starting with a dot, and
		// is ignored; a dot inside an argument, such as setLen(2.5), splits the call and changes
		// the count.
		for (String retval: parms.split("\\.")) {
			arrStr.add(retval);
		}
		String val1 = null;
		String val2 = null;
		String val3 = null;
		String method1 = null; //Metodo
		String par1val1     = null; //Parametro
		String method2 = null; //Metodo
		String par2val1     = null; //Parametro		
		String method3 = null; //Metodo
		String par3val1     = null; //Parametro
		// Each later element name(arg) yields the name and the text between the parentheses;
		// .getTool(3).setName(x).updateTool(y) gives getTool, 3, setName, x, updateTool, y. More
		// than three calls, or none, give an empty list.
		if (arrStr.size() == 2) {
			val1     = arrStr.get(1);
			method1 = val1.substring(0, val1.indexOf("("));
			par1val1     = val1.substring(val1.indexOf("(")+1, val1.indexOf(")"));
			arr.add(method1);
			arr.add(par1val1);
		} else if (arrStr.size() == 3) {
			val1     = arrStr.get(1);
			val2     = arrStr.get(2);
			method1 = val1.substring(0, val1.indexOf("("));
			par1val1     = val1.substring(val1.indexOf("(")+1, val1.indexOf(")"));
			method2 = val2.substring(0, val2.indexOf("("));
			par2val1     = val2.substring(val2.indexOf("(")+1, val2.indexOf(")"));
			arr.add(method1);
			arr.add(par1val1);
			arr.add(method2);
			arr.add(par2val1);
		} else if (arrStr.size() == 4) {
			val1     = arrStr.get(1);
			val2     = arrStr.get(2);
			val3     = arrStr.get(3);
			method1 = val1.substring(0, val1.indexOf("("));
			par1val1     = val1.substring(val1.indexOf("(")+1, val1.indexOf(")"));
			method2 = val2.substring(0, val2.indexOf("("));
			par2val1     = val2.substring(val2.indexOf("(")+1, val2.indexOf(")"));
			method3 = val3.substring(0, val3.indexOf("("));
			par3val1     = val3.substring(val3.indexOf("(")+1, val3.indexOf(")"));
			arr.add(method1);
			arr.add(par1val1);
			arr.add(method2);
			arr.add(par2val1);
			arr.add(method3);
			arr.add(par3val1);
		}
		return arr;
	}
	
	/**
	 * Not writable gives false; writable non-NUMERIC variables give true; NUMERIC values, which
	 * must be BigDecimal, are checked inclusively against whichever of minimum and maximum is set.
	 * Example with minimum 0 and maximum 100: 100 and 0 pass, 100.5 and -1 fail.
	 */
	private boolean variableIsInRange(Variable stdVariable, VariableWriteData data) {
		boolean isInRange = stdVariable.isWrite();
		if (!isInRange) return isInRange;
		
		if (!stdVariable.getReturnDataType().equals(ReturnDataType.NUMERIC)) return isInRange;
		
		BigDecimal max = stdVariable.getMaximum();
		BigDecimal min = stdVariable.getMinimum();
		BigDecimal val = (BigDecimal) data.getVariableValue();
		
		if (max != null && min != null) {
			// BigDecimal.compareTo returns exactly -1, 0 or 1 and ignores scale, so 100.00 equals
			// a maximum of 100.
			int compareToMin = val.compareTo(min);
			int compareToMax = val.compareTo(max);
			isInRange = 
					(compareToMin == 0 || compareToMin == 1) && 
					(compareToMax == 0 || compareToMax == -1);
		} else if (max != null && min == null) {
			int compareToMax = val.compareTo(max);
			isInRange = (compareToMax == 0 || compareToMax == -1);
		} else if (max == null && min != null) {
			int compareToMin = val.compareTo(min);
			isInRange = (compareToMin == 0 || compareToMin == 1);
		}
		
		return isInRange;
	}
}
