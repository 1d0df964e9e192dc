/*
 * Runs one PTL command on its own thread. It first checks the incoming message, then calls the
 * device's REST API to put an article on a label and/or set a label's LED. It ends by sending one
 * result that carries the message's id and otp. Failed checks, responses holding one of the listed
 * status markers, and thrown exceptions all end in an "error" result. Only a run that collects no
 * error text reports "success". Every endpoint is built on the device's configured URL.
 */
package com.dranomex.weblogger.services.hono.leonardodnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.LeonardoDncMessage;
import com.dranomex.weblogger.messagebeans.solumn.Article;
import com.dranomex.weblogger.messagebeans.solumn.GatewayPtlMessage;
import com.dranomex.weblogger.messagebeans.solumn.Link;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.LeonardoDNCException;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.ResultRequest;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance handles only the message passed to its constructor, and run does the work once the
 * thread is started.
 */
public class LeonardoDncPTLMessageHandlerTask extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(LeonardoDncPTLMessageHandlerTask.class);

	private LeonardoDncMessage message;

	public LeonardoDncPTLMessageHandlerTask(LeonardoDncMessage message) {
		this.message = message;
	}

	@Override
	public void run() {

		// Check message
		try {
			// Checking comes first, so a missing command, id, payload, device or port connection
			// is reported before any request reaches the device.
			checkInputMessage(message);
		} catch (LeonardoDNCException e) {
			logger.error(e.getMessage());
			LeonardoDncRequests.makePTLResultRequest(new ResultRequest(message.getDeviceId().intValue(),
					SystemUtils.getSystemName(), null, message.getOtp(), "error", e.getMessage(), message.getId()));
			return;
		}

		try {

			Gson gson = new Gson();
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			Device dev = xcfgService.getDevice(message.getDeviceId());

			String urlApi = dev.getConfig().getUrl();
			// Makes the base URL end in one slash so relative paths can be appended; a base ending
			// in "api" becomes "api/".
			urlApi = urlApi.endsWith("/") ? urlApi : urlApi + "/";
			GatewayPtlMessage ptlMessage = message.getGatewayPtlMessage();

			String stationCode = ptlMessage.getStationCode();
			String labelCode = ptlMessage.getLabelCode();
			String template = ptlMessage.getTemplate();

			// resp is sent only on success, while errors gathers the text of failing responses,
			// one per line.
			String resp = "command executed!";
			String errors = "";

			if (ptlMessage.getLabel() != null) {
				// With a label present, its text becomes the article for the station, and the
				// returned error text starts the list.
				errors = associateArticleToLabel(gson, ptlMessage.getLabel().getText(), stationCode, labelCode,
						template, urlApi);
			}

			if (ptlMessage.getLed() != null) {
				if (ptlMessage.getLabel() == null) {
					// Se ho il led ma non ho una label dico se l'articolo
					// gestito è già associato a una label, e se non lo è lo
					// associo ad una fittizzia.
					String articleAssociated = LeonardoDncRequests
							.makePTLGetRequest(urlApi + "articles/label/" + labelCode);
					// The label counts as already holding the station's article when the GET
					// response is not blank and contains the station code anywhere as a substring.
					Boolean isArticleAssociated = !StringUtils.isBlank(articleAssociated)
							&& articleAssociated.contains(stationCode);
					logger.error("ptlMessage.getLabel() == null");
					if (!isArticleAssociated) {
						// Otherwise the placeholder article "---" is posted, and in
						// associateArticleToLabel that text also links the label to the template.
						errors = associateArticleToLabel(gson, "---", stationCode, labelCode, template, urlApi);

					}
				}
				GatewayPtlMessage.Led led = ptlMessage.getLed();
				// The LED goes out as a one-element JSON array, with the message's label code
				// copied onto it.
				led.setLabelCode(labelCode);
				List<GatewayPtlMessage.Led> ledList = new ArrayList<>();
				ledList.add(led);
				String body = gson.toJson(ledList);
				logger.error("LED");
				logger.error(body);
				String response = LeonardoDncRequests.makePTLPUTRequest(urlApi + "labels/contents/led", body);
				// A response is added only when it contains "- 402 -", "- 404 -", "- 405 -" or "-
				// 500 -"; any other response adds nothing.
				errors += (response.contains("- 402 -") || response.contains("- 404 -") || response.contains("- 405 -")
						|| response.contains("- 500 -")) ? response + "\n" : "";
				Thread.sleep(200);
			}
			// Blank error text, including an empty string, is the only case that reports success.
			if (!StringUtils.isBlank(errors)) {
				logger.error("ERRORS: " + errors);
				LeonardoDncRequests.makePTLResultRequest(new ResultRequest(message.getDeviceId().intValue(),
						SystemUtils.getSystemName(), null, message.getOtp(), "error", errors, message.getId()));
			} else {
				LeonardoDncRequests.makePTLResultRequest(new ResultRequest(message.getDeviceId().intValue(),
						SystemUtils.getSystemName(), null, message.getOtp(), "success", resp, message.getId()));
			}
		} catch (Exception e) {
			// Any exception thrown after the checks becomes an error result carrying the
			// exception's message.
			logger.error(e.getMessage());
			LeonardoDncRequests.makePTLResultRequest(new ResultRequest(message.getDeviceId().intValue(),
					SystemUtils.getSystemName(), null, message.getOtp(), "error", e.getMessage(), message.getId()));
			return;
		}

	}

	private String associateArticleToLabel(Gson gson, String labeltext, String stationCode, String labelCode,
			String template, String urlApi) {
		String errors = "";
		// The article code is "A_" followed by the label code; label "L7" gives "A_L7".
		Article article = new Article(labeltext, stationCode, "A_" + labelCode);
		String body = gson.toJson(article);
		logger.error("ARTICLE");
		logger.error(body);
		// The station code is concatenated into the query string as is.
		String response = LeonardoDncRequests.makePTLPOSTRequest(urlApi + "articles?stationCode=" + stationCode, body);
		errors += (response.contains("- 402 -") || response.contains("- 404 -") || response.contains("- 405 -")
				|| response.contains("- 500 -")) ? response + "\n" : "";
		// post link
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// An interruption is printed and ignored, so the link request can still follow.
			e.printStackTrace();
		}
		logger.error("labeltext=" + labeltext);
		// Only the placeholder text triggers the label link request; a real label text stops after
		// the article post.
		if ("---".equals(labeltext)) {
			Link l = new Link(labelCode, template);
			body = gson.toJson(l);
			logger.error("LINK");
			logger.error(body);
			response = LeonardoDncRequests.makePTLPOSTRequest(urlApi + "labels/link/" + stationCode, body);
			errors += (response.contains("- 402 -") || response.contains("- 404 -") || response.contains("- 405 -")
					|| response.contains("- 500 -")) ? response + "\n" : "";
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return errors;
	}

	/**
	 * The checks run in order and the first failure throws, and its message becomes the error text
	 * of the result.
	 */
	private void checkInputMessage(LeonardoDncMessage message) throws LeonardoDNCException {
		// Controllo se il comando è stato passato
		if (message.getCommand() == null) {
			throw new LeonardoDNCException("Command not provided");
		}

		// Controllo se l'id è stato passato
		if (StringUtils.isEmpty(message.getId())) {
			throw new LeonardoDNCException("ID not provided");
		}

		// Controllo se ho passato il payload del comando
		if (message.getGatewayPtlMessage() == null) {
			throw new LeonardoDNCException("GatewayPtlMessage not provided");
		}

		// Controllo se il device target esiste
		Device dev = null;
		try {
			// Any exception from the device lookup is reported as the device not existing on this
			// gateway.
			dev = WebLoggerRegistry.get(XcfgService.class).getDevice(message.getDeviceId());
		} catch (Exception e) {
			throw new LeonardoDNCException(
					"Device with devId " + message.getDeviceId() + " doesn't exists on gateway "
							+ SystemUtils.getSystemName());
		}

		// Controllo se ha senso andare a fare query al device

		if (dev.getPortId() == null)
			throw new LeonardoDNCException(
					"Device with devId " + message.getDeviceId() + " isn't connected actually");

		// Reached only when the device has a port id, and the device registry must report it
		// online.
		if (!(WebLoggerRegistry.get(DeviceStatus.class).isOnline(message.getDeviceId())))
			throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " seem to be offline");
	}

}
