/*
 * Wraps an Apache Commons Net TelnetClient for a line-based text protocol. write sends a command
 * and adds it as a key in commandAndValues. readStream then collects the reply byte by byte until
 * a '#' ends it, and storeResult saves the reply without the echoed command under that key, which
 * sendCommand returns. If the reply ends at a user or access-code prompt, readStream calls login,
 * which answers with the stored credential and reads again, so a login can happen inside any
 * command. sendCommandRead instead splits a bracketed, tab-separated reply into per-row maps.
 */
package com.dranomex.weblogger.protocol.ceia.protocolcontroller;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.telnet.TelnetClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetClient {
	private static final Logger logger = LoggerFactory.getLogger(NetClient.class);
	/**
	 * Prompt markers: readStream stops reading when it sees them, and login answers them when they
	 * end the text.
	 */
	private static final String UTENTE = "[Utente] :";
	private static final String CODICE_DI_ACCESSO = "[Codice di accesso]:";

	private TelnetClient telnet;
	private InputStream in;
	private PrintStream out;
	private final char CR = (char) 13;

	/**
	 * Read timeout in milliseconds; a read blocking longer throws SocketTimeoutException, which
	 * readStream handles by disconnecting.
	 */
	private final int SOKETREAD_TIMEOUT = 5000;
	
	/**
	 * Maps each written command to its last parsed reply; the value stays null until a '#'-ended
	 * reply starting with that command arrives.
	 */
	private HashMap<String, String> commandAndValues;
	
	private String user = "";
	private String password = "";

	/**
	 * Connects at once, so a connect failure comes out of the constructor; the timeout applies to
	 * the later reads.
	 */
	public NetClient(String server, Integer port, String user, String password) throws SocketException, IOException, ClassNotFoundException {
		super();
		this.user = user;
		this.password = password;
		telnet = new TelnetClient();
		// Connect to the specified server
		telnet.connect(server, port);
		telnet.setSoTimeout(SOKETREAD_TIMEOUT);
		in = telnet.getInputStream();
		out = new PrintStream(telnet.getOutputStream());
		
		commandAndValues = new HashMap<>();
	}

	/**
	 * readed has CR, '#' and '*' stripped, so a prompt must be the last text for endsWith to
	 * match. The follow-up readStream may bring the next prompt and call login again.
	 */
	public void login(String readed) {
		
		if(!StringUtils.isBlank(readed)) {
			if(readed.endsWith(UTENTE)) {
				logger.error("EFFETTUO LOGIN con user="+user);
				write(user);
				readStream();
			} else if(readed.endsWith(CODICE_DI_ACCESSO)) {
				logger.error("EFFETTUO LOGIN con password");
				write(password, "****");
				readStream();
			}
		}
	
	}

	public String readStream() {
		try {
			StringBuilder sb = new StringBuilder();
			// Lettura InpoutStream
			byte[] ar = new byte[1];
			// Reads one byte at a time. It waits for the first byte, then reads only while bytes
			// are already buffered, so a pause in the device's output ends the read early.
			while (in != null && (sb.length() == 0 || in.available() > 0)) {
				// read returns -1 at end of stream, which ends the loop.
				if (in.read(ar) < 0) {
					break;
				}
				// Each byte is decoded on its own with the platform default charset.
				sb.append(new String(ar));
				String res = sb.toString();

				if(res.contains(UTENTE) ||res.contains(CODICE_DI_ACCESSO) ) {
					logger.error("break="+res);
					break;
				}
				
				// '#' ends a reply; it is stored and returned at once, so no login check runs.
				if (ar[0] == '#') {
					logger.error("return="+res);
					storeResult(res);
					return res;
				}
			}

			String res = sb.toString();
			
			logger.error(sb.toString());

			// For example, "\r\n[Utente] :" is left as "\n[Utente] :" after stripping, which ends
			// with UTENTE, so the user name is sent.
			if(res.contains(UTENTE) ||res.contains(CODICE_DI_ACCESSO) ) {

				res=res.replace("\r","").replace("#", "").replace("*", "").replace("*", "").replace("*", "");
				
				login(res);
			}

			return sb.toString();
		} catch (SocketTimeoutException e) {
			// Any read failure closes the connection, and the method returns null.
			disconnect();
			e.printStackTrace();
			logger.error("SocketTimeoutException="+e);
		} catch (IOException e) {
			disconnect();
			e.printStackTrace();
			logger.error("IOException="+e);
		}
		 catch (Exception e) {
				disconnect();
				e.printStackTrace();
				logger.error("EXCEPTION="+e);
			}
		return null;
	}

	public void storeResult(String res) {
			// Example: the reply "TEMP 21.5\r#" with key "TEMP" becomes "21.5". Only the first
			// matching key found gets the value.
			for (String command : commandAndValues.keySet()) {
				if(res.startsWith(command)) {
					res = res.replace("\r", "").replace(command+" ", "").replace("#", "");		
					commandAndValues.put(command, res);
					break;
				}
			}
	}

	public void write(String command) {
		write(command, command);
	}

	// Writes the command, logging loggedText in its place
	private void write(String command, String loggedText) {
		
		try {
			out.flush();
			out.println(command);
			logger.error("write="+loggedText);
			// putIfAbsent keeps any value already stored for this command.
			commandAndValues.putIfAbsent(command, null);
			out.flush();
		} catch (Exception e) {
			logger.error("EXCEPTION="+e);
			e.printStackTrace();
		}

	}

	/**
	 * Example: the reply "[EV1]\tA\tB" splits on '[' into rows, then on ']' into the name "EV1"
	 * and "\tA\tB". The map gets 0=EV1, 1=A, 2=B. The row echoing the command itself is skipped.
	 * An exception stops parsing, but the rows already added are kept.
	 */
	public List<HashMap<Integer, String>> sendCommandRead(String command) {
		
		List<HashMap<Integer,String>> listaGenerale = new ArrayList<HashMap<Integer,String>>();

		try {
			write(command);
			String readUntil = readStream();			
			if(!StringUtils.isBlank(readUntil)) {
			String[] brackedsplitted = readUntil.split("\\[");
			if(brackedsplitted!= null) {
				for (String row : brackedsplitted) {
					if(!StringUtils.isBlank(row)) {
					String[] codice = row.split("\\]");

					String evento = codice[0].trim();
					if(!evento.equals(command)) {
					HashMap<Integer, String> mappaRiga = new HashMap<Integer, String>();
					mappaRiga.put(0, codice[0].trim());
					
					if(codice.length > 1 && !StringUtils.isBlank(codice[1])) {
						String[] tabsplitted = codice[1].split("\t");
						
						// tabsplitted[0] is the text between ']' and the first tab, and it is not
						// stored.
						mappaRiga.put(1, tabsplitted[1].trim().replace("\r", ""));
						mappaRiga.put(2, tabsplitted[2].trim().replace("\r", ""));
					}
					listaGenerale.add(mappaRiga);
					}
					}
				}
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("EXCEPTION="+e);
		}

		
		return listaGenerale;
	}

	public String sendCommand(String command) {
		try {
			write(command);
			// Resets any earlier value, so a reply from a previous call is not returned.
			commandAndValues.put(command, null);
			readStream();
			// Returns the stored value for the command. If no '#'-ended reply was read, this is
			// null.
			return commandAndValues.get(command);
		} catch (Exception e) {
			logger.error("READ EXCEPTION="+e);
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Writes the command without reading any reply.
	 */
	public void sendLogout(String command) {
		try {
			write(command);
		} catch (Exception e) {
			logger.error("WRITE EXCEPTION="+e);
			e.printStackTrace();
		}
	}

	public void disconnect() {
		try {
			// Nulling in also stops any later readStream loop, which checks in != null.
			if(in != null) {
				logger.error("in != null effettuo close");
				in.close();
				in = null;
			}
			logger.error("effettuo disconnect");
			telnet.disconnect();
		} catch (Exception e) {
			logger.error("DISCONNECT EXCEPTION="+e);
			e.printStackTrace();
		}
	}
	public Boolean isAvailable() {
		return telnet.isAvailable() ;
		
	}
	
	public Boolean isConnected() {
		return telnet.isConnected() ;
		
	}
}
