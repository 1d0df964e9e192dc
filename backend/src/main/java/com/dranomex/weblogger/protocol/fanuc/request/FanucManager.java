/*
 * Manages part programs on a Fanuc CNC by exchanging UTF-8 text with a communicator server over a
 * TCP socket. Each operation calls connect, writes one request built by FanucRequests, reads lines
 * until the server ends the stream, then calls disconnect, so the socket field is the only state
 * shared between calls. Paths containing "//CNC_MEM/" use folder-based requests carrying the full
 * path; other paths are reduced to a program name for older requests. Replies containing
 * ReturnError:, InputError or EXCEPTION count as errors.
 */
package com.dranomex.weblogger.protocol.fanuc.request;

import com.dranomex.weblogger.partprogrammanager.IPartProgramManager;
import com.dranomex.weblogger.util.FsElement;
import com.dranomex.weblogger.util.FsFile;
import com.dranomex.weblogger.util.FsFolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.jvnet.jaxb2_commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FanucManager implements IPartProgramManager{
	private final Logger logger = LoggerFactory.getLogger(FanucManager.class);
	/**
	 * Null when no connection is held; connect creates it, and disconnect closes it and sets it
	 * back to null.
	 */
	private Socket socket = null;
	private String ip = null;
	private int port = -1;
	/**
	 * Milliseconds, used both as the socket read timeout and as the reachability timeout in
	 * connect.
	 */
	private int timeout = 2000;

	private static final String ERR_MESSAGE = "ReturnError:";
	private static final String INPUT_MESSAGE = "InputError";
	private static final String EXCEPTION_MESSAGE = "EXCEPTION";

	public FanucManager(String ip, int port, int requestTimeout) {
		super();
		this.ip = ip;
		this.port = port;
		this.timeout = requestTimeout;
	}

	@Override
	public void connect() throws UnknownHostException, IOException {
		// A new socket is opened when none exists, when the current one is closed or not
		// connected, or when its host does not answer within timeout; otherwise the current
		// connection is kept.
		if(socket == null) {
			socket = new Socket(ip, port);
			socket.setSoTimeout(timeout);
		}
		else
		{
			if(socket.isClosed() || !socket.isConnected())
			{
				socket = new Socket(ip, port);
				socket.setSoTimeout(timeout);
			}
			else
			{
				if(!socket.getInetAddress().isReachable(timeout))
				{
					try
					{
						socket.close();
					}
					catch(Exception e){}
					socket = new Socket(ip, port);
					socket.setSoTimeout(timeout);
				}
			}
		}
	}

	@Override
	public void disconnect() throws IOException {
		try 
		{
			// Streams and socket are closed only when connected. If socket is already null, the
			// resulting exception is caught and logged, so a second call does not throw.
			if(socket.isConnected())
			{
				socket.getOutputStream().close();
				socket.getInputStream().close();
				socket.close();
				socket = null;
			}
		}catch (Exception e) {
			logger.error(e.getMessage());
			socket = null;
		}
	}


	/**
	 * Invia al server del partProgram la richiesta FOCAS e ne restituisce la risposta
	 * @param ip
	 * @param port
	 * @param writeTo richiesta da inviare
	 * @return la risposta del server
	 * @throws Exception 
	 */
	public String sendCallToFanuc(String ip,int port,String writeTo) throws Exception{
		BufferedWriter bufferedWriter = null;
		BufferedReader bufferedReader = null;
		String readLine = null;
		StringBuilder sb = null;

		try {
			// The ip and port arguments are not read; connect uses the fields set in the
			// constructor.
			this.connect();

			bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF8"));
			bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF8"));

			bufferedWriter.flush();
			bufferedWriter.write(writeTo);
			bufferedWriter.flush();
			

			sb = new StringBuilder();
			// Reading ends only when the server closes the stream, and lines are joined with no
			// separator, so replies "0" and "x" become "0x". A read waiting longer than timeout
			// throws, and the exception is logged and rethrown.
			while((readLine = bufferedReader.readLine())!= null){
				sb.append(readLine);
			}	
			this.disconnect();

			return sb.toString();

		} catch (Exception e) {
			logger.error(e.getMessage());
			throw e;
		}
	}


	/**
	 * Elenca il contenuto di una cartella del CN fanuc
	 * @param folder
	 * @return gli elementi della cartella, null in caso di errore
	 */
	@Override
	public List<FsElement> listDirectory(String folder){		
		List<FsElement> elements = new ArrayList<FsElement>();
		try {
			this.connect();
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF8"));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF8"));

			// Without "//CNC_MEM/" the folder is not sent: the request lists all programs, and
			// each reply line is parsed in the older layout.
			if(!folder.contains("//CNC_MEM/"))
				bufferedWriter.write(FanucRequests.listFilesRequest());
			else
				bufferedWriter.write(FanucRequests.listFolderRequest(folder));

			bufferedWriter.flush();

			String line = null;
			while((line = bufferedReader.readLine()) != null){
				// Each reply line is one comma-separated entry; entries whose parse returns null
				// are dropped.
				String[] list = StringUtils.split(line, ',');
				if(list != null) {

					if(!folder.contains("//CNC_MEM/")) {
						FsElement elem = parseFanucFilesForOldFanuc(list);
						if(elem != null)
							elements.add(elem);
						continue;
					}
					
					FsElement elem = parseFanucElement(list);
					if(elem != null)
						elements.add(elem);
				}
			}



			this.disconnect();
			return elements;

		} catch (IOException e) {
			// On an IOException the method returns null rather than an empty list, after trying to
			// close the connection.
			logger.error(e.getMessage());
			try {
				this.disconnect();
			} catch (IOException ex) {
				logger.error(ex.getMessage());
			}
			return null;
		}
	}

	/**
	 * Scarica un file dal CN fanuc  
	 * 
	 * @param path
	 * @return il file scaricato, null in caso di errore
	 */
	@Override
	public File downloadFileFromCN(String path) {
		
		try {
			this.connect();

			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF8"));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF8"));
			bufferedWriter.flush();
			
			if(!path.contains("//CNC_MEM/")) {
				// Older paths are reduced to a program name by getOName before the request is
				// built.
				String oName = FanucRequests.getOName(path);
				bufferedWriter.write(FanucRequests.uploadFileRequest(oName));
			}else {
				bufferedWriter.write(FanucRequests.uploadNewFileRequest(path));
			}		

			bufferedWriter.flush();
			StringBuilder sb = new StringBuilder();
			String program;  
			while((program = bufferedReader.readLine())!= null){
				// Unlike sendCallToFanuc, each line is followed by a newline, so the program keeps
				// its line breaks.
				sb.append(program + "\n");  
			}
			String programToString = null;
			this.disconnect();
			programToString = sb.toString();

			// An empty reply or one containing an error marker gives null, and no local file is
			// written.
			if(StringUtils.isEmpty(programToString) || programToString.contains(ERR_MESSAGE) || programToString.contains(EXCEPTION_MESSAGE) || programToString.contains(INPUT_MESSAGE))
				return null;

			
			// The file is named from the path without its folders and, being relative, lands in
			// the working directory; writeStringToFile without a charset uses the platform default
			// encoding.
			File file = new File(FanucRequests.parseNameWithoutPath(path));
			FileUtils.writeStringToFile(file, programToString);
			return file;

		} catch (IOException e) {
			logger.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Carica sul CN fanuc un file 
	 * 
	 * @param toWrite
	 * @param path
	 * @return true se il caricamento è riuscito
	 */
	@Override
	public boolean uploadFileToCN(File toWrite,String path) {
		boolean uploadResult = false;
		try {
			this.connect();

			BufferedReader reader = new BufferedReader(new FileReader(toWrite));
		    String line = null;
		    StringBuilder  stringBuilder = new StringBuilder();
		    // Lines are rejoined with the platform line separator, so the program sent may use
		    // different line endings than the file.
		    String        ls = System.getProperty("line.separator");

		    try {
		        while((line = reader.readLine()) != null) {
		            stringBuilder.append(line);
		            stringBuilder.append(ls);
		        }
		    }finally {
		        reader.close();
		    }

		    String program = stringBuilder.toString();

			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF8"));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF8"));

			bufferedWriter.flush();
			
			// Older paths send only the program text, so the destination plays no part; CNC_MEM
			// paths send both path and text.
			if(!path.contains("//CNC_MEM/")) {
				bufferedWriter.write(FanucRequests.downloadFileRequest(program));
			}else {
				bufferedWriter.write(FanucRequests.downloadNewFileRequest(path,program));
			}

			bufferedWriter.flush();

			StringBuilder sb = new StringBuilder();
			String result;  
			while((result = bufferedReader.readLine())!= null){
				sb.append(result);  
			}
			this.disconnect();
			result = sb.toString();

			// Success needs a reply equal to "0", ignoring case, with no error marker: "0" gives
			// true, while an empty reply or one containing ReturnError: gives false.
			uploadResult = !(result.contains(ERR_MESSAGE) || result.contains(EXCEPTION_MESSAGE) || result.contains(INPUT_MESSAGE)) && result.equalsIgnoreCase("0") ? true : false;

		} catch (IOException e) {
			logger.error(e.getMessage());
			return false;
		}

		return uploadResult;
	}
	/**
	 * Crea un elemento di tipo FsElement dai dati restituiti da una macchina fanuc senza CNC_MEM
	 * 
	 * @param list
	 * @return
	 */
	private FsElement parseFanucFilesForOldFanuc(String[] list) {
		// Expected fields are program number, size, comment, year, month, day, hour and minute;
		// seconds stay 0. First fields "1234" and "512" give an FsFile named O1234 of size 512. A
		// missing or unparsable field is logged, and it and later fields keep their defaults, so
		// this never returns null.
		Integer year = 0;
		Integer month = 0;
		Integer day = 0;
		Integer hour = 0;
		Integer minute = 0;
		Integer second = 0;
		Integer size = 0;
		String name = "";
		String comment = "";

		try {

			name = "O" + list[0];
			size = Integer.parseInt(list[1]);
			comment = list[2];
			year = Integer.parseInt(list[3]);
			month = Integer.parseInt(list[4]);
			day = Integer.parseInt(list[5]);
			hour = Integer.parseInt(list[6]);
			minute = Integer.parseInt(list[7]);
			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		// The calendar starts at the current time and only the listed fields are overwritten, so
		// milliseconds come from the clock; Calendar months are zero-based, hence month - 1.
		Calendar calendar = GregorianCalendar.getInstance(); 
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.HOUR_OF_DAY, hour);

		Date dt = calendar.getTime();

		return new FsFile(name, name, size, false, comment, dt,null);
	}
	
	/**
	 * Crea un elemento di tipo FsElement in base al tipo di elemento restituito dalla macchina
	 * 
	 * @param list
	 * @return la cartella o il file, null se il tipo non è riconosciuto
	 */
	private FsElement parseFanucElement(String[] list) {
		// Expected fields are type, year, month, day, hour, minute, second, size, full path and
		// comment. Type 0 builds an FsFolder and 1 an FsFile; any other or unparsable type gives
		// null, which listDirectory drops.
		Integer fileType = null;
		Integer year = 0;
		Integer month = 0;
		Integer day = 0;
		Integer hour = 0;
		Integer minute = 0;
		Integer second = 0;
		Integer size = 0;
		String name = "";
		String comment = "";
		String path = "";

		try {

			fileType = Integer.parseInt(list[0]);
			year = Integer.parseInt(list[1]);
			month = Integer.parseInt(list[2]);
			day = Integer.parseInt(list[3]);
			hour = Integer.parseInt(list[4]);
			minute = Integer.parseInt(list[5]);
			second = Integer.parseInt(list[6]);
			size = Integer.parseInt(list[7]);
			path = list[8];
			comment = list[9];
			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}


		if (fileType != null && fileType == 0) {//si tratta di una directory
			// Folder paths end with "/", which is cut before taking the last segment:
			// "//CNC_MEM/USER/JOBS/" becomes "//CNC_MEM/USER/JOBS", then "JOBS". Folders carry no
			// date.
			String tmp = path.substring(0, path.length() - 1);
			name = tmp.substring(tmp.lastIndexOf("/")+1);
			return new FsFolder(name, path, size, true, comment, null,null);
		}else if(fileType != null && fileType == 1) {//si tratta di un file

			Calendar calendar = GregorianCalendar.getInstance(); 
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.SECOND, second);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.HOUR_OF_DAY, hour);

			Date dt = calendar.getTime();
			// The file name is the text after the last slash, such as O1000 from
			// "//CNC_MEM/USER/O1000".
			name = path.substring(path.lastIndexOf("/") + 1);

			return new FsFile(name, path, size, false, comment, dt,null);
		}else {
			return null;
		}	
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		boolean result = false;
		try {

			// Empty arguments return false without contacting the server. Each part gets a
			// trailing slash when missing, so "//CNC_MEM/USER" and "JOBS" give
			// "//CNC_MEM/USER/JOBS/"; success requires a reply of true, ignoring case.
			if (StringUtils.isEmpty(parentDir) || StringUtils.isEmpty(newDir))
				return result;

			StringBuilder fullPath = new StringBuilder();
			fullPath.append(parentDir);

			if (!parentDir.endsWith("/")) {
				fullPath.append("/");
			}

			fullPath.append(newDir);

			if (!newDir.endsWith("/")) {
				fullPath.append("/");
			}

			this.connect();
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));

			bufferedWriter.flush();
			bufferedWriter.write(FanucRequests.createNewFileFolderRequest(fullPath.toString()));
			bufferedWriter.flush();

			String readLine;
			StringBuilder sb = new StringBuilder();
			while ((readLine = bufferedReader.readLine()) != null) {
				sb.append(readLine);
			}

			this.disconnect();
			
			result = sb.toString().equalsIgnoreCase(Boolean.TRUE.toString());
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return result;
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		boolean result = false;
		try {

			// Only paths ending in "/" are accepted, keeping folders apart from deleteFile, which
			// rejects them.
			if (StringUtils.isEmpty(path) || !path.endsWith("/"))
				return result;

			this.connect();
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));

			bufferedWriter.flush();
			bufferedWriter.write(FanucRequests.deleteNewFileFolderRequest(path));
			bufferedWriter.flush();

			String readLine;
			StringBuilder sb = new StringBuilder();
			while ((readLine = bufferedReader.readLine()) != null) {
				sb.append(readLine);
			}

			this.disconnect();
			result = sb.toString().equalsIgnoreCase(Boolean.TRUE.toString());

		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return result;
	}

	@Override
	public boolean deleteFile(String filePath) {
		boolean result = false;
		try {

			if (StringUtils.isEmpty(filePath) || filePath.endsWith("/"))
				return result;

			this.connect();
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));

			bufferedWriter.flush();
			
			// Older paths are reduced to a program name for the older delete request; CNC_MEM
			// paths reuse the folder delete request with the file path.
			if(!filePath.contains("//CNC_MEM/")) {
				String oName = FanucRequests.getOName(filePath);
				bufferedWriter.write(FanucRequests.deleteOldFileRequest(oName));
			}else {
				bufferedWriter.write(FanucRequests.deleteNewFileFolderRequest(filePath));
			}		
			
			bufferedWriter.flush();

			String readLine;
			StringBuilder sb = new StringBuilder();
			while ((readLine = bufferedReader.readLine()) != null) {
				sb.append(readLine);
			}

			this.disconnect();
			result = sb.toString().equalsIgnoreCase(Boolean.TRUE.toString());

		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return result;
	}

	@Override
	public boolean uploadFileToCN(String sourceFilePath, String destFilePath) {
		// Delegates to the File overload, so the same path rules and success test apply.
		File file = new File(sourceFilePath);
		return this.uploadFileToCN(file, destFilePath);
	}
}
