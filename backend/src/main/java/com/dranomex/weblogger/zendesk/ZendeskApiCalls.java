/*
 * Stateless helper: call serializes the message with Gson, opens a fresh connection to the given
 * url, posts the JSON with a basic authorization header and turns the status into a boolean.
 * Stream and connection are released in the finally block whatever the outcome.
 */
package com.dranomex.weblogger.zendesk;

import com.dranomex.weblogger.zendesk.bean.ZendeskMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chiamate alle API Zendesk: apre un ticket inviando in POST il messaggio JSON all'url del servizio,
 * con autenticazione basic (username e password della configurazione).
 */
public class ZendeskApiCalls {

	private static final Logger logger = LoggerFactory.getLogger(ZendeskApiCalls.class);

	/**
	 * Invia il ticket. Un errore di comunicazione o una risposta diversa da 2xx viene solo loggato.
	 *
	 * @return true se Zendesk ha accettato il ticket
	 */
	public static boolean call(ZendeskMessage message, String url, String username, String password) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			String body = new Gson().toJson(message);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Twenty seconds each for connecting and for reading the reply.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			String credentials = username + ":" + password;
			// Example: username u and password p give "u:p", sent as "Basic dTpw".
			conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			// Required before getOutputStream, which otherwise throws.
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Any 2xx status counts as accepted, e.g. 201 for a created ticket.
			int responseCode = conn.getResponseCode();
			if (responseCode >= 200 && responseCode < 300) {
				logger.info("Ticket Zendesk creato, risposta {}", responseCode);
				return true;
			}
			is = conn.getErrorStream();
			// getErrorStream gives the body of a failed reply and may return null when there is
			// none, hence the empty fallback.
			logger.error("Creazione del ticket Zendesk fallita, risposta {}: {}", responseCode,
					is != null ? IOUtils.toString(is, StandardCharsets.UTF_8) : "");
		} catch (IOException e) {
			// A malformed url ends here too, since MalformedURLException is an IOException.
			logger.error("Errore di comunicazione con Zendesk: " + e.getMessage());
		} finally {
			IOUtils.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
}
