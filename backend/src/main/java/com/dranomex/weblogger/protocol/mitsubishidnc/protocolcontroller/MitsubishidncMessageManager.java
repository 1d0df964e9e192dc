package com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller;

import com.dranomex.weblogger.protocol.mitsubishidnc.schema.xmod.MitsubishidncVariable;
import com.google.common.base.Splitter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends text commands to the machine over one socket; every command connects if needed and closes
 * the socket again when it ends. connect() must have run at least once before any command, since
 * every command locks on sock.
 */
public class MitsubishidncMessageManager {

	private static final Logger logger = LoggerFactory.getLogger(MitsubishidncMessageManager.class);
	private Socket sock;
	private String ip;
	private int port;
	private int millisTimeout;
	/**
	 * Keyed by command code only, so variables sharing a code reuse the first response until
	 * clearCache is called.
	 */
	private Map<String, String> cachedCommands;
	/**
	 * Name to value pairs from the HU response; filled once while empty and reused until
	 * clearCache.
	 */
	Map<String, String> variablesUploadMap;

	// _________________Commands Codes___________________

	private final String END_LINE = "\r\n";

	private final String STATUS_COMMAND = "ST";
	private final String VAR_UPLOAD_COMMAND = "HU";
	private final String VAR_DOWNLOAD_COMMAND = "HD";
	private final String MACHINING_PROG_COMMAND = "EU";
	private final String LIST_DIR_COMMAND = "DI";
	private final String DOWNLOAD_FILE_COMMAND = "UL";
	private final String UPLOAD_FILE_COMMAND = "DL";
	private final String DELETE_FILE_COMMAND = "ER";

	private final String OK_RESPONSE = "OK";

	/**
	 * A line containing this marks the start and the end of a data block.
	 */
	private final String EMPTY_LINE = "%";

	// _____________Constructors & Connection_________________

	public MitsubishidncMessageManager(String ip, int port, int millisTimeout) {
		cachedCommands = new HashMap<>();
		variablesUploadMap = new HashMap<>();
		this.ip = ip;
		this.port = port;
		this.millisTimeout = millisTimeout;
	}

	/**
	 * Opens the socket towards the machine and applies the read timeout
	 * 
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	public synchronized void connect() throws UnknownHostException, IOException {

		sock = new Socket(ip, port);
		sock.setSoTimeout(millisTimeout);
	}

	/**
	 * @return true if socket is connected
	 */
	public boolean isConnected() {

		if (sock != null) {
			return !sock.isClosed();
		} else
			return false;
	}

	public void closeConnection() {

		if (sock != null) {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Must be called for the next getResponse or HU parse to read fresh data from the machine.
	 */
	public void clearCache() {

		cachedCommands.clear();
		variablesUploadMap.clear();
	}

	/**
	 * @param var Mitsubishidnc variable
	 * @return the command line to send, or null if the command is unknown
	 */
	private String getCommandToSend(MitsubishidncVariable var) {

		String command = var.getCommand();

		switch (command) {
		// Status Read MTConnect Command
		case STATUS_COMMAND:
			return STATUS_COMMAND + END_LINE;
		// Variables Read DNC Command
		case VAR_UPLOAD_COMMAND:
			return VAR_UPLOAD_COMMAND + END_LINE;
		// Machining Program Read DNC Command
		case MACHINING_PROG_COMMAND:
			return MACHINING_PROG_COMMAND + " " + var.getParam0() + END_LINE;

		default:
			return null;
		}
	}

	/**
	 * This method is used to send a command to the machine
	 * 
	 * @return the response of the command (cached per command), or null if the
	 *         command is not acknowledged. If exceptions occured, socket is closed
	 */
	public synchronized String getResponse(MitsubishidncVariable var) {
		try {

			// The cache is checked before the connection, so a cached answer needs no socket I/O.
			synchronized (sock) {
				String command = var.getCommand();

				if (cachedCommands.containsKey(command))
					return cachedCommands.get(command);

				else {

					if (!this.isConnected())
						this.connect();

					// PrintWriter autoflush acts only on println, so every write is followed by an
					// explicit flush.
					PrintWriter writer = new PrintWriter(sock.getOutputStream(), true);
					writer.write(getCommandToSend(var));
					writer.flush();
					BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));

					// the first line gives the status of the command
					String firstLine = reader.readLine();
					if (firstLine != null && firstLine.contains(OK_RESPONSE)) {
						boolean endMessage = false;
						StringBuilder response = new StringBuilder();
						// reads the response rows
						String line;
						// Rows containing "%" or "OK" are dropped and the others are joined with
						// \r\n. The first "OK" after a "%" ends the read. E.g. OK, %, A=1, %, OK
						// gives "A=1\r\n". A read timeout raises an IOException and the method
						// returns null.
						while ((line = reader.readLine()) != null) {
							if (!endMessage && line.contains(EMPTY_LINE))
								endMessage = true;

							if (endMessage && line.contains(OK_RESPONSE))
								break;

							if (!line.contains(EMPTY_LINE) && !line.contains(OK_RESPONSE))
								response.append(line).append(END_LINE);
						}
						// An empty body is cached as well, so it is returned until clearCache.
						cachedCommands.put(command, response.toString());
						return cachedCommands.get(command);
					} else
						return null;
				}
			}

		} catch (UnknownHostException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			closeConnection();
			return null;
		} finally {
			// Runs after success too, so each uncached call opens a new connection.
			closeConnection();
		}
	}

	/**
	 * Parses the response of a command to extract the value of a variable
	 *
	 * @param var      the variable to read
	 * @param response the response received for the variable's command
	 *
	 * @return Object value of Variable
	 */
	public synchronized Object parseVariableValue(MitsubishidncVariable var, String response) {
		// Works only on the given response string; the socket lock just serialises it with the
		// commands.
		try {

			synchronized (sock) {
				String command = var.getCommand();

				switch (command) {
				// Status Read MTConnect Command
				case STATUS_COMMAND:

					Map<String, List<String>> filteredRows = new HashMap<>();
					// The trailing \r\n leaves an empty last row whose substring throws; the empty
					// catch ends the loop there. A row shorter than two characters earlier on
					// stops the loop in the same way and drops the rows after it.
					List<String> rows = Splitter.on(END_LINE).splitToList(response);

					try {
						// rows are keyed by their first character, the values follow after a space
						for (String r : rows) {
							String tmp = r.substring(2);
							// Key is the first character and the values are what follows the
							// space, split on single spaces. E.g. "1 120.5" gives key "1" with
							// ["120.5"]. A later row with the same key replaces the earlier one.
							filteredRows.put(r.substring(0, 1), Splitter.on(" ").splitToList(tmp));
						}
					} catch (Exception e) {
					}
					// Selecting Var Type
					switch (var.getParam0()) {
					// bit of a 16-bit value
					case "0":
						List<String> values = filteredRows.get("0");
						if (values != null && !values.isEmpty()) {
							int bitPosition = (int) Short.parseShort(var.getParam1());
							// param1 is the bit index, 0 being least significant; e.g. value 5
							// with bit 2 gives true. A value outside the short range throws, and
							// the method returns null.
							return ((Short.parseShort(values.get(0)) >> bitPosition) & 1) > 0;
						} else
							return null;
					case "1":
						List<String> values1 = filteredRows.get("1");
						if (values1 != null && !values1.isEmpty())
							return new BigDecimal(values1.get(0));
						else
							return null;

					case "2":
						List<String> values2 = filteredRows.get("2");
						if (values2 != null && !values2.isEmpty())
							return new BigDecimal(values2.get(0));
						else
							return null;

					case "3":
						List<String> values3 = filteredRows.get("3");
						if (values3 != null && !values3.isEmpty())
							return new BigDecimal(values3.get(0));
						else
							return null;

					case "4":
						List<String> values4 = filteredRows.get("4");
						if (values4 != null && !values4.isEmpty()) {
							// param1 picks one of the first three values; too few values throw and
							// the method returns null.
							if (Integer.parseInt(var.getParam1()) == 0)
								return values4.get(0);
							else if (Integer.parseInt(var.getParam1()) == 1)
								return values4.get(1);
							else if (Integer.parseInt(var.getParam1()) == 2)
								return values4.get(2);
							else
								return null;
						} else
							return null;

					case "5":
						List<String> values5 = filteredRows.get("5");
						if (values5 != null && !values5.isEmpty())
							return new BigDecimal(values5.get(0));
						else
							return null;

					// Needs three values, joined with colons; e.g. "6 12 30 05" gives "12:30:05".
					case "6":
						List<String> values6 = filteredRows.get("6");
						if (values6 != null && !values6.isEmpty())
							return values6.get(0) + ":" + values6.get(1) + ":" + values6.get(2);
						else
							return null;
					case "7":
						List<String> values7 = filteredRows.get("7");
						if (values7 != null && !values7.isEmpty())
							return values7.get(0) + ":" + values7.get(1) + ":" + values7.get(2);
						else
							return null;
					// bit of a 16-bit value
					case "8":
						List<String> values8 = filteredRows.get("8");
						if (values8 != null && !values8.isEmpty()) {
							int bitPosition = (int) Short.parseShort(var.getParam1());
							return ((Short.parseShort(values8.get(0)) >> bitPosition) & 1) > 0;
						} else
							return null;

					// bit of a 16-bit value
					case "9":
						List<String> values9 = filteredRows.get("9");
						if (values9 != null && !values9.isEmpty()) {
							int bitPosition = (int) Short.parseShort(var.getParam1());
							return ((Short.parseShort(values9.get(0)) >> bitPosition) & 1) > 0;
						} else
							return null;

					default:
						return null;
					}

				// Variables Read Dnc Command
				case VAR_UPLOAD_COMMAND:

					if (response != null) {
						// the response is made of "name=value" rows
						if (variablesUploadMap.isEmpty()) {
							// A row without "=" throws and the method returns null, leaving the
							// map partly filled.
							String[] strArray = response.split(END_LINE);
							for (String pair : strArray) {
								String[] split = pair.split("=");
								variablesUploadMap.put(split[0], split[1]);
							}

						}

						// An unknown name throws inside BigDecimal, so the method returns null.
						return new BigDecimal(variablesUploadMap.get(var.getParam0()));
					}
				// Machining Program Read Dnc Command
				case MACHINING_PROG_COMMAND:
					return response;
				default:
					return null;
				}

			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * This method is used to send an "List Programs" command to the machine
	 * 
	 * @return the list of programs as returned by the machine, or null
	 */
	public synchronized String sendListProgramsCommand() {
		try {

			synchronized (sock) {

				if (!this.isConnected())
					this.connect();

				PrintWriter writer = new PrintWriter(sock.getOutputStream(), true);
				// The program list is not cached, so every call reads it from the machine.
				writer.write(LIST_DIR_COMMAND + END_LINE);
				writer.flush();
				BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));

				// the first line gives the status of the command
				String firstLine = reader.readLine();
				if (firstLine != null && firstLine.contains(OK_RESPONSE)) {
					boolean endMessage = false;
					StringBuilder response = new StringBuilder();
					// reads the response rows
					String line;
					while ((line = reader.readLine()) != null) {
						if (!endMessage && line.contains(EMPTY_LINE))
							endMessage = true;

						if (endMessage && line.contains(OK_RESPONSE))
							break;

						if (!line.contains(EMPTY_LINE) && !line.contains(OK_RESPONSE))
							response.append(line).append(END_LINE);
					}
					return response.toString();
				} else
					return null;
			}

		} catch (UnknownHostException e) {
			logger.error(e.getMessage());
			return null;
		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			closeConnection();
			return null;
		} finally {
			closeConnection();
		}
	}

	/**
	 * This method is used to send a "delete Part Program" command to the machine
	 * 
	 * @return true if the delete is made OK
	 */
	public synchronized boolean sendDeleteProgramCommand(int programNum) {
		try {

			synchronized (sock) {

				if (!this.isConnected())
					this.connect();

				PrintWriter writer = new PrintWriter(sock.getOutputStream(), true);
				// E.g. program 100 sends "ER L100\r\n"; only the first reply line is checked.
				writer.write(DELETE_FILE_COMMAND + " L" + programNum + END_LINE);
				writer.flush();
				BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));

				// the first line gives the status of the command
				String firstLine = reader.readLine();
				if (firstLine != null && firstLine.contains(OK_RESPONSE))
					return true;
				else
					return false;
			}

		} catch (UnknownHostException e) {
			logger.error(e.getMessage());
			return false;
		} catch (IOException e) {
			logger.error(e.getMessage());
			closeConnection();
			return false;
		} finally {
			closeConnection();
		}
	}

	/**
	 * This method is used to read a Part Program from the machine
	 * 
	 * @return the file containing the program, or null
	 */
	public synchronized File sendDownloadProgramCommand(int programNum) {
		try {

			synchronized (sock) {

				if (!this.isConnected())
					this.connect();

				PrintWriter writer = new PrintWriter(sock.getOutputStream(), true);
				writer.write(DOWNLOAD_FILE_COMMAND + " L" + programNum + END_LINE);
				writer.flush();
				BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));

				// the first line gives the status of the command
				String firstLine = reader.readLine();
				if (firstLine != null && firstLine.contains(OK_RESPONSE)) {
					boolean endMessage = false;
					StringBuilder response = new StringBuilder();
					// reads the response rows
					String line;
					while ((line = reader.readLine()) != null) {
						if (!endMessage && line.contains(EMPTY_LINE))
							endMessage = true;

						if (endMessage && line.contains(OK_RESPONSE))
							break;

						if (!line.contains(EMPTY_LINE) && !line.contains(OK_RESPONSE))
							response.append(line).append(END_LINE);
					}
					// The file goes in the working directory and is named after the program
					// number, which uploadFileToCN parses back from the name. An existing file of
					// that name is overwritten.
					File file = new File(String.valueOf(programNum));
					try {
						FileUtils.writeStringToFile(file, response.toString(), StandardCharsets.UTF_8);
						return file;
					} catch (IOException e) {
						logger.error(e.getMessage());
						return null;
					}
				} else
					return null;
			}

		} catch (UnknownHostException e) {
			logger.error(e.getMessage());
			return null;
		} catch (IOException e) {
			logger.error(e.getMessage());
			closeConnection();
			return null;
		} finally {
			closeConnection();
		}
	}

	/**
	 * This method is used to send a Part Program to the machine
	 * 
	 * @return true if the Upload is made OK
	 */

	public synchronized boolean sendUploadProgramCommand(File file, int programNum) {
		try {

			synchronized (sock) {

				if (!this.isConnected())
					this.connect();

				PrintWriter writer = new PrintWriter(sock.getOutputStream(), true);
				// Handshake: the command, an OK reply, then the file body between two "%" lines,
				// then a second OK reply that confirms the transfer.
				writer.write(UPLOAD_FILE_COMMAND + " L" + programNum + END_LINE);
				writer.flush();
				BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));

				// the first line gives the status of the command
				String firstLine = reader.readLine();
				if (firstLine != null && firstLine.contains(OK_RESPONSE)) {

					String toWrite = FileUtils.readFileToString(file);
					writer.write(EMPTY_LINE + END_LINE);
					writer.flush();
					writer.write(toWrite);
					writer.flush();
					writer.write(EMPTY_LINE + END_LINE);
					writer.flush();

					firstLine = reader.readLine();
					if (firstLine != null && firstLine.contains(OK_RESPONSE)) {

						return true;
					} else
						return false;
				} else
					return false;
			}

		} catch (UnknownHostException e) {
			logger.error(e.getMessage());
			return false;
		} catch (IOException e) {
			logger.error(e.getMessage());
			closeConnection();
			return false;
		} finally {
			closeConnection();
		}
	}

	/**
	 * This method is used to send an "Downdload Variable" command to the machine.
	 * If exceptions occured, socket is closed
	 */
	public synchronized void sendWriteVariableCommand(MitsubishidncVariable var, Object valueToWrite) {
		// No reply is read, so the caller gets no confirmation that the write succeeded.
		try {

			synchronized (sock) {

				if (!this.isConnected())
					this.connect();

				PrintWriter writer = new PrintWriter(sock.getOutputStream(), true);
				// valueToWrite must be a Float; any other type throws ClassCastException to the
				// caller. E.g. "V1" and 1.5f send "HD\r\n%\r\nV1=1.5\r\n%\r\n".
				writer.write(VAR_DOWNLOAD_COMMAND + END_LINE + EMPTY_LINE + END_LINE + var.getParam0() + "="
						+ (Float) valueToWrite + END_LINE + EMPTY_LINE + END_LINE);
				writer.flush();
			}

		} catch (UnknownHostException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error(e.getMessage());
			closeConnection();
		} finally {
			closeConnection();
		}
	}

	public String getIp() {
		return this.ip;
	}

	public int getPort() {
		return this.port;
	}
}
