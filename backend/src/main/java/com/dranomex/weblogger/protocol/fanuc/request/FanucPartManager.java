/*
 * Manages part programs on a CNC controller by sending the text commands built in FanucRequests
 * over one TCP socket and reading the reply until the peer closes the stream. Each public
 * operation follows the same order: connect() opens or reuses the shared socket, one request is
 * written and flushed, every reply line is collected, and disconnect() closes the socket and
 * clears the field. Paths containing "//CNC_MEM/" select the folder-based commands, and other
 * paths use the older commands that address a program by its number. Replies are either parsed
 * into FsFile/FsFolder entries or checked against error markers, "0" or "true".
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
import java.net.InetSocketAddress;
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

public class FanucPartManager implements IPartProgramManager {

	private final Logger logger = LoggerFactory.getLogger(FanucPartManager.class);
	/**
	 * Shared by every operation; connect() creates or replaces it, and disconnect() sets it back
	 * to null after each request so the next call starts a new connection.
	 */
	private Socket socket = null;	
	private String ip = null;
	private int port = -1;
	/**
	 * Milliseconds; set as the read timeout on each new socket and used as the limit for the
	 * reachability probe in connect().
	 */
	private int timeout = 2000;
	
	/**
	 * Searched for anywhere in a reply; finding any of the three makes downloadFileFromCN return
	 * null and uploadFileToCN return false.
	 */
	private static final String ERR_MESSAGE = "ReturnError:";
	private static final String INPUT_MESSAGE = "InputError";
	private static final String EXCEPTION_MESSAGE = "EXCEPTION";
	
	public FanucPartManager(String ip, int port, int requestTimeout) {
		this.ip = ip;
		this.port = port;
	}
	
	@Override
	public void connect() throws UnknownHostException, IOException{
		if (socket == null){
			socket = new Socket();
			socket.setSoTimeout(this.timeout);
			socket.connect(new InetSocketAddress(ip, port));
			return;
		} else{
			if(socket.isClosed() || !socket.isConnected()){
				socket = new Socket(ip, port);
				socket.setSoTimeout(this.timeout);
			}
			else{
				// Probes the remote host itself, waiting up to the timeout, instead of trusting
				// the socket state.
				if(! socket.getInetAddress().isReachable(timeout)){
					try{
						socket.close();
					}catch(Exception ex){
					}
					socket = new Socket(ip, port);
					socket.setSoTimeout(this.timeout);
				}
			}
		
		}
	}
	
	public boolean isConnected() {
		// Socket.isConnected() stays true after a close, so this reports whether the current
		// socket ever connected, not whether it is still open.
		return (socket != null && socket.isConnected()) ? true : false;
	}
	
	@Override
	public void disconnect() throws IOException{
		// Closing and clearing the field forces connect() to build a fresh socket, and any failure
		// while closing still drops the socket.
		try{
			if(socket.isConnected()){
				socket.getOutputStream().close();
				socket.getInputStream().close();
				socket.close();
				socket = null;
			}
		}catch(Exception e){
			// nel dubbio butto via il socket staccato
			socket = null;
		}
	}
	
	/**
	 * Sends a raw request and returns every reply line joined with no separator, so a two-line
	 * reply "A" and "B" becomes "AB". Exceptions from connecting, writing or reading reach the
	 * caller.
	 */
	public String sendCallToFanuc(String ip, int port, String writeTo) throws Exception {		
		try {
			connect();
			StringBuilder sb;
			BufferedWriter bufferedWriter;
			BufferedReader bufferedReader;
			
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
			
			bufferedWriter.flush();
			
			bufferedWriter.write(writeTo);
			bufferedWriter.flush();
			
			sb = new StringBuilder();
			String line;
			// readLine returns null only at end of stream, so the controller must close its side
			// after replying; otherwise the read waits until the socket timeout throws.
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			
			disconnect();
			return sb.toString();
		} catch (Exception e) {
			throw e;
		}
	}
	@Override
	public List<FsElement> listDirectory(String folder) {
		List<FsElement> elements = new ArrayList<FsElement>();
		try {
			
			connect();
			
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));		
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
			
			if(!folder.contains("//CNC_MEM/")){
				// old folder list
				bufferedWriter.write(FanucRequests.listFilesRequest());
			}
			else{
				// new explorer
				bufferedWriter.write(FanucRequests.listFolderRequest(folder));
			}
			bufferedWriter.flush();
			
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {				
				// Lines for which split yields null are skipped.
				String[] list = StringUtils.split(line, ',');
				if(list != null){
					if(!folder.contains("//CNC_MEM/")){
						// old folder list
						FsElement elem = parseFanucFilesForOldFanuc(list);
						if(elem != null)
							elements.add(elem);
					}
					else{
						// new explorer
						FsElement elem = parseFanucElement(list);
						if(elem != null)
							elements.add(elem);
					}
				}
			}
			
			disconnect();
			
			return elements;			
		} catch (IOException e) {
			logger.error(e.getMessage());
			return null;
		}
	}
	
	@Override
	public File downloadFileFromCN(String path) {
		String program;
		try {
			
			connect();
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));		
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
			
			bufferedWriter.flush();
			
			if(!path.contains("//CNC_MEM/")){
				// old download
				String oName = FanucRequests.getOName(path);
				bufferedWriter.write(FanucRequests.uploadFileRequest(oName));
			}
			else{
				bufferedWriter.write(FanucRequests.uploadNewFileRequest(path));
			}
			
			bufferedWriter.flush();
			
			StringBuilder sb = new  StringBuilder();
			while ((program = bufferedReader.readLine()) != null) {
				// Reply lines are rejoined with "\n" so the saved program keeps one statement per
				// line.
				sb.append(program + "\n");
			}
			disconnect();
			
			program = sb.toString();
			if(!StringUtils.isEmpty(program) && !program.contains(ERR_MESSAGE) && !program.contains(EXCEPTION_MESSAGE) && !program.contains(INPUT_MESSAGE)){
					File file = new File( FanucRequests.parseNameWithoutPath(path));
					FileUtils.writeStringToFile(file, program);
					return file;
			}
			else
				return null;
		} catch (IOException e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	@Override
	public boolean uploadFileToCN(File toWrite, String path) {
		
		try {
			
			connect();
			BufferedReader reader = new BufferedReader(new FileReader(toWrite));
			
			String line = null;
			StringBuilder stringBuilder = new StringBuilder();
			String ls = System.getProperty("line.separator");
			
			try {
			    while((line = reader.readLine()) != null) {
			        stringBuilder.append(line);
			        stringBuilder.append(ls);
			    }			    
			} finally {
			    reader.close();
			}
			
			String program = stringBuilder.toString();
			
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));		
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
			
			bufferedWriter.flush();
			
			if(!path.contains("//CNC_MEM/")){
				// old download
				bufferedWriter.write(FanucRequests.downloadFileRequest(program));
			}
			else{
				// new download
				bufferedWriter.write(FanucRequests.downloadNewFileRequest(path, program));
			}
			
			bufferedWriter.flush();
			
			StringBuilder sb = new  StringBuilder();
			String result;
			while ((result = bufferedReader.readLine()) != null) {
				sb.append(result);
			}
			
			disconnect();
			
			result = sb.toString();
			// The marker checks and the "0" comparison are combined, so any reply other than "0"
			// is a failure.
			if(result.contains(ERR_MESSAGE) || result.contains(EXCEPTION_MESSAGE) || result.contains(INPUT_MESSAGE) || !result.equalsIgnoreCase("0"))
				return false;
			else
				return true;
	
		} catch (IOException e) {
			logger.error(e.getMessage());
			return false;
		}
	}
	
	@Override
	public boolean uploadFileToCN(String sourceFilePath, String destFilePath) {
		File file = new File(sourceFilePath);
		return uploadFileToCN(file, destFilePath);
	}
	
	// --------- PRIVATE METHODS --------- //

	private FsElement parseFanucFilesForOldFanuc(String[] list){
		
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
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(GregorianCalendar.DAY_OF_MONTH, day);
		// Calendar months are zero-based, so month 3 from the reply becomes 2. A month left at 0
		// gives -1, which the lenient calendar rolls back to December of the year before.
		calendar.set(GregorianCalendar.MONTH, month - 1);
		calendar.set(GregorianCalendar.YEAR, year);
		calendar.set(GregorianCalendar.SECOND, second);
		calendar.set(GregorianCalendar.MINUTE, minute);
		calendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
		Date dt = calendar.getTime();
		return new FsFile(name, name, size, false, comment, dt, null);
	}
	
	/**
	 * Parses a new-format line "type,year,month,day,hour,minute,second,size,path,comment". Type 0
	 * gives a folder with no date, type 1 gives a file with the parsed timestamp, and any other or
	 * unparsable type returns null, so the line is skipped.
	 */
	private FsElement parseFanucElement(String[] list){
		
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
		
		if(fileType !=null && fileType == 0){
			// Folder paths end in "/", so the last character is dropped before taking the segment
			// after the final slash: "//CNC_MEM/USER/LIB/" gives "LIB".
			String tmp = path.substring(0, path.length() - 1);
			name = tmp.substring(tmp.lastIndexOf("/") + 1);		
			return new FsFolder(name, path, size, true, comment, null, null);
		}
		else if(fileType !=null && fileType == 1){
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.set(GregorianCalendar.DAY_OF_MONTH, day);
			calendar.set(GregorianCalendar.MONTH, month - 1);
			calendar.set(GregorianCalendar.YEAR, year);
			calendar.set(GregorianCalendar.SECOND, second);
			calendar.set(GregorianCalendar.MINUTE, minute);
			calendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
			Date dt = calendar.getTime();
			name = path.substring(path.lastIndexOf("/") + 1);
			return new FsFile(name, path, size, false, comment, dt, null);
		}
		
		return null;
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		boolean result = false;
		
		try {
			if(!StringUtils.isEmpty(parentDir) && !StringUtils.isEmpty(newDir)){
				
				StringBuilder fullpath = new StringBuilder();
				fullpath.append(parentDir);
				if(!parentDir.endsWith("/"))
					fullpath.append("/");
				fullpath.append(newDir);
				if(!newDir.endsWith("/"))
					fullpath.append("/");
				
				connect();
				BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));		
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
	
				bufferedWriter.flush();
				bufferedWriter.write(FanucRequests.createNewFileFolderRequest(fullpath.toString()));
				bufferedWriter.flush();
				
				StringBuilder sb = new  StringBuilder();
				String readLine = null;
				while ((readLine = bufferedReader.readLine()) != null) {
					sb.append(readLine);
				}
				disconnect();
				
				result = sb.toString().equalsIgnoreCase(Boolean.TRUE.toString()); 				
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		return result;
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		boolean result = false;
		
		try {
			// Only folder paths, which end in "/", are accepted; any other path returns false
			// without a request.
			if(!StringUtils.isEmpty(path) && path.endsWith("/")){				
				connect();
				
				BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));		
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
	
				bufferedWriter.flush();
				bufferedWriter.write(FanucRequests.deleteNewFileFolderRequest(path));
				bufferedWriter.flush();
				
				StringBuilder sb = new  StringBuilder();
				String readLine = null;
				while ((readLine = bufferedReader.readLine()) != null) {
					sb.append(readLine);
				}
				disconnect();
				
				result = sb.toString().equalsIgnoreCase(Boolean.TRUE.toString());
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}		
		return result;
	}

	@Override
	public boolean deleteFile(String filePath) {
		boolean result = false;
		
		try {
			if(!StringUtils.isEmpty(filePath) && !filePath.endsWith("/")){
				connect();
			
				BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));		
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
	
				bufferedWriter.flush();
				
				if(!filePath.contains("//CNC_MEM/")){
					// old delete
					String oName = FanucRequests.getOName(filePath);
					bufferedWriter.write(FanucRequests.deleteOldFileRequest(oName));
				}
				else{
					bufferedWriter.write(FanucRequests.deleteNewFileFolderRequest(filePath));
				}
				
				bufferedWriter.flush();
				
				StringBuilder sb = new  StringBuilder();
				String readLine = null;
				while ((readLine = bufferedReader.readLine()) != null) {
					sb.append(readLine);
				}
				disconnect();
				
				result = sb.toString().equalsIgnoreCase(Boolean.TRUE.toString());				
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		return result;
	}
}
