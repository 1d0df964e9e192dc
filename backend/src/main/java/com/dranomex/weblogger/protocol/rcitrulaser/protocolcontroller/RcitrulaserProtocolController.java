/*
 * Polls a laser machine through a shared SMB folder. init checks that the machine answers a ping
 * and opens the connection once. It then places the request file, built at construction, on the
 * share when the resend countdown allows and no copy is there. Finally it pulls every reply file
 * whose name contains the to-host name into parsedLines and deletes it from the share. readData
 * adds start/stop state lines for program markers and extracts variable values from the collected
 * lines by regex and caret-separated index, while cleanup empties the list, so lines build up
 * across init calls until cleanup runs.
 */
package com.dranomex.weblogger.protocol.rcitrulaser.protocolcontroller;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbDirectory;
import ch.swaechter.smbjwrapper.SmbFile;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.rcitrulaser.schema.xmod.RcitrulaserVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.util.UrlUtils;
import com.google.common.io.Files;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.common.SMBRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RcitrulaserProtocolController extends ProtocolController {

	private final static Logger logger = LoggerFactory.getLogger(RcitrulaserProtocolController.class);

	private String domain;
	private String username;
	private String password;
	private String host;
	private String shareName;
	private String subSharedDir;
	private String url;
	private String toMachineFileName;
	private String toHostFileName;
	private String machineName;
	private File machineInfoRequestFile;

	/**
	 * Created lazily by init and set back to null after an SMB runtime error, so the next init
	 * reconnects instead of reusing the broken session.
	 */
	private AuthenticationContext authenticationContext = null;
	private SmbConnection smbConnection = null;

	/**
	 * Non-empty reply lines gathered by init, grown in place by readData with synthetic state
	 * lines, and emptied only by cleanup.
	 */
	private List<String> parsedLines;
	/**
	 * Starts at 0 so the first init sends the request; after a send it is set to 50 and lowered by
	 * one per call, so sends are attempted on calls 1, 52, 103 and so on.
	 */
	private int resendMessagesCountdown = 0;

	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	public RcitrulaserProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.parsedLines = new ArrayList<String>();
		// An empty or null domain becomes the empty string, while an empty stored password becomes
		// null and a non-empty one is decrypted here.
		this.domain = !StringUtils.isEmpty(device.getConfig().getDomain()) ? device.getConfig().getDomain() : "";
		this.username = device.getConfig().getUsername();
		this.password = !StringUtils.isEmpty(device.getConfig().getPassword())
				? crypter.decrypt(device.getConfig().getPassword()) : null;
		this.url = device.getConfig().getUrl();
		// Host, share and sub-directory all come from the one configured URL; init treats a null
		// subSharedDir as the share root.
		this.host = UrlUtils.getHost(url);
		this.shareName = UrlUtils.getShareFolder(url);
		this.subSharedDir = UrlUtils.getSubShareFolder(url);
		this.toMachineFileName = device.getConfig().getToMachine();
		this.toHostFileName = device.getConfig().getToHost();
		this.machineName = device.getConfig().getMachineName();
		// The request text is written to local disk only here, so the machine name is fixed for
		// the life of this controller.
		this.machineInfoRequestFile = getRequestFile();
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			InetAddress machineAddress = InetAddress.getByName(deviceConfig.getConfig().getIpAddress());
			// The 2000 ms reachability check comes first, so an unreachable machine fails with
			// ProtocolInitException before any SMB work.
			if (!machineAddress.isReachable(2000)) {
				logger.error(String.format("La macchina %s non è raggiungibile", deviceConfig.getConfig().getIpAddress()));
				throw new ProtocolInitException(
						String.format("La macchina %s non è raggiungibile", deviceConfig.getConfig().getIpAddress()));
			}
			if (smbConnection == null) {
				smbConnection = SambaUtils.connectToSambaFolder(username, password, domain, host, shareName);
			}
			SmbDirectory browsableDir = subSharedDir != null ? new SmbDirectory(smbConnection, subSharedDir)
					: new SmbDirectory(smbConnection);
			if (browsableDir != null) {
				// the request file is re-sent only every 50 calls
				if (resendMessagesCountdown <= 0) {
					resendMessagesCountdown = 50;
					// Uploading is skipped while a file with the request's name is still on the
					// share, so that file is not overwritten.
					if (!TruLaserFileUtils.isFileAlreadyPresent(browsableDir, machineInfoRequestFile.getName())) {
						SmbFile sharedFile = browsableDir.createFileInCurrentDirectory(machineInfoRequestFile.getName());
						InputStream inputStream = new FileInputStream(machineInfoRequestFile);
						OutputStream outputStream = sharedFile.getOutputStream();
						IOUtils.copy(inputStream, outputStream);
						inputStream.close();
						outputStream.close();
					}
				} else {
					resendMessagesCountdown--;
				}
			}
			// The share is listed three seconds after the request step on every call, whether or
			// not a request was sent.
			Thread.sleep(3000);
			for (SmbFile sharedFile : browsableDir.getFiles()) {
				// Substring match, so more than one reply file can be read in a single pass.
				if (sharedFile.isFile() && sharedFile.getName().contains(toHostFileName)) {
					try {
						InputStream inputStream = sharedFile.getInputStream();
						// Each reply is copied to a local file of the same name in the working
						// directory, then scanned line by line with blank lines dropped.
						File f = new File(sharedFile.getName());
						OutputStream outputStream = new FileOutputStream(f);
						IOUtils.copy(inputStream, outputStream);
						Scanner scanner = new Scanner(f);
						while (scanner.hasNextLine()) {
							String line = scanner.nextLine();
							if (!StringUtils.isEmpty(line)) {
								parsedLines.add(line);
							}
						}
						scanner.close();
						inputStream.close();
						outputStream.close();
						// The share copy is deleted only after its lines are stored; a file that
						// throws IOException stays on the share and is read again next call.
						sharedFile.deleteFile();
					} catch (IOException e) {
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and rethrown as ProtocolInitException; only an SMB runtime
			// error also drops the connection.
			if (e instanceof SMBRuntimeException) {
				smbConnection = null;
			}
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		parsedLines.clear();
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		// NC program start/end markers are turned into synthetic state lines
		ListIterator<String> it = parsedLines.listIterator();
		// ListIterator.add inserts right after the current line and next() skips the inserted
		// entries, so [A, x$$StartNCP$$, B] becomes [A, x$$StartNCP$$, MACHINESTARTED^true,
		// MACHINESTOPPED^false, B]. A second readData before cleanup adds the pair again.
		while (it.hasNext()) {
			String line = it.next();
			if (line.contains("$$StartNCP$$")) {
				it.add("MACHINESTARTED^true");
				it.add("MACHINESTOPPED^false");
			}
			if (line.contains("$$EndeNCP$$")) {
				it.add("MACHINESTARTED^false");
				it.add("MACHINESTOPPED^true");
			}
		}
		for (Variable var : variablesToRead) {
			RcitrulaserVariable trulaserVar = (RcitrulaserVariable) var;
			try {
				for (String line : parsedLines) {
					// The variable's message is a regex searched anywhere in the line, and every
					// matching line adds its own DeviceData, so one variable can yield several
					// values per read.
					Pattern matcher = Pattern.compile(trulaserVar.getMessage());
					if (matcher.matcher(line).find()) {
						// Limit -1 keeps trailing empty fields: "MACHINESTARTED^true" gives
						// [MACHINESTARTED, true], so idx 1 with BOOLEAN yields true, and "X^5^"
						// gives three fields.
						String[] splitted = line.split("\\^", -1);
						Object value = null;
						if (splitted != null && splitted.length > trulaserVar.getIdx().intValue()
								&& splitted[trulaserVar.getIdx().intValue()] != null) {
							// NUMERIC parses with BigDecimal, BOOLEAN is true only for the text
							// true ignoring case, and STRING keeps the raw field; any other type
							// still adds a DeviceData with a null value.
							switch (trulaserVar.getReturnDataType()) {
							case NUMERIC:
								value = new BigDecimal(splitted[trulaserVar.getIdx().intValue()]);
								break;
							case BOOLEAN:
								value = Boolean.parseBoolean(splitted[trulaserVar.getIdx().intValue()]);
								break;
							case STRING:
								value = splitted[trulaserVar.getIdx().intValue()];
								break;
							default:
								break;
							}
							returnData.add(new DeviceData(trulaserVar.getVariableId(), new Date(), value));
						}
					}
				}
			} catch (Exception e) {
				// The catch wraps the whole line loop, so a bad field such as non-numeric text for
				// NUMERIC ends that variable's scan. Values already added are kept, and the loop
				// moves on to the next variable.
				logger.error(
						"Errore lettura variabile " + trulaserVar.getVariableId() + " Errore: " + e.getMessage());
			}
		}
		return returnData;
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void onWebloggerRestart() {
	}

	/**
	 * Builds six CRLF-terminated request lines, with machineName as a field in the last five, and
	 * writes them to toMachineFileName plus .dat in the working directory; that file name is
	 * reused on the share.
	 */
	private File getRequestFile() {
		File f = null;
		try {
			StringBuilder command = new StringBuilder();
			command.append("SRC9CONNR+000000000000000000010001|0000^2.1.0^\r\n");
			command.append("SYSTTIMER+000000000000000000020001|0001^" + machineName + "^\r\n");
			command.append("MACHINFOR+000000000000000000030001|0000^" + machineName + "^\r\n");
			command.append("PRD_SHOWR+000000000000000000040001|0000^" + machineName + "^\r\n");
			command.append("PRD_INFOR+000000000000000000050001|0000^" + machineName + "^\r\n");
			command.append("PALSSHOWR+000000000000000000060001|0001^" + machineName + "^\r\n");
			f = new File(toMachineFileName + ".dat");
			Files.write(command.toString().getBytes(), f);
		} catch (IOException e) {
		}
		return f;
	}

}
