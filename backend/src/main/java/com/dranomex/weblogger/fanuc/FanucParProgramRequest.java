/*
 * Drives an external command-line executable that talks to a CNC controller, starting one process
 * per request. Each public operation builds an argument array of the executable, the trimmed ip,
 * the port, a numeric operation code and its path arguments. It runs the process and reads either
 * the exit code or the output. The operations are static synchronized, so only one of them runs at
 * a time across the whole class. Each returns a sentinel (-1, null or false) without starting a
 * process when ip is empty or port is null.
 */
package com.dranomex.weblogger.fanuc;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Classe per ottenere i file di part program da macchine con controllore
 * Fanuc
 */

public class FanucParProgramRequest {

	Process process;

	/**
	 * Metodo che esegue un comando.
	 * 
	 * @param program
	 *            Eseguibile da avviare.
	 * @return Output dell'altro programma (stderr e stdout)
	 */
	public static String getOutputFromProgram(String program) throws IOException {
		// Runtime.exec splits the single command string on whitespace, so a path containing spaces
		// is split as well.
		return readOutput(Runtime.getRuntime().exec(program));
	}

	/**
	 * Returns once both streams reach end of file; it neither waits for the process nor looks at
	 * its exit code.
	 */
	private static String readOutput(Process p) {
		// Reads stderr and stdout concurrently so that neither pipe fills and stalls the child.
		// The result is the stderr text followed by the stdout text, because joining an ordered
		// stream keeps encounter order even in parallel.
		return Stream.of(p.getErrorStream(), p.getInputStream()).parallel()
            .map((isForOutput) -> {
                StringBuilder output = new StringBuilder();

                try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(isForOutput)))
                {
                    String line;
                    while ((line = br.readLine()) != null) {
                        output.append(line);
                        // Every line gets a trailing newline, so line endings become \n and a
                        // final unterminated line still ends with one.
                        output.append('\n');
                    }
                    
                } catch (IOException e) {
                    // An IOException on either stream surfaces as an unchecked exception out of
                    // the stream pipeline.
                    throw new RuntimeException(e);
                }

                return output;
            }).collect(Collectors.joining());
	}

	public static synchronized int sendParProgramToCNC(String ip, Integer port, String pathFileToUpload, String destinationPath) throws IOException, InterruptedException {
		if(StringUtils.isEmpty(ip) || port == null){
			return -1;
		}
		String cProgramName = "C:\\FocasWrapper\\CNCProgramManager.exe";
		// operation 1 -> upload
		// full path of the file to load
		// full path where save the received file on CNC
		String[] command = { cProgramName, StringUtils.stripToEmpty(ip), port.toString(), "1", pathFileToUpload, destinationPath };
		Process process = Runtime.getRuntime().exec(command);
		process.waitFor();
		// The exit code is read after waitFor, so exitValue is never asked of a running process.
		return process.exitValue();
	}
	
	public static synchronized File getParProgramFromCNC(String ip, Integer port, String filePath, String destinationPath ) throws IOException, InterruptedException {
		if(StringUtils.isEmpty(ip) || port == null){
			return null;
		}
		String cProgramName = "C:\\FocasWrapper\\CNCProgramManager.exe";
		// operation 3 -> download
		// add the path of the requested file
		String[] command = { cProgramName, StringUtils.stripToEmpty(ip), port.toString(), "3", filePath };
		 
		// Both output streams are captured, so anything the program writes to stderr ends up in
		// the saved file ahead of the program text.
		String program = readOutput(Runtime.getRuntime().exec(command));
		
		if(!StringUtils.isEmpty(program)){
			
			// The name is whatever lies between the first < and the first > of the output; text
			// containing <O1234> gives O1234. A null or empty name returns null and writes
			// nothing.
			String fileName = parseNameFromParProgram(program);
			
				if(StringUtils.isEmpty(fileName)){
					
					return null;
				
				}else{
				
					// destinationPath is concatenated without a separator, so it must already end
					// with one, e.g. C:\tmp\ plus O1234.
					File file = new File(destinationPath + fileName);
					FileUtils.writeStringToFile(file, program);
					
					return file;
				
				}
			
		}else{
			
			return null;
		
		}
	}
	private static String parseNameFromParProgram(String program) {
		int start = program.indexOf("<");
		int stop = program.indexOf(">");
		if (start != -1 && stop != -1){
			return program.substring(start + 1, stop);
		}else{
			return null;
		}
	}

	public static synchronized List<FanucParProgram> getCNCFileList(String ip, Integer port) throws IOException, InterruptedException {
		List<FanucParProgram> parProgramsList = null;
		if(StringUtils.isEmpty(ip) || port == null){
			return null;
		}
		String cProgramName = "C:\\FocasWrapper\\CNCProgramManager.exe";
		// operation 2 -> file list
		String[] command = { cProgramName, StringUtils.stripToEmpty(ip), port.toString(), "2" };
		Process process = Runtime.getRuntime().exec(command);
		InputStream input = process.getInputStream();
		// All of stdout is read before waitFor, so a long listing cannot block the child on a full
		// pipe.
		String listing = IOUtils.toString(input);
		process.waitFor();
		BufferedReader reader = new BufferedReader(new StringReader(listing));
		// A non-zero exit returns null, and a zero exit with no output lines also leaves the list
		// null.
		if(process.exitValue()==0){
			String output = "";
			while ((output = reader.readLine()) != null) {
				ArrayList<String> resultList = new ArrayList<String>();
				// Splits the line on commas into tokens. Because the test is idx > 0, a comma at
				// index 0 does not split, and the rest of the line becomes one token.
				while (!StringUtils.isEmpty(output)) {
					String temp = null;
					int idx = output.indexOf(",");
					if (idx > 0) {
						temp = output.substring(0, idx);
						output = output.substring(idx + 1);
					} else {
						temp = output;
						output = null;
					}
					resultList.add(temp);
				}
				// An empty line yields an empty token list and therefore an object with only
				// default fields.
				FanucParProgram parProgram = new FanucParProgram(resultList);
				if (parProgramsList == null) {
					parProgramsList = new ArrayList<FanucParProgram>();
				}
				if (parProgram != null) {
					parProgram.setOnBoardOntoCNC(true);
				}
				parProgramsList.add(parProgram);
			}
		}else{
			return parProgramsList;
		}
		return parProgramsList;
	}

	public static synchronized List<String> getCNCFoldersList(String ip, Integer port) throws IOException, InterruptedException {
		List<String> resultList = null;
		
		if(StringUtils.isEmpty(ip) || port == null){
			return null;
		}
		String cProgramName = "C:\\FocasWrapper\\CNCProgramManager.exe";
		// operation 6 -> getFolderList
		String[] command = { cProgramName, StringUtils.stripToEmpty(ip), port.toString(), "6" };
		Process process = Runtime.getRuntime().exec(command);
		InputStream input = process.getInputStream();
		String listing = IOUtils.toString(input);
		process.waitFor();
		BufferedReader reader = new BufferedReader(new StringReader(listing));
		
		// Each stdout line becomes one folder entry; a zero exit with no output gives an empty
		// list and a non-zero exit gives null.
		if(process.exitValue()==0){
			String output = "";
			resultList = new ArrayList<String>();
			
			while ((output = reader.readLine()) != null) {
				resultList.add(output);
			}
		}else{
			return resultList;
		}
		
		return resultList;
	}
	
	public static synchronized boolean createDirFile(String ip, Integer port, String dirFilePath) throws IOException, InterruptedException {
		if(StringUtils.isEmpty(ip) || port == null){
			return false;
		}
		String cProgramName = "C:\\FocasWrapper\\CNCProgramManager.exe";
		// operation 4 -> create dir file
		// full path of the dir file to create
		String[] command = { cProgramName, StringUtils.stripToEmpty(ip), port.toString(), "4", dirFilePath };
		Process process = Runtime.getRuntime().exec(command);
		process.waitFor(); 
		// Only a zero exit code counts as success.
		if(process.exitValue()==0){
			return true;
		}else{
			return false;
		}

	}

	public static synchronized boolean removeDirFile(String ip, Integer port, String dirFilePath) throws IOException, InterruptedException {
		if(StringUtils.isEmpty(ip) || port == null){
			return false;
		}
		String cProgramName = "C:\\FocasWrapper\\CNCProgramManager.exe";
		// operation 5 -> remove dir file
		// full path of the dir file to remove
		String[] command = { cProgramName, StringUtils.stripToEmpty(ip), port.toString(), "5", dirFilePath };
		Process process = Runtime.getRuntime().exec(command);
		process.waitFor();
		// Only a zero exit code counts as success.
		if(process.exitValue()==0){
			return true;
		}else{
			return false;
		}
	}
	
	

}
