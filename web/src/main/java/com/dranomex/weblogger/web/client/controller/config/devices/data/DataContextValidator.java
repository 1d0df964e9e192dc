/*
 * Validates the device list of a DataContext before it is applied, running a fixed chain of static
 * checks and trimming some device fields in place. validateAndCorrect passes the same list of
 * non-deleted devices to each chained check and joins them with short-circuit &&, so later checks
 * run only if earlier ones pass. Each chained check stops at the first offending device, shows a
 * localized error box through MessageBoxUtil and returns false. The checks read each device's
 * protocol, port and config, and some consult XmodService, XvarService or XvvarService from
 * WebLoggerRegistry. Trimmed descriptions, aliases and IP addresses are written back to the Device
 * objects even when a later check fails.
 */
package com.dranomex.weblogger.web.client.controller.config.devices.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.PlaceholderEntry;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.SobstitutionParameters;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.util.DeviceUtils;
import com.dranomex.weblogger.web.client.ui.util.PortUtils;
import com.dranomex.weblogger.web.client.util.IPUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.base.Joiner;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Classe che gestisce le validazioni dei <code>DataContext</code>
 *
 */
public abstract class DataContextValidator {

	private static final Logger logger = LoggerFactory.getLogger(DataContextValidator.class);

	/**
	 * Limits for the TCP port check; they are compared with <= and >=, so both values themselves
	 * are rejected.
	 */
	private static final Integer MIN_TCP_PORT = 1;
	private static final Integer MAX_TCP_PORT = 65535;

	/**
	 * Eseguo tutte le validazioni e correzioni del <code>DataContext</code>
	 *
	 * @return true se il contesto e' OK false altrimenti
	 */
	public static boolean validateAndCorrect(final DataContext dataContext) {
		logger.debug("Validazione dataContext");
		// The same list goes to every check, so values trimmed by an earlier check are what the
		// later checks see.
		final List<DeviceData> deviceDatas = dataContext.getNonDeletedDeviceDatas();
		// Order matters: descriptions and aliases are trimmed before the ID and network checks
		// read the devices. && stops at the first check that returns false, so one call shows at
		// most one error box.
		return validateAndCorrectDescriptions(deviceDatas) 
				&& validateAndCorrectAliases(deviceDatas) 
				&& validateIds(deviceDatas) 
				&& validateProtocols(deviceDatas) 
				&& validateAndCorrectEthernetDevices(deviceDatas) 
				&& validateMqttParams(deviceDatas) 
				&& validateEuromap63Params(deviceDatas)
				&& validateOpcdaParams(deviceDatas)
				&& validateCliParam(deviceDatas);
	}

	/**
	 * Validazione dei parametri correlati alla corretta codifica OPCDA, clsid o progid.
	 */
	private static boolean validateOpcdaParams(List<DeviceData> deviceDatas) {
		// An empty list passes at once.
		if (deviceDatas != null && deviceDatas.isEmpty()) {
			return true;
		}
		for (DeviceData data : deviceDatas) {
			// Protocol match ignores case; the device fails only when both CLSID and ProgID are
			// empty (null or ""). For example, a CLSID with a null ProgID passes.
			if (data.getDevice().getProtocol().equalsIgnoreCase("opcda") &&
					(StringUtils.isEmpty(data.getDevice().getConfig().getClsId()) && StringUtils.isEmpty(data.getDevice().getConfig().getProgId()))) {
				String errMsg = Labels.getLabel("opcda.insertParams", new Object[]{data.getDevice().getDescription()});
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			}
		}
		return true;
	}

	private static boolean validateCliParam(List<DeviceData> deviceDatas) {
		if (deviceDatas != null && deviceDatas.isEmpty()) {
			return true;
		}
		for (DeviceData data : deviceDatas) {
			// A cli device needs a machine name that is neither null nor whitespace only; the
			// message argument is the protocol, not the device description.
			if (data.getDevice().getProtocol().equalsIgnoreCase("cli") && 
					(data.getDevice().getConfig().getMachineName() == null || data.getDevice().getConfig().getMachineName().trim().isEmpty())) {
				String errMsg = Labels.getLabel("cli.attention", new Object[]{data.getDevice().getProtocol()});
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			}
		}
		return true;
	}

	private static boolean validateMqttParams(List<DeviceData> deviceDatas) {
		if (deviceDatas != null && deviceDatas.isEmpty()) {
			return true;
		}
		// The module service is fetched once and reused for every device.
		XmodService service = WebLoggerRegistry.get(XmodService.class);
		for (DeviceData data : deviceDatas) {
			Device device = data != null ? data.getDevice() : null;
			// Devices whose protocol is not mqtt (any case) are skipped.
			if (device != null && !device.getProtocol().equalsIgnoreCase("mqtt")) {
				continue;
			}
			// paramsSize stays 0 when the device has no module key, the module is not found, or it
			// declares no substitution placeholders.
			int paramsSize = 0;
			XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(data.getDevice());
			if (deviceXmodKey != null && service.getDevice(deviceXmodKey) != null && 
					service.getDevice(deviceXmodKey).getSobstitutionParameters() != null) {
				SobstitutionParameters params = service.getDevice(deviceXmodKey).getSobstitutionParameters();
				if (params.getPlaceholder() != null && !params.getPlaceholder().isEmpty()) {
					paramsSize = params.getPlaceholder().size();
				}
			}
			// If the config has entries, each one must have a non-empty converted value, and their
			// number is not compared with paramsSize. If it has none, the device fails only when
			// the module declares placeholders. E.g. 2 declared and none listed fails; 2 listed
			// with one empty value fails; 0 declared and none listed passes.
			List<PlaceholderEntry> parameters = data.getDevice().getConfig().getPlaceholderEntry();	
			if (parameters != null && !parameters.isEmpty()) {
				for (PlaceholderEntry entry : parameters) {
					if (StringUtils.isEmpty(entry.getConvertedValue())) {
						String errMsg = Labels.getLabel("mqtt.errMsg.insertParams", new Object[]{data.getDevice().getDescription()});
						MessageBoxUtil.showErrorString(errMsg);
						return false;
					}
				}
			} else {
				if (paramsSize > 0) {
					String errMsg = Labels.getLabel("mqtt.errMsg.insertParams", new Object[]{data.getDevice().getDescription()});
					MessageBoxUtil.showErrorString(errMsg);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Validazione parametri per dispositivi EUROMAP 63
	 */
	private static boolean validateEuromap63Params(List<DeviceData> deviceDatas) {
		if (deviceDatas != null && deviceDatas.isEmpty()) {
			return true;
		}

		// controllo che la shared folder sia impostata correttamente per ogni device
		String errMsg;
		// First pass: every euromap63 device must have a non-empty URL, which serves as its shared
		// folder. The error names the description, or the supplier when the description is empty.
		for (DeviceData dev : deviceDatas) {
			Device device = dev.getDevice();
			if (device != null && !device.getProtocol().equalsIgnoreCase("euromap63")) {
				continue;
			}

			if (StringUtils.isEmpty(device.getConfig().getUrl())) {
				errMsg = Labels.getLabel("euromap.error.sharedFolderMissing", 
						new Object[] {!StringUtils.isEmpty(device.getDescription()) ? device.getDescription() : device.getSupplier()});
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			}
		}

		// controllo che la shared folder non si confonda con altri device euromap
		List<String> sharedFoldersList = new ArrayList<String>();
		// The second pass collects the URLs of all euromap63 devices, duplicates included, so each
		// device finds its own URL at least once below.
		for (DeviceData dev : deviceDatas) {
			Device device = dev.getDevice();
			if (device != null && device.getProtocol().equalsIgnoreCase("euromap63")) {
				sharedFoldersList.add(device.getConfig().getUrl());
			}
		}

		for (DeviceData dev : deviceDatas) {
			Device device = dev.getDevice();
			if (device != null && device.getProtocol().equalsIgnoreCase("euromap63")) {
				int counter = 0;
				// counter includes the device's own URL, so a second case-insensitive match means
				// another euromap63 device uses the same folder. E.g. URLs "A" and "a" give the
				// first device counter 2, and the check fails.
				for (String fld : sharedFoldersList) {
					if (fld.equalsIgnoreCase(device.getConfig().getUrl())) {
						++counter;
						if (counter > 1) {
							errMsg = Labels.getLabel("euromap.error.sharedFolderNotUnique", 
									new Object[] {!StringUtils.isEmpty(device.getDescription()) ? device.getDescription() : device.getSupplier()});
							MessageBoxUtil.showErrorString(errMsg);
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Metodo che permette o meno l'applicazioen per i device
	 */
	private static boolean validateAlarmsEventsMeasure(List<DeviceData> deviceDatas) {
		// Starts true and becomes false when any item of a device is already referenced elsewhere;
		// no error box is shown, only the boolean is returned.
		Boolean ok = true;
		if (deviceDatas != null && deviceDatas.isEmpty()) {
			return ok;
		}

		// Custom alarms, events and the global id set are loaded once, before the device loop.
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		List<CustomAlarm> customAlarms = xvarService.getCustomAlarms();
		List<Event> allEvents = xvarService.getAllEvents(false);
		Set<String> globalIds = xvvarService.getGlobalIds(false);
		for (DeviceData data: deviceDatas) {
			if (data.getDevice() != null) {
				List<Item> items = xvarService.getItems(data.getDevice().getDeviceId(), false);
				for (Item variable:items) {
					String globalId = variable.getXvarElement().getGlobalId();
					// An item whose global id is in the XvvarService set makes the result false
					// and ends the scan of that device's items.
					if (globalIds.contains(globalId)) {
						ok = false;
						break;
					}
					Boolean checked = false;
					for (Event event:allEvents) {
						String snapshotGlobalIds = event.getSnapshotGlobalIds();
						// The match is String.contains on the event's snapshot id string, a
						// substring test rather than a comparison of separate ids.
						if (snapshotGlobalIds.contains(globalId)) {
							checked = true;
							break;
						}
					}
					for (CustomAlarm customAlarm:customAlarms) {
						String snapshotGlobalIds = customAlarm.getSnapshotGlobalIds();
						if (snapshotGlobalIds.contains(globalId)) {
							checked = true;
							break;
						}
					}
					// A reference from any event or custom alarm also makes the result false. The
					// break leaves only the item loop, so later devices are still scanned, but ok
					// can no longer turn true.
					if (checked) {
						ok = false;
						break;
					}
				}
			}
		}
		return ok;
	}

	/**
	 * Validazione per la non possibilta di avere un Device su linea seriale condiviso tra protocolli diversi 
	 */
	private static boolean validateProtocols(List<DeviceData> deviceDatas) {
		logger.debug("Validazione dataContext: protocolli diversi su stessa porta");

		// Maps each serial port id to the protocol of the first device found on it.
		final Map<Integer, String> protocolMap = new HashMap<Integer, String>();

		for (DeviceData deviceData : deviceDatas) {
			Device device = deviceData.getDevice();
			Port port = deviceData.getPort();
			// Devices on any other kind of port, or with no port, are skipped.
			if (!(port instanceof SerialPort)) {
				continue;
			}

			final int portId = ((SerialPort) port).getPortId();

			// The protocol compared here is the one XmodService gives for the device's module, not
			// device.getProtocol().
			final String deviceProtocol = WebLoggerRegistry.get(XmodService.class).
					getDeviceProtocol(XcfgService.getDeviceXmodKey(device)
							);
			// Later devices on the same port must give an equal protocol string (case-sensitive).
			// If port 2 is first seen with one protocol and then with another, the check fails and
			// names the port and the second device.
			if (protocolMap.containsKey(portId)) { // porta gia' presente
				if (!protocolMap.get(portId).equals(deviceProtocol)) {
					final String errMsg = Labels.getLabel("config.devices.differentPortProtocols.errMsg", new Object[] {PortUtils.getPortLabel(port), device.getDescription()});
					logger.warn(errMsg);
					MessageBoxUtil.showErrorString(errMsg);
					return false;
				}
			} else { // porta non  ancora presente
				protocolMap.put(portId, deviceProtocol);
			}
		}
		return true;
	}

	/**
	 * Validazione delle descrizioni come non nulle e non uguali
	 */
	private static boolean validateAndCorrectDescriptions(List<DeviceData> deviceDatas) {
		logger.debug("Validazione dataContext: descriptions");

		// Maps each trimmed description to the first device that used it, so the duplicate error
		// can name both devices and their ports.
		final Map<String, DeviceData> descriptions = new HashMap<String, DeviceData>();

		String errMsg;
		for (DeviceData deviceData : deviceDatas) {
			Device device = deviceData.getDevice();

			// controllo che sia valorizzata
			if (StringUtils.isBlank(device.getDescription())) {
				errMsg = Labels.getLabel("config.devices.noDesc.errMsg", 
						new Object[] {DeviceUtils.getDeviceLabel(device), PortUtils.getPortLabel( deviceData.getPort())});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			}

			// elimino eventuali spazi iniziali e finali
			String description = StringUtils.stripToEmpty(device.getDescription());
			device.setDescription(description);

			// controllo che non sia uguale ad una gia' presenta
			if (descriptions.containsKey(description)) {
				errMsg = Labels.getLabel("config.devices.sameDesc.errMsg", 
						new Object[] {
						DeviceUtils.getDeviceLabel(device), 
						PortUtils.getPortLabel(deviceData.getPort()), 
						DeviceUtils.getDeviceLabel(descriptions.get(description).getDevice()),
						PortUtils.getPortLabel(descriptions.get(description).getPort())
				});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			} else {
				descriptions.put(description, deviceData);
			}
		}

		return true;
	}

	/**
	 * Validazione degli alias come stringhe non nulle
	 */
	private static boolean validateAndCorrectAliases(List<DeviceData> deviceDatas) {
		logger.debug("Validazione dataContext: aliases");

		final Map<String, DeviceData> aliases = new HashMap<String, DeviceData>();

		String errMsg;
		for (DeviceData deviceData : deviceDatas) {
			Device device = deviceData.getDevice();

			// elimino eventuali spazi iniziali e finali
			String alias = StringUtils.stripToEmpty(device.getAlias());
			device.setAlias(alias);

			// controllo che non sia uguale ad uno gia' presente
			if (aliases.containsKey(alias)) {
				errMsg = Labels.getLabel("config.devices.sameAlias.errMsg", 
						new Object[] {
						DeviceUtils.getDeviceLabel(device), 
						PortUtils.getPortLabel(deviceData.getPort()), 
						DeviceUtils.getDeviceLabel(aliases.get(alias).getDevice()),
						PortUtils.getPortLabel(aliases.get(alias).getPort())
				});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			} else if (!StringUtils.isEmpty(alias)) {
				aliases.put(alias, deviceData);
			}
		}

		return true;
	}

	/**
	 * Validazione degli id sui device della stessa porta
	 */
	private static boolean validateIds(List<DeviceData> deviceDatas) {
		logger.debug("Validazione dataContext: ids");

		String errMsg;
		for (DeviceData deviceData : deviceDatas) {
			Device device = deviceData.getDevice();
			Port port = deviceData.getPort();

			// Devices with no port are skipped in both loops. Only the exact lowercase protocol
			// "s7" may keep id 0.
			if (port == null || device.getProtocol().equals("s7")) { // su s7 id a 0 e' OK
				continue;
			}

			// Every other device with a port, whatever the port type, must have a non-zero config
			// device id.
			final int id = device.getConfig().getDeviceId();

			// controllo che l'id sia diverso da 0
			if (id == 0) {
				errMsg = Labels.getLabel("config.devices.noId.errMsg", 
						new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			}
		}

		// controllo che ogni id sia unico all'interno della stessa porta seriale
		final Table<Integer, Integer, DeviceData> devicesTable = HashBasedTable.create();
		for (DeviceData deviceData : deviceDatas) {
			Device device = deviceData.getDevice();
			Port port = deviceData.getPort();

			// Uniqueness is enforced only on serial and MQTT ports, and s7 devices there take part
			// too. E.g. id 5 on port 3 and id 5 on port 4 pass, but two devices with id 5 on port
			// 3 fail.
			if (!(port instanceof SerialPort) && !((port instanceof MqttPort))) {
				continue;
			}

			// controllo che non sia uguale ad uno gia presente sulla stessa porta
			int portId = port.getPortId();
			int id = device.getConfig().getDeviceId();
			if (devicesTable.contains(portId, id)) {
				final Device device2 = devicesTable.get(portId, id).getDevice();
				errMsg = Labels.getLabel("config.devices.sameId.errMsg", 
						new Object[] {
						DeviceUtils.getDeviceLabel(device), device.getDescription(),
						DeviceUtils.getDeviceLabel(device2), device2.getDescription()
				});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			} else {
				devicesTable.put(portId, id, deviceData);
			}
		}

		return true;
	}

	/**
	 * Validazione delle periferiche Ethernet-like:
	 * <ul>
	 * <li>Controllo che abbia un indirizzo ip</li>
	 * <li>Controllo che l'indirizzo ip sia correttamente formato</li>
	 * <li>Controllo che l'indirizzo ip non sia uguale ad uno gia' presente sulla stessa porta</li>
	 * <li>Controllo che se necessario abbia un indirizzo porta TCP esso sia valido</li>
	 * </ul>
	 */
	private static boolean validateAndCorrectEthernetDevices(List<DeviceData> deviceDatas) {
		logger.debug("Validazione dataContext: ethernet devices");

		// Maps an ip_id_port key to the first device that produced it.
		final Map<String, DeviceData> ips = Maps.newHashMap();

		String errMsg;
		for (DeviceData deviceData : deviceDatas) {
			Port port = deviceData.getPort();
			if (!(port instanceof EthernetPort)) {
				continue;
			}

			Device device = deviceData.getDevice();
			Config config = device.getConfig();

			// Protocols are matched without regard to case. Some are skipped outright; some need
			// their own fields and then skip the IP and TCP checks; lorawan needs an alias and
			// then continues to them; unlisted protocols go straight to them.
			if (device.getProtocol().equalsIgnoreCase("acousticinsight") || 
					device.getProtocol().equalsIgnoreCase("printos") 
					|| device.getProtocol().equalsIgnoreCase("cli")) {
				continue;
			} else if (device.getProtocol().equalsIgnoreCase("nemesis")) {
				// nemesis needs a TCP port, an IP and an FTP port; here they are only tested for
				// presence, not for format or range.
				if (config.getPort() == null || StringUtils.isEmpty(config.getIpAddress()) || config.getFtpPort() == null) {
					errMsg = Labels.getLabel("config.devices.noParam.errMsg", new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
					logger.warn(errMsg);
					MessageBoxUtil.showErrorString(errMsg);
					return false;
				}
				continue;
			} else if (device.getProtocol().equalsIgnoreCase("rcitrulaser")) {
				// rcitrulaser needs all four of URL, machine name, to-machine and to-host to be
				// non-empty.
				if (StringUtils.isEmpty(config.getUrl()) ||
						StringUtils.isEmpty(config.getMachineName()) ||
						StringUtils.isEmpty(config.getToMachine()) ||
						StringUtils.isEmpty(config.getToHost())) {
					errMsg = Labels.getLabel("config.devices.noParam.errMsg", new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
					logger.warn(errMsg);
					MessageBoxUtil.showErrorString(errMsg);
					return false;
				}
				continue;
			} else if (device.getProtocol().equalsIgnoreCase("remsoft")) {
				// remsoft only needs a path that is not blank.
				if (StringUtils.isBlank(config.getPath())) {
					errMsg = Labels.getLabel("config.devices.noPath.errMsg", new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
					logger.warn(errMsg);
					MessageBoxUtil.showErrorString(errMsg);
					return false;
				}
				continue;
			} else if (device.getProtocol().equalsIgnoreCase("nidaqmx")) {
				// nidaqmx needs both a machine name and a path.
				if (StringUtils.isEmpty(config.getMachineName()) || StringUtils.isEmpty(config.getPath())) {
					errMsg = Labels.getLabel("config.devices.noParam.errMsg", new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
					logger.warn(errMsg);
					MessageBoxUtil.showErrorString(errMsg);
					return false;
				}
				continue;
			} else if (device.getProtocol().equalsIgnoreCase("opc") || device.getProtocol().equalsIgnoreCase("isac") ||
					device.getProtocol().equalsIgnoreCase("euromap63") || device.getProtocol().equalsIgnoreCase("rcitrubend") ||
					device.getProtocol().equalsIgnoreCase("daqnavi") || device.getProtocol().equalsIgnoreCase("mtconnect") ||
							device.getProtocol().equalsIgnoreCase("solum") || device.getProtocol().equalsIgnoreCase("rest")) {
				// These URL-based protocols need only a non-empty URL, which is not otherwise
				// checked.
				if (StringUtils.isEmpty(config.getUrl())) {
					errMsg = Labels.getLabel("config.devices.noUrl.errMsg", new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
					logger.warn(errMsg);
					MessageBoxUtil.showErrorString(errMsg);
					return false;
				}
				continue;
			} else if (device.getProtocol().equalsIgnoreCase("lorawan")) {
				// No continue follows, so a lorawan device with an alias still goes through the
				// IP, duplicate and TCP port checks.
				if (device.getAlias() == null || StringUtils.isEmpty(device.getAlias())) {
					errMsg = Labels.getLabel("config.devices.noAlias.errMsg", new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
					logger.warn(errMsg);
					MessageBoxUtil.showErrorString(errMsg);
					return false;
				}
			} else if (device.getProtocol().equalsIgnoreCase("csv") || device.getProtocol().equalsIgnoreCase("db") || device.getProtocol().equalsIgnoreCase("newdb") || 
					device.getProtocol().equalsIgnoreCase("lasit") || device.getProtocol().equalsIgnoreCase("file") || device.getProtocol().equalsIgnoreCase("cr640")) {
				// These protocols need no network parameters here and are skipped.
				continue;
			}

			// Indirizzo IP

			// controllo che abbia un indirizzo ip
			if (StringUtils.isBlank(config.getIpAddress())) {
				errMsg = Labels.getLabel("config.devices.noIp.errMsg", 
						new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			}

			// controllo che l'indirizzo ip sia correttamente formato
			String ip = StringUtils.stripToEmpty(config.getIpAddress());
			if (!IPUtils.isValidIP(ip)) {
				errMsg = Labels.getLabel("config.devices.invalidIp.errMsg", 
						new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			}
			//correggo eventuali spazi di testa e coda
			config.setIpAddress(ip);

			Integer id = config.getDeviceId();
			String mapKey = Joiner.on("_").skipNulls().join(ip.trim(), id, config.getPort());
			// controllo che l'indirizzo ip non sia uguale ad uno gia' presente sulla stessa porta
			if (ips.containsKey(mapKey)) {
				final Device device2 = ips.get(mapKey).getDevice();
				errMsg = Labels.getLabel("config.devices.sameIpId.errMsg", 
						new Object[] {
						DeviceUtils.getDeviceLabel(device), device.getDescription(),
						DeviceUtils.getDeviceLabel(device2), device2.getDescription()
				});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			} else {
				ips.put(mapKey, deviceData);
			}

			/** attualmente ethernetip, irc5 e opcda non possono avere una porta TCP
			 */
			if (device.getProtocol().equalsIgnoreCase("ethernetip")|| device.getProtocol().equalsIgnoreCase("irc5") ||
					device.getProtocol().equalsIgnoreCase("opcda")) {
				continue;
			}

			// Porta TCP

			Integer tcpPort = config.getPort();

			// controllo che la porta TCP sia stata inserita
			if (tcpPort == null) {
				errMsg = Labels.getLabel("config.devices.noPort.errMsg", 
						new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			}

			// controllo che la porta TCP sia valida
			if (tcpPort <= MIN_TCP_PORT || tcpPort >= MAX_TCP_PORT) {
				errMsg = Labels.getLabel("config.devices.invalidPort.errMsg", 
						new Object[] {DeviceUtils.getDeviceLabel(device), device.getDescription()});
				logger.warn(errMsg);
				MessageBoxUtil.showErrorString(errMsg);
				return false;
			}
		}

		return true;
	}

}
