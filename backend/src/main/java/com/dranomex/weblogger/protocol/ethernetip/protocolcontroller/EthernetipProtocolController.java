/*
 * Reads tag values from an EtherNet/IP controller through the etherip library. init must run
 * first: it rejects non-Ethernet ports, opens a TCP connection to the configured IP address and
 * slot, and stores it in plc, which readData and cleanup share. readData sends one CIP read per
 * variable over that connection's session. It converts the first element of each reply to Boolean,
 * String, BigInteger or BigDecimal by its CIP type, then pauses for requestDelay before returning.
 */
package com.dranomex.weblogger.protocol.ethernetip.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ethernetip.schema.xmod.EthernetipVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import etherip.EtherNetIP;
import etherip.protocol.Encapsulation;
import etherip.protocol.MRChipReadProtocol;
import etherip.protocol.SendRRDataProtocol;
import etherip.protocol.UnconnectedSendProtocol;
import etherip.types.CIPData;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EthernetipProtocolController extends ProtocolController {

	/**
	 * Null until init succeeds; before that each variable's read fails inside the generic catch
	 * and is left out of the result.
	 */
	private EtherNetIP plc;
	private static final Logger logger = LoggerFactory.getLogger(EthernetipProtocolController.class);

	public EthernetipProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws ProtocolInitException {
		try {

			logger.debug("Inizializzazione comunicazione ethernetip device");

			if (!(portSettings instanceof EthernetPort)) {
				String error = "Il protocollo ethernetip supporta solo connessioni ethernet (deviceId="
						+ deviceConfig.getConfig().getDeviceId() + ", portId=" + deviceConfig.getConfig().getPort()
						+ ")";
				logger.error(error);
				throw new ProtocolInitException(error);
			}

			// A missing S7 slot setting falls back to slot 0.
			plc = new EtherNetIP(deviceConfig.getConfig().getIpAddress(),
					(deviceConfig.getConfig().getS7Slot() != null ? deviceConfig.getConfig().getS7Slot().intValue() : 0));
			
			plc.connectTcp();

		} catch (Exception e) {
			// Any failure here, including the port-type rejection above, is logged and rethrown
			// wrapped in ProtocolInitException.
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		logger.debug("Disconnessione comunicazione ethernetip");

		try {
			// Close errors are printed and not rethrown.
			plc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shutdown() {
		logger.debug("Richiesto lo shutdown del protocollo ethernetip");
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead)
			throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		for (Variable variable : variablesToRead) {
			// The cast sits outside the try, so a variable that is not an EthernetipVariable
			// throws ClassCastException out of readData and ends the whole batch.
			EthernetipVariable var = (EthernetipVariable) variable;
			
			try {
				
				
				logger.debug("var=" + var);
				logger.debug("var.getTagName()=" + var.getTagName());
				
				logger.debug("CIPData plc=" + plc);
				logger.debug("CIPData plc.getConnection()=" + plc.getConnection());
				logger.debug("CIPData plc.getConnection().getSession()=" + plc.getConnection().getSession());
				
				MRChipReadProtocol cip_read = new MRChipReadProtocol(var.getTagName(), (short)1);
				
				logger.debug("cip_read=" + cip_read);
				
				Encapsulation encap = new Encapsulation(Encapsulation.Command.SendRRData, plc.getConnection().getSession(),
						new SendRRDataProtocol(new UnconnectedSendProtocol(0, cip_read)));
				
				logger.debug("encap=" + encap);
				
				// The reply is read back from cip_read below, after execute has sent the
				// encapsulated request.
				plc.getConnection().execute(encap);
							
				
				logger.debug("cip_read=" + cip_read);
				logger.debug("cip_read.getData()=" + cip_read.getData());
		
				
				CIPData value = cip_read.getData();

				
				logger.debug("plc.readTag OK");
				logger.debug("Value=" + value);
				logger.debug("Value getType=" + value.getType());
				
				// Each branch adds one DeviceData; types not listed get a null value rather than
				// being skipped.
				switch (value.getType()) {
				case BITS:
				case BOOL:
					logger.debug("value.getNumber(0)=" + value.getNumber(0));
					// Any nonzero value in the first element maps to true. Zero maps to false.
					returnData.add(new DeviceData(var.getVariableId(), new Date(),
							value.getNumber(0).intValue() != 0 ? new Boolean(true) : new Boolean(false)));
					break;
				case STRUCT:
				case STRUCT_STRING:
					logger.debug("value.getString()=" + value.getString());
					returnData.add(new DeviceData(var.getVariableId(), new Date(), value.getString()));
					break;
				case BYTE:
				case WORD:
				case DWORD:
				case LWORD:
				case DATE:
				case DATE_AND_TIME:
				case TIME:
				case TIME_OF_DAY:
				case SINT:
				case INT:
				case DINT:
				case USINT:
				case UINT:
				case UDINT:
				case LINT:
				case ULINT:
						
					logger.debug("value.getNumber(0)=" + value.getNumber(0));
					// Integer types go through the number's decimal text, e.g. a DINT of -42 gives
					// "-42" and then BigInteger -42.
					returnData.add(new DeviceData(var.getVariableId(), new Date(), new BigInteger(value.getNumber(0).toString())));
					break;
				case REAL:
				case LREAL:
					logger.debug("value.getNumber(0)=" + value.getNumber(0));
					// Floating types also go through toString, e.g. a REAL 2.5 prints as "2.5" and
					// becomes BigDecimal 2.5, so the decimal keeps the printed digits.
					returnData.add(
							new DeviceData(var.getVariableId(), new Date(), new BigDecimal(value.getNumber(0).toString())));
					break;
				default:
					returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
				}
			} catch (IOException e) {
				logger.error("Errore nella lettura della variabile {} con tag {} =" + e, var.getVariableId(), var.getTagName());
				// An IOException is rethrown, discarding entries already gathered and skipping the
				// delay below.
				throw e;
			} catch (Exception e) {
				// Any other error only drops this variable's entry, so the returned list can be
				// shorter than the request and no longer lines up by index.
				logger.error("Errore nella lettura della variabile {} con tag {} =" + e, var.getVariableId(), var.getTagName());
			}

		}

		// Piccolo delay a fine lettura
		try {
			// The pause runs once per batch, after all reads; an interruption is swallowed and the
			// collected data is still returned.
			Thread.sleep(requestDelay);
		} catch (InterruptedException e) {
		}

		return returnData;
	}

}
