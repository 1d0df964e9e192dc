/*
 * Exposes a deprecated v1 JSON REST API over device variables and virtual variables. It reads
 * current values from the shared DataBuffer, reads logged history through LogDataHelper, and
 * queues writes on a protocol write queue chosen from the variable's xmod class. Every endpoint
 * first runs the REST authentication check when Checks reports it enabled, and answers a bare 401
 * when that check fails; most device endpoints then call Checks.checkDeviceEnabled. Variables are
 * found through XvarService by device id and variable id, and their global id keys both the buffer
 * and the log store. setWithRead and getVirtualCurrentValues call the other endpoints directly as
 * Java methods, so changing those endpoints' status codes or entities also changes what these two
 * return.
 */
package com.dranomex.weblogger.web.client.api;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.Ordering;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.protocol.ethernetip.schema.xmod.EthernetipVariable;
import com.dranomex.weblogger.protocol.fanuc.schema.xmod.FanucVariable;
import com.dranomex.weblogger.protocol.focas.schema.xmod.FocasVariable;
import com.dranomex.weblogger.protocol.magazzino.schema.xmod.MagazzinoVariable;
import com.dranomex.weblogger.protocol.mitsubishidnc.schema.xmod.MitsubishidncVariable;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.protocol.pvi.schema.xmod.PviVariable;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.protocol.siemens.schema.xmod.SiemensVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.api.bean.VariableData;
import com.dranomex.weblogger.web.client.api.bean.VariableDataSetReply;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.writer.EthernetipWriteQueue;
import com.dranomex.weblogger.writer.FanucWriteQueue;
import com.dranomex.weblogger.writer.FocasWriteQueue;
import com.dranomex.weblogger.writer.MitsubishidncWriteQueue;
import com.dranomex.weblogger.writer.ModbusWriteQueue;
import com.dranomex.weblogger.writer.ProtocolControllerWriteQueue;
import com.dranomex.weblogger.writer.PviWriteQueue;
import com.dranomex.weblogger.writer.S7WriteQueue;
import com.dranomex.weblogger.writer.SiemensWriteQueue;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * JAX-RS resource under /v1 whose responses are JSON; every endpoint is a GET, including the ones
 * that queue writes, so all parameters travel in the path or the query string.
 */
@Path("/v1")
@Produces("application/json")
@Deprecated
public class VariableDataService {

	private static final Logger logger = LoggerFactory
			.getLogger(VariableDataService.class);
	/**
	 * Maximum number of log rows requested from LogDataHelper per history call; the duplicate
	 * filter applied afterwards can only shrink the list, so a history response never exceeds 1000
	 * entries.
	 */
	private static final int LOGDATA_LIMIT = 1000;

	@Context
	private UriInfo uri;

	/**
	 * Injected by Spring and passed to Checks.checkRestApiAuthentication by every endpoint when
	 * REST authentication is enabled.
	 */
	@Autowired
	RestApiService restApiService;

	/**
	 * The service references are looked up from WebLoggerRegistry once, when the instance is
	 * created, so the registry must already hold them at that point; some methods shadow
	 * xvarService and xvvarService with fresh local lookups.
	 */
	private XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	private XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	private XvvarService xvvarService = WebLoggerRegistry
			.get(XvvarService.class);
	private XmodService xmodService = WebLoggerRegistry.get(XmodService.class);

	/**
	 * Restituisce il valore corrente di una variabile di un device.
	 *
	 * @param deviceId
	 * @param variableId
	 * @return 200 OK con il valore della variabile. 401 Not authorized. 403
	 *         Forbidden.
	 */
	@GET
	@Path("/devices/{deviceId}/variables/{variableId}/data")
	public Response getCurrentValue(@PathParam("deviceId") int deviceId,
			@PathParam("variableId") int variableId,
			@Context HttpHeaders headers) {
		logger.debug("Richiesto valore variabile {} del device {}", variableId,
				deviceId);
		// The buffer holds the latest Data of each variable, keyed by global id; it is fetched
		// before the authentication check.
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);

		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
		}
		// Runs only after authentication has passed; what happens for a disabled device is decided
		// inside Checks.
		Checks.checkDeviceEnabled(deviceId);

		Item item = xvarService.getItem(deviceId, variableId);
		XvarElement elem = item.getXvarElement();

		// A disabled variable is reported by throwing rather than by a status code, so the HTTP
		// answer depends on how the JAX-RS layer maps IllegalArgumentException.
		if (!(elem.isEnabled())) {
			throw new IllegalArgumentException("Variabile non abilitata");
		}

		// restituisco l'ultimo valore dal buffer
		Data data = buffer.getData(elem.getGlobalId());
		// The last flag is false for live values; the history endpoints pass true and a null id
		// instead. Value, timestamp and quality all come from the same Data object.
		VariableData value = new VariableData(variableId, data.getValue(),
				data.getLastValidUpdateTime(), data.isQuality(), false);
		// decodifico il valore (se richiesto)
		value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
				data.getValue(), xvarService, xcfgService, xmodService));
		return Response.status(HttpStatus.SC_OK).entity(value).build();
	}

	/**
	 *
	 * v1/devices/<deviceid>/variables/data
	 *
	 * Restituisce il valore corrente di tutte le variabili di un device.
	 *
	 * (non alterare i valori dei parametri, null incluso)
	 *
	 *
	 * @param deviceId
	 *            Obbligatorio
	 * @param variableIds
	 *            Facoltativo
	 * @param valueIds
	 *            Facoltativo
	 * @param qualityIds
	 *            Facoltativo
	 * @return 200 OK con i valori delle variabili. 401 Not authorized. 403
	 *         Forbidden.
	 */
	@GET
	@Path("/devices/{deviceId}/variables/data")
	public Response getCurrentValues(@PathParam("deviceId") int deviceId,
			@QueryParam("id") List<Integer> variableIds,
			@QueryParam("value") List<String> valueIds,
			@QueryParam("quality") List<Boolean> qualityIds,
			@Context HttpHeaders headers) {
		logger.debug("Richiesti valori variabili del device {}", deviceId);
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);

		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
		}
		Checks.checkDeviceEnabled(deviceId);

		// Guards the IDFREE selection so at most one bad-quality variable is added for it per
		// request.
		boolean idlibero = true;
		// Items are examined in the order XvarService returns them, so the response keeps that
		// order.
		List<Item> items = xvarService.getItems(deviceId, true);
		List<VariableData> values = Lists.newArrayList();

		for (Item item : items) {
			XvarElement elem = item.getXvarElement();

			Data data = buffer.getData(elem.getGlobalId());
			int variableId = elem.getVariableId(); // int
			Object valueId = data.getValue(); // object
			boolean qualityId = data.isQuality(); // boolean

			// JAX-RS passes an absent repeated query parameter as an empty list, so each filter
			// list is empty when not given and its flag is then false. The value filter matches on
			// String.valueOf of the buffered value: value=12 matches an Integer 12 but not a
			// BigDecimal 12.0, and a null value matches only the literal text null.
			boolean variableBool = Iterables.contains(variableIds, variableId);
			boolean valueBool = Iterables.contains(valueIds,
					String.valueOf(valueId));
			boolean qualityBool = Iterables.contains(qualityIds, qualityId);

			// "IDFREE": aggiungo la prima variabile con qualita' non valida
			if (idlibero && (Iterables.contains(valueIds, "IDFREE"))
					&& (!data.isQuality())) {
				VariableData value = new VariableData(elem.getVariableId(),
						data.getValue(), data.getLastValidUpdateTime(),
						data.isQuality(), false);
				// decodifico il valore
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						data.getValue(), xvarService, xcfgService, xmodService));
				values.add(value);
				idlibero = false;
			}

			// combinazioni dei filtri id / value / quality
			if (variableBool && valueBool && qualityBool) {
				VariableData value = new VariableData(elem.getVariableId(),
						data.getValue(), data.getLastValidUpdateTime(),
						data.isQuality(), false);
				// decodifico il valore
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						data.getValue(), xvarService, xcfgService, xmodService));
				values.add(value);
			}
			if (variableBool && valueIds.isEmpty() && qualityIds.isEmpty()) {
				VariableData value = new VariableData(elem.getVariableId(),
						data.getValue(), data.getLastValidUpdateTime(),
						data.isQuality(), false);
				// decodifico il valore
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						data.getValue(), xvarService, xcfgService, xmodService));
				values.add(value);
			}
			if (variableIds.isEmpty() && valueBool && qualityIds.isEmpty()) {
				VariableData value = new VariableData(elem.getVariableId(),
						data.getValue(), data.getLastValidUpdateTime(),
						data.isQuality(), false);
				// decodifico il valore
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						data.getValue(), xvarService, xcfgService, xmodService));
				values.add(value);
			}
			if (variableIds.isEmpty() && valueIds.isEmpty() && qualityBool) {
				VariableData value = new VariableData(elem.getVariableId(),
						data.getValue(), data.getLastValidUpdateTime(),
						data.isQuality(), false);
				// decodifico il valore
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						data.getValue(), xvarService, xcfgService, xmodService));
				values.add(value);
			}
			if (variableBool && valueBool && qualityIds.isEmpty()) {
				VariableData value = new VariableData(elem.getVariableId(),
						data.getValue(), data.getLastValidUpdateTime(),
						data.isQuality(), false);
				// decodifico il valore
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						data.getValue(), xvarService, xcfgService, xmodService));
				values.add(value);
			}
			if (variableBool && valueIds.isEmpty() && qualityBool) {
				VariableData value = new VariableData(elem.getVariableId(),
						data.getValue(), data.getLastValidUpdateTime(),
						data.isQuality(), false);
				// decodifico il valore
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						data.getValue(), xvarService, xcfgService, xmodService));
				values.add(value);
			}
			if (variableIds.isEmpty() && valueBool && qualityBool) {
				VariableData value = new VariableData(elem.getVariableId(),
						data.getValue(), data.getLastValidUpdateTime(),
						data.isQuality(), false);
				// decodifico il valore
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						data.getValue(), xvarService, xcfgService, xmodService));
				values.add(value);
			}

			// nessun filtro: restituisco tutte le variabili
			if (variableIds.isEmpty() && valueIds.isEmpty()
					&& qualityIds.isEmpty()) {
				VariableData value = new VariableData(elem.getVariableId(),
						data.getValue(), data.getLastValidUpdateTime(),
						data.isQuality(), false);
				// decodifico il valore
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						data.getValue(), xvarService, xcfgService, xmodService));
				values.add(value);
			}
		}
		// Returns 200 with an empty list when nothing matches.
		return Response.status(HttpStatus.SC_OK).entity(values).build();
	}

	/**
	 * Scrive il valore di una variabile. Il valore scritto sara' visibile solo
	 * quando la periferica abilitera' nuovamente l'interscambio dati. Se vi
	 * sono altre richieste di scrittura ancora da eseguire sulla variabile
	 * subira' la coda delle richieste di scrittura, sara' quindi la richiesta
	 * di scrittura piu' recente quella che restera' valida.
	 *
	 * @param deviceId
	 * @param variableIds
	 * @param value
	 * @return 200 accettata. 403 periferica non in grado di scrivere. 401 Not
	 *         Authorized. 402 Licenza insufficiente.
	 */

	@GET
	@Path("/devices/{deviceId}/variables/set")
	@Produces(MediaType.APPLICATION_JSON)
	public Response setVariableIdValue(
			@PathParam("deviceId") int deviceId,
			@QueryParam("id") String variableIds,
			@QueryParam("value") String value, @Context HttpHeaders header) {

		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(header, restApiService)) {
				return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
		}

		// Ids and values are comma-separated and paired by position, e.g. id=4,7&value=1,0 queues
		// 1 for variable 4 and 0 for variable 7. String.split drops trailing empty parts, so
		// value=1, with two ids yields one value and ends in 400; a value containing a comma
		// cannot be sent here.
		List<String> variableIdString = Arrays.asList(variableIds.split(","));
		List<String> valuesString = Arrays.asList(value.split(","));
		int variableId = 0;

		// Stays null unless at least one pair is processed; after the loop it holds the last
		// pair's 200 builder.
		Response.ResponseBuilder response = null;

		// Unequal counts skip the loop entirely and fall through to the 400 at the end.
		if (valuesString.size() == variableIdString.size()) {
			for (int i = 0; i < valuesString.size(); i++) {
				// A non-numeric id throws NumberFormatException out of the method, after earlier
				// pairs may already have been queued.
				variableId = Integer.parseInt((variableIdString.get(i)));
				logger.debug("Richiesta scrittura valore "
						+ valuesString.get(i) + " variabile "
						+ variableIdString.get(i) + " del device {}", deviceId);

				// se l'utente non ha la licenza rest con scrittura, manda
				// errore.
				try {
					// The license is read again for every pair. Any exception while reading it
					// becomes UnlicensedAPIException, while a license without REST write rights
					// gives a 401 with a JSON content type and no body.
					LicenseInfo licenseInfo = WebLoggerRegistry
							.get(LicenseInfo.class);
					if (!licenseInfo.isRestAPIWrite()) {
						response = Response.status(HttpStatus.SC_UNAUTHORIZED);
						response.header(HttpHeaders.CONTENT_TYPE,
								MediaType.APPLICATION_JSON);
						return response.build();
					}
				} catch (Exception e) {
					throw new UnlicensedAPIException();
				}

				// errore in caso il valore sia vuoto
				if (StringUtils.isBlank(valuesString.get(i))) {
					// Example: value=1,,2 with three ids queues 1 for the first id, then stops
					// here with 400 on the empty second part.
					response = Response.status(HttpStatus.SC_BAD_REQUEST);
					response.header(HttpHeaders.CONTENT_TYPE,
							MediaType.APPLICATION_JSON);
					return response.build();
				}

				// This local lookup shadows the xvarService field for the rest of the loop body.
				XvarService xvarService = WebLoggerRegistry
						.get(XvarService.class);
				ProtocolControllerWriteQueue writeQueue = null;
				Item xvarItem = xvarService.getItem(deviceId, variableId);
				XvarElement elem = xvarItem.getXvarElement();
				// The xmod variable's concrete class selects the protocol write queue; each
				// protocol branch below answers 403 when the variable's write flag is off.
				Variable xmodVariable = xvarService.getXmodVariable(xvarItem);

				// se il protocollo e' supportato imposto la write queue
				// altrimenti non permetto la scrittura
				if (xmodVariable instanceof ModbusVariable) {
					boolean writable = ((ModbusVariable) xmodVariable)
							.isWrite();
					if (!writable) {
						response = Response.status(HttpStatus.SC_FORBIDDEN);
						response.header(HttpHeaders.CONTENT_TYPE,
								MediaType.APPLICATION_JSON);
						return response.build();
					}
					writeQueue = WebLoggerRegistry.get(ModbusWriteQueue.class);
				} else if (xmodVariable instanceof SiemensVariable) {
					boolean writable = ((SiemensVariable) xmodVariable)
							.isWrite();
					if (!writable) {
						response = Response.status(HttpStatus.SC_FORBIDDEN);
						response.header(HttpHeaders.CONTENT_TYPE,
								MediaType.APPLICATION_JSON);
						return response.build();
					}
					writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
				} else if (xmodVariable instanceof FanucVariable) {
					boolean writable = ((FanucVariable) xmodVariable)
							.isWrite();
					if (!writable) {
						response = Response.status(HttpStatus.SC_FORBIDDEN);
						response.header(HttpHeaders.CONTENT_TYPE,
								MediaType.APPLICATION_JSON);
						return response.build();
					}
					writeQueue = WebLoggerRegistry.get(FanucWriteQueue.class);
				} else if (xmodVariable instanceof EthernetipVariable) {
					boolean writable = ((EthernetipVariable) xmodVariable)
							.isWrite();
					if (!writable) {
						response = Response.status(HttpStatus.SC_FORBIDDEN);
						response.header(HttpHeaders.CONTENT_TYPE,
								MediaType.APPLICATION_JSON);
						return response.build();
					}
					writeQueue = WebLoggerRegistry.get(EthernetipWriteQueue.class);
				} else if (xmodVariable instanceof S7Variable) {
					boolean writable = ((S7Variable) xmodVariable).isWrite();
					if (!writable) {
						response = Response.status(HttpStatus.SC_FORBIDDEN);
						response.header(HttpHeaders.CONTENT_TYPE,
								MediaType.APPLICATION_JSON);
						return response.build();
					}
					writeQueue = WebLoggerRegistry.get(S7WriteQueue.class);
				} else if (xmodVariable instanceof MitsubishidncVariable) {
					boolean writable = ((MitsubishidncVariable) xmodVariable)
							.isWrite();
					if (!writable) {
						response = Response.status(HttpStatus.SC_FORBIDDEN);
						response.header(HttpHeaders.CONTENT_TYPE,
								MediaType.APPLICATION_JSON);
						return response.build();
					}
					writeQueue = WebLoggerRegistry
							.get(MitsubishidncWriteQueue.class);
				} else if (xmodVariable instanceof FocasVariable) {
					boolean writable = ((FocasVariable) xmodVariable)
							.isWrite();
					if (!writable) {
						response = Response.status(HttpStatus.SC_FORBIDDEN);
						response.header(HttpHeaders.CONTENT_TYPE,
								MediaType.APPLICATION_JSON);
						return response.build();
					}
					writeQueue = WebLoggerRegistry.get(FocasWriteQueue.class);
				} else if (xmodVariable instanceof PviVariable) {
					boolean writable = ((PviVariable) xmodVariable).isWrite();
					if (!writable) {
						response = Response.status(HttpStatus.SC_FORBIDDEN);
						response.header(HttpHeaders.CONTENT_TYPE,
								MediaType.APPLICATION_JSON);
						return response.build();
					}
					writeQueue = WebLoggerRegistry.get(PviWriteQueue.class);

				} else if (xmodVariable instanceof MagazzinoVariable) {
					// Magazzino variables get no write-flag check and are queued on the Siemens
					// write queue.
					writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);

				} else {
					// Any other protocol class cannot be written here and gets 403.
					response = Response.status(HttpStatus.SC_FORBIDDEN);
					response.header(HttpHeaders.CONTENT_TYPE,
							MediaType.APPLICATION_JSON);
					return response.build();
				}

				// Checked after the protocol branch, so a disabled variable of an unsupported
				// protocol gets the protocol 403 first.
				if (!(elem.isEnabled())) {
					response = Response.status(HttpStatus.SC_FORBIDDEN);
					response.header(HttpHeaders.CONTENT_TYPE,
							MediaType.APPLICATION_JSON);
					return response.build();
				}
				// Runs only after the license, value, protocol and enabled checks have passed for
				// this pair.
				Checks.checkDeviceEnabled(deviceId);

				Object variableValue = null;
				// il tipo e' quello della variabile, come nella scrittura del singolo valore
				String typeAssessor = VariableUtil.getReturnDataType(elem.getGlobalId()).toString();
				// The return data type is looked up by global id and matched by its text form; any
				// other type answers 400.
				switch (typeAssessor) {
				case "BOOLEAN":
					// Boolean.parseBoolean gives true only for "true" in any letter case, so "1"
					// or "yes" is queued as false.
					variableValue = Boolean.parseBoolean(valuesString.get(i));
					break;
				case "NUMERIC":
					// Non-numeric text throws NumberFormatException out of the method. Otherwise
					// the number goes through the xvar offset and scale factor first, then through
					// the xmod scale, and the queue receives the result of both steps rather than
					// the number as sent.
					variableValue = new BigDecimal(valuesString.get(i));
					variableValue = DataBufferUpdater.getXvarUnscaledValue(
							(Number) variableValue, elem.getOffset(),
							elem.getScaleFactor());
					variableValue = DataBufferUpdater.getXmodUnscaledValue(
							(Number) variableValue, xmodVariable.getScale());
					break;
				case "STRING":
					// DEL and CREA are queued unchanged, exactly like any other string; only
					// setWithRead treats them specially when it checks the result.
					if (valuesString.get(i).equals("DEL")) {
						variableValue = valuesString.get(i);
						break;
					}
					if (valuesString.get(i).equals("CREA")) {
						variableValue = valuesString.get(i);
						break;
					}
					variableValue = valuesString.get(i);
					break;
				default:
					response = Response.status(HttpStatus.SC_BAD_REQUEST);
					response.header(HttpHeaders.CONTENT_TYPE,
							MediaType.APPLICATION_JSON);
					return response.build();
				}

				// Queuing does not wait for the device; the 200 only means the request was
				// accepted, and a later pair failing returns early without taking this write back.
				writeQueue.add(deviceId, variableId, variableValue);
				response = Response.status(HttpStatus.SC_OK)
						.entity(new VariableDataSetReply(true, "Accepted"));
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
			}

		}
		// liste di id e valori di lunghezza diversa (o vuote)
		if (response == null) {
			return Response.status(HttpStatus.SC_BAD_REQUEST).build();
		}
		// With several pairs this is the last pair's 200, reached only when every pair passed.
		return response.build();
	}

	/**
	 * Scrive il valore di una variabile. Il valore scritto sara' visibile solo
	 * quando la periferica abilitera' nuovamente l'interscambio dati. Se vi
	 * sono altre richieste di scrittura ancora da eseguire sulla variabile
	 * subira' la coda delle richieste di scrittura, sara' quindi la richiesta
	 * di scrittura piu' recente quella che restera' valida.
	 *
	 * @param deviceId
	 * @param variableIds
	 * @param value
	 * @return 200 accettata. 403 periferica non in grado di scrivere. 401 Not
	 *         Authorized. 402 Licenza insufficiente.
	 */
	@GET
	@Path("/devices/{deviceId}/variables/setread")
	@Produces(MediaType.APPLICATION_JSON)
	public Response setWithRead(@PathParam("deviceId") int deviceId,
			@QueryParam("id") String variableIds,
			@QueryParam("value") String value, @Context HttpHeaders headers) {

		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
		}

		// Pairs are split here and each one is handed to setVariableIdValue as a single id and
		// value, so each pair gets its own status; unequal counts return 200 with an empty list.
		List<String> variableIdString = Arrays.asList(variableIds.split(","));
		List<String> valuesString = Arrays.asList(value.split(","));

		ArrayList<VariableDataSetReply> toReturn = new ArrayList<VariableDataSetReply>();
		Response response = null;
		VariableData read = null;
		if (variableIdString.size() == valuesString.size()) {

			for (int i = 0; i < valuesString.size(); i++) {
				// The write endpoint's full checks and queuing run for each pair, including
				// authentication again; a 400 or 403 there does not stop the loop, but an
				// exception does.
				response = setVariableIdValue(deviceId, variableIdString.get(i),
						valuesString.get(i), headers);
				String itemValue = valuesString.get(i);

				try {
					// attende restWriteSleepDelay ms prima di rileggere il
					// valore della variabile
					int sleepDelay = WebLoggerRegistry.get(WebLoggerConfig.class)
							.getConfig("weblogger.properties")
							.getInt("restWriteSleepDelay", 1);
					// restWriteSleepDelay is read from weblogger.properties for every pair and
					// defaults to 1 ms; since the write is only queued, the read-back sees
					// whatever the buffer holds once the delay ends.
					Thread.sleep(sleepDelay);
					// The read-back goes through getCurrentValue, which checks authentication once
					// more and throws for a disabled variable.
					read = (VariableData) this
							.getCurrentValue(deviceId,
									Integer.parseInt(variableIdString.get(i)), headers)
							.getEntity();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// verifica che il valore letto corrisponda a quello scritto
				Variable var = xmodService.getVariable(
						xcfgService.getDeviceXmodKey(deviceId),
						read.getVariableId());

				// Accepted needs both a matching read-back and a 200 or 202 write status; a null
				// read value that is not a CREA or DEL case leaves match false.
				boolean match = false;

				// CREA and DEL are judged by buffered quality instead of value: CREA counts as
				// matched when the variable's quality is true after the delay, DEL when it is
				// false. The global id is rebuilt from the device id and the variable id.
				if (itemValue.equalsIgnoreCase("CREA")) {
					DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
					String globId = GlobalIdUtil.createGlobalId(deviceId, read.getVariableId());
					match = buffer.getData(globId).isQuality();
				}
				else if (itemValue.equalsIgnoreCase("DEL")) {
					DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
					String globId = GlobalIdUtil.createGlobalId(deviceId, read.getVariableId());
					match = !buffer.getData(globId).isQuality();
				} else if (read.getValue() != null) {
				// The type comes from the xmod variable definition and is matched by its text
				// form; any other type leaves match false.
				switch (var.getReturnDataType().toString()) {
				case "BOOLEAN":
					// The read value is cast to Boolean and compared with Boolean.parseBoolean of
					// the sent text, so sending TRUE matches a true value.
					match = ((Boolean) read.getValue()).booleanValue() == Boolean.parseBoolean(itemValue);
					break;
				case "NUMERIC":
					try {
						// An Integer read value is compared numerically, e.g. a read 5 against
						// sent "5.0" gives compareTo 0 and a match. A BigDecimal read value is
						// tried next, and any other class counts as no match. The comparison uses
						// the text as sent, not the unscaled value that was queued.
						match = BigDecimal.valueOf((Integer)read.getValue()).compareTo(new BigDecimal(itemValue)) == 0;
					}
					catch (ClassCastException e) {
						try {
							match = ((BigDecimal)read.getValue()).compareTo(new BigDecimal(itemValue)) == 0;
						} catch (ClassCastException e1) {
							match = false;
						}
					}
					break;
				case "STRING":
					// String values match ignoring case.
					match = String.valueOf(read.getValue()).equalsIgnoreCase(itemValue);
					break;
				default:
					break;
					}
				}

				// Adds one reply per processed pair, in input order.
				if ((response.getStatus() == HttpStatus.SC_OK
						|| response.getStatus() == HttpStatus.SC_ACCEPTED)
						&& match) {
					toReturn.add(new VariableDataSetReply(true,
							"Variable " + variableIdString.get(i) + " Accepted"));
				} else {
					toReturn.add(new VariableDataSetReply(false,
							"Variable " + variableIdString.get(i) + " Rejected"));
				}
			}

		}
		// The HTTP status is 200 even when every pair was rejected; the outcome for each variable
		// is in its VariableDataSetReply.
		return Response.status(HttpStatus.SC_OK).entity(toReturn).build();
	}

	/**
	 * Restituisce i [valori + timestamp + qualita'] di una variabile di un
	 * device compresi nell'intervallo di tempo specificato. I timestamp sono
	 * millisecondi dall'epoch UTC. I dati restituiti sono limitati a 1000
	 * records (campioni).
	 *
	 * @param deviceId
	 * @param variableId
	 * @param startTime
	 * @param endTime
	 * @return 200 OK con i dati storici della variabile. 401 Not authorized.
	 *         403 Forbidden.
	 * @throws Exception
	 */
	@GET
	@Path("/devices/{deviceId}/variables/{variableId}/logdata")
	public Response getValue(@PathParam("deviceId") int deviceId,
			@PathParam("variableId") int variableId,
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime, @Context HttpHeaders headers)
			throws Exception {
		logger.debug("Richiesti dati storici variabile {} del device {}",
				variableId, deviceId);

		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
		}

		try {

			// startTime is required, in milliseconds since the epoch; a missing or non-numeric
			// value throws NumberFormatException, which is logged below and rethrown.
			long ta = Long.parseLong(startTime);
			Timestamp ST = new Timestamp(ta);
			// endTime defaults to the request time when blank, e.g. startTime=0 with no endTime
			// asks for everything logged up to now.
			Timestamp ET = new Timestamp(new Date().getTime());

			if (StringUtils.isNotBlank(endTime)) {
				long tb = Long.parseLong(endTime);
				Timestamp ET1 = new Timestamp(tb);
				ET = ET1;
			}

			// The device check sits inside the try, so its failures are logged too before being
			// rethrown.
			Checks.checkDeviceEnabled(deviceId);

			Item item = xvarService.getItem(deviceId, variableId);
			XvarElement elem = item.getXvarElement();

			// Rows come in ascending time order and are capped at LOGDATA_LIMIT; the false flag is
			// passed to LogDataHelper unchanged.
			List<LogData> logDatas = LogDataHelper.getData(elem.getGlobalId(),
					ST, ET, false, Ordering.ASC, LOGDATA_LIMIT);
			// Drops rows that are equal under LogData.equals and keeps the first of each, so the
			// list can end up shorter than the limit even when more rows exist in the window.
			logDatas = logDatas.stream().distinct().collect(Collectors.toList());
			ArrayList<VariableData> values = new ArrayList<VariableData>(
					logDatas.size());
			for (LogData logData : logDatas) {
				VariableData value;
				// History entries carry a null variable id and true as the last flag, unlike the
				// live endpoints.
				value = new VariableData(null, logData.getValue(),
						logData.getLogTimestampUTC(), logData.isQuality(),
						true);
				// decodifico il valore (se richiesto)
				value.setDecodedValue(UIUtils.decodeValue(elem.getGlobalId(),
						logData.getValue(), xvarService, xcfgService,
						xmodService));
				values.add(value);
			}
			return Response.status(HttpStatus.SC_OK).entity(values).build();
		} catch (Exception e) {
			logger.error("Errore durante API getValue", e);
			throw e;
		}
	}

	/**
	 * Restituisce il valore corrente di una variabile virtuale.
	 *
	 * @param variableId
	 * @return 200 OK con il valore della variabile virtuale. 401 Not
	 *         authorized. 403 Forbidden.
	 */
	@GET
	@Path("/devices/custom/variables/{variableId}/data")
	public Response getVirtualCurrentValue(
			@PathParam("variableId") int variableId, @Context HttpHeaders headers) {
		logger.debug("Richiesto valore variabile virtuale {}", variableId);
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);

		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
		}

		// Linear search over all virtual variables; if two share the id, the later one wins. Not
		// found and disabled both throw IllegalArgumentException, and getVirtualCurrentValues
		// relies on that to skip entries.
		Xvvar xvvar = null;
		for (Xvvar xv : xvvarService.getVirtualVars()) {
			if (xv.getVariableId() == variableId) {
				xvvar = xv;
			}
		}
		if (xvvar == null) {
			logger.warn("Variabile virtuale {} non trovata", variableId);
			throw new IllegalArgumentException(
					"Variabile virtuale " + variableId + " non trovata");
		}
		if (!xvvar.isEnabled()) {
			logger.warn("Variabile virtuale {} non abilitata", variableId);
			throw new IllegalArgumentException(
					"Variabile virtuale " + variableId + " non abilitata");
		}

		// restituisco l'ultimo valore dal buffer
		Data data = buffer.getData(xvvar.getGlobalId());
		// Virtual variables are read from the same DataBuffer as device variables, keyed by their
		// own global id; no device check applies.
		VariableData value = new VariableData(variableId, data.getValue(),
				data.getLastValidUpdateTime(), data.isQuality(), false);
		value.setDecodedValue(null); // variabile virtuale: nessuna decodifica
		return Response.status(HttpStatus.SC_OK).entity(value).build();
	}

	/**
	 *
	 * v1//devices/custom/variables/data Input==facoltativo quindi anche "nulla"
	 * accettabile;
	 *
	 * Restituisce il valore corrente di tutte le variabili virtuali.
	 *
	 * (non alterare i valori dei parametri, null incluso)
	 *
	 * @param variableIds
	 * @return 200 OK con il valore della variabile virtuale. 401 Not
	 *         authorized. 403 Forbidden.
	 */
	@GET
	@Path("/devices/custom/variables/data")
	public Response getVirtualCurrentValues(
			@QueryParam("id") List<Integer> variableIds, @Context HttpHeaders headers) {
		logger.debug("Richiesti valori variabili virtuali");

		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
		}

		// With no id filter the list is empty, so every virtual variable is considered; otherwise
		// only the listed ids, in getVirtualVars order.
		List<VariableData> values = Lists.newArrayList();
		for (Xvvar xvvar : xvvarService.getVirtualVars()) {
			if (!variableIds.isEmpty()
					&& !Iterables.contains(variableIds, xvvar.getVariableId())) {
				continue;
			}
			try {
				// Each entry goes through getVirtualCurrentValue, which repeats the authentication
				// check for every variable.
				VariableData value = (VariableData) this
						.getVirtualCurrentValue(xvvar.getVariableId(), headers)
						.getEntity();
				values.add(value);
			} catch (IllegalArgumentException e) {
				// variabile virtuale non abilitata: la salto
			}
		}
		// Ids that match no virtual variable are simply absent from the result, and no error is
		// reported for them.
		return Response.status(HttpStatus.SC_OK).entity(values).build();

	}

	/**
	 * Restituisce i [valori + timestamp + qualita'] di una variabile virtuale.
	 * I timestamp sono millisecondi dall'epoch UTC. I dati restituiti sono
	 * limitati a 1000 records (campioni).
	 *
	 * @param variableId
	 * @param startTime
	 * @param endTime
	 * @return 200 OK con i dati storici della variabile. 401 Not authorized.
	 *         403 Forbidden.
	 * @throws Exception
	 */
	@GET
	@Path("/devices/custom/variables/{variableId}/logdata")
	public Response getVirtualValue(@PathParam("variableId") int variableId,
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime, @Context HttpHeaders headers)
			throws Exception {
		logger.debug("Richiesti dati storici variabile virtuale {}",
				variableId);

		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
		}
		try {
			// Same time window rules as getValue: startTime is required in epoch milliseconds, and
			// endTime is optional and defaults to now.
			long ta = Long.parseLong(startTime);
			Timestamp ST = new Timestamp(ta);
			Timestamp ET = new Timestamp(new Date().getTime());

			if (StringUtils.isNotBlank(endTime)) {
				long tb = Long.parseLong(endTime);
				Timestamp ET1 = new Timestamp(tb);
				ET = ET1;
			}

			// This local lookup shadows the xvvarService field. Unlike getVirtualCurrentValue, a
			// disabled virtual variable is not rejected here, so its stored history is still
			// returned.
			XvvarService xvvarService = WebLoggerRegistry
					.get(XvvarService.class);
			Xvvar xvvar = null;
			for (Xvvar xv : xvvarService.getVirtualVars()) {
				if (xv.getVariableId() == variableId) {
					xvvar = xv;
				}
			}
			if (xvvar == null) {
				logger.warn("Variabile virtuale {} non trovata", variableId);
				throw new IllegalArgumentException(
						"Variabile virtuale " + variableId + " non trovata");
			}
			// Capped at LOGDATA_LIMIT rows in ascending order, then de-duplicated the same way as
			// in getValue.
			List<LogData> logDatas = LogDataHelper.getData(xvvar.getGlobalId(),
					ST, ET, false, Ordering.ASC, LOGDATA_LIMIT);
			logDatas = logDatas.stream().distinct().collect(Collectors.toList());
			ArrayList<VariableData> values = new ArrayList<VariableData>(
					logDatas.size());
			for (LogData logData : logDatas) {
				VariableData value;
				value = new VariableData(null, logData.getValue(),
						logData.getLogTimestampUTC(), logData.isQuality(),
						true);
				value.setDecodedValue(null); // variabile virtuale: nessuna decodifica
				values.add(value);
			}
			return Response.status(HttpStatus.SC_OK).entity(values).build();
		} catch (Exception e) {
			// Every failure, including the not-found IllegalArgumentException, is logged at error
			// level and rethrown.
			logger.error("Errore durante API getVirtualValue", e);
			throw e;
		}
	}

	/**
	 * Scrive il valore di una variabile. Il valore scritto sara' visibile solo
	 * quando la periferica abilitera' nuovamente l'interscambio dati. Se vi
	 * sono altre richieste di scrittura ancora da eseguire sulla variabile
	 * subira' la coda delle richieste di scrittura, sara' quindi la richiesta
	 * di scrittura piu' recente quella che restera' valida.
	 *
	 * @param deviceId
	 * @param variableId
	 * @param value
	 * @return 200 accettata. 403 periferica non in grado di scrivere. 401 Not
	 *         Authorized. 402 Licenza insufficiente.
	 */
	@GET
	@Path("/devices/{deviceId}/variables/{variableId}/set")
	@Produces(MediaType.APPLICATION_JSON)
	public Response setCurrentValue(@PathParam("deviceId") int deviceId,
			@PathParam("variableId") int variableId,
			@QueryParam("value") String value, @Context HttpHeaders headers) {
		logger.debug("Richiesta scrittura valore {} variabile {} del device {}",
				value, variableId, deviceId);

		// Stays null until a reply is chosen; each path below returns its own built response.
		Response.ResponseBuilder response = null;

		if (Checks.isRestAuthEnabled()) {
			if (!Checks.checkRestApiAuthentication(headers, restApiService)) {
				return Response.status(HttpStatus.SC_UNAUTHORIZED).build();
			}
		}

		// se l'utente non ha la licenza rest con scrittura, manda errore.
		try {
			// Any exception while reading the license becomes UnlicensedAPIException; a license
			// without REST write rights returns 401.
			LicenseInfo licenseInfo = WebLoggerRegistry
					.get(LicenseInfo.class);
			if (!licenseInfo.isRestAPIWrite()) {
				response = Response.status(HttpStatus.SC_UNAUTHORIZED);
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
				return response.build();
			}
		} catch (Exception e) {
			throw new UnlicensedAPIException();
		}

		// errore in caso il valore sia vuoto
		if (StringUtils.isBlank(value)) {
			response = Response.status(HttpStatus.SC_BAD_REQUEST);
			response.header(HttpHeaders.CONTENT_TYPE,
					MediaType.APPLICATION_JSON);
			return response.build();
		}

		// Single-value form of setVariableIdValue: the same license, blank-value, protocol,
		// enabled and device checks run in the same order, with the variable id taken from the
		// path.
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		ProtocolControllerWriteQueue writeQueue = null;
		Item xvarItem = xvarService.getItem(deviceId, variableId);
		XvarElement elem = xvarItem.getXvarElement();
		Variable xmodVariable = xvarService.getXmodVariable(xvarItem);

		// se il protocollo e' supportato imposto la write queue
		// altrimenti non permetto la scrittura
		if (xmodVariable instanceof ModbusVariable) {
			boolean writable = ((ModbusVariable) xmodVariable).isWrite();
			if (!writable) {
				response = Response.status(HttpStatus.SC_FORBIDDEN);
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
				return response.build();
			}
			writeQueue = WebLoggerRegistry.get(ModbusWriteQueue.class);
		} else if (xmodVariable instanceof SiemensVariable) {
			boolean writable = ((SiemensVariable) xmodVariable).isWrite();
			if (!writable) {
				response = Response.status(HttpStatus.SC_FORBIDDEN);
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
				return response.build();
			}
			writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
		} else if (xmodVariable instanceof FanucVariable) {
			boolean writable = ((FanucVariable) xmodVariable).isWrite();
			if (!writable) {
				response = Response.status(HttpStatus.SC_FORBIDDEN);
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
				return response.build();
			}
			writeQueue = WebLoggerRegistry.get(FanucWriteQueue.class);
		} else if (xmodVariable instanceof EthernetipVariable) {
				boolean writable = ((EthernetipVariable) xmodVariable).isWrite();
				if (!writable) {
					response = Response.status(HttpStatus.SC_FORBIDDEN);
					response.header(HttpHeaders.CONTENT_TYPE,
							MediaType.APPLICATION_JSON);
					return response.build();
				}
				writeQueue = WebLoggerRegistry.get(EthernetipWriteQueue.class);
		} else if (xmodVariable instanceof S7Variable) {
			boolean writable = ((S7Variable) xmodVariable).isWrite();
			if (!writable) {
				response = Response.status(HttpStatus.SC_FORBIDDEN);
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
				return response.build();
			}
			writeQueue = WebLoggerRegistry.get(S7WriteQueue.class);
		} else if (xmodVariable instanceof MitsubishidncVariable) {
			boolean writable = ((MitsubishidncVariable) xmodVariable)
					.isWrite();
			if (!writable) {
				response = Response.status(HttpStatus.SC_FORBIDDEN);
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
				return response.build();
			}
			writeQueue = WebLoggerRegistry.get(MitsubishidncWriteQueue.class);
		} else if (xmodVariable instanceof FocasVariable) {
			boolean writable = ((FocasVariable) xmodVariable)
					.isWrite();
			if (!writable) {
				response = Response.status(HttpStatus.SC_FORBIDDEN);
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
				return response.build();
			}
			writeQueue = WebLoggerRegistry.get(FocasWriteQueue.class);
		} else if (xmodVariable instanceof PviVariable) {
			boolean writable = ((PviVariable) xmodVariable).isWrite();
			if (!writable) {
				response = Response.status(HttpStatus.SC_FORBIDDEN);
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
				return response.build();
			}
			writeQueue = WebLoggerRegistry.get(PviWriteQueue.class);
		} else if (xmodVariable instanceof MagazzinoVariable) {
			// Magazzino variables get no write-flag check and use the Siemens write queue, as in
			// setVariableIdValue.
			writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
		} else {
			response = Response.status(HttpStatus.SC_FORBIDDEN);
			response.header(HttpHeaders.CONTENT_TYPE,
					MediaType.APPLICATION_JSON);
			return response.build();
		}

		// Checked after the protocol branch, so an unsupported protocol answers 403 before the
		// enabled state is considered.
		if (!(elem.isEnabled())) {
			response = Response.status(HttpStatus.SC_FORBIDDEN);
			response.header(HttpHeaders.CONTENT_TYPE,
					MediaType.APPLICATION_JSON);
			return response.build();
		}
		Checks.checkDeviceEnabled(deviceId);

		Object variableValue = null;
		// Switches on the enum itself rather than on its text form; by Java rules a null type
		// would throw NullPointerException at the switch.
		ReturnDataType rdt = VariableUtil.getReturnDataType(elem.getGlobalId());
		switch (rdt) {
			case BOOLEAN:
				// Only "true" in any letter case gives true; any other text is queued as false.
				variableValue = Boolean.parseBoolean(value);
				break;

			case NUMERIC:
				// Non-numeric text throws NumberFormatException. Otherwise the xvar offset and
				// scale factor are applied first and the xmod scale second, and that result is
				// what gets queued.
				variableValue = new BigDecimal(value);
				variableValue = DataBufferUpdater.getXvarUnscaledValue((Number) variableValue,
						elem.getOffset(), elem.getScaleFactor());
				variableValue = DataBufferUpdater.getXmodUnscaledValue((Number) variableValue,
						xmodVariable.getScale());
				break;

			case STRING:
				// DEL and CREA have no separate branch here, but as strings they are queued
				// unchanged, as in setVariableIdValue.
				variableValue = value;
				break;

			default:
				// caso default - valore errato
				response = Response.status(HttpStatus.SC_BAD_REQUEST);
				response.header(HttpHeaders.CONTENT_TYPE,
						MediaType.APPLICATION_JSON);
				return response.build();
		}

		// Returns 200 as soon as the value is queued, without waiting for the device or reading
		// the value back; setWithRead is the variant that reads back.
		writeQueue.add(deviceId, variableId, variableValue);
		response = Response.status(HttpStatus.SC_OK)
				.entity(new VariableDataSetReply(true, "Accepted"));
		response.header(HttpHeaders.CONTENT_TYPE,
				MediaType.APPLICATION_JSON);

		return response.build();
	}

}
