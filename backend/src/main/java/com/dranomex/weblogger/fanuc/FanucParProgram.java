/*
 * Holds the description of one part program file: where it sits on the CNC and in the local ISS
 * folder, its size, its modification time, two presence flags and, optionally, its text. The list
 * constructor fills it from one tokenized listing line, and callers set the other fields through
 * setters.
 */
package com.dranomex.weblogger.fanuc;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class FanucParProgram {

	private String fileName;
	private String oName;
	private String filePathOnISS;
	private int size;
	private Date modifiedDate;
	private boolean onBoardOntoCNC;
	private boolean onISS;
	private String filePathOnCNC;
	private String content;
	
	
	public FanucParProgram() {
		
		
	}
	
	public FanucParProgram(ArrayList<String> resultList) {
		// A null or empty list leaves every field at its default, so fileName and modifiedDate
		// stay null.
		if (resultList == null || resultList.isEmpty()){
			return;
		}
		onBoardOntoCNC = false;
		onISS = false;
		// Splits at the last slash and keeps the slash on the path: //CNC_MEM/USER/PATH1/O1234
		// gives path //CNC_MEM/USER/PATH1/ and name O1234. With no slash the path is empty and the
		// whole token is the name.
		int nameIdx = resultList.get(0).lastIndexOf("/");
		filePathOnCNC = resultList.get(0).substring(0, nameIdx+1);
		fileName = resultList.get(0).substring(nameIdx+1);
		// The list must hold at least eight entries, and tokens 1 to 7 must be decimal integers,
		// or get or parseInt throws.
		size = Integer.parseInt(resultList.get(1));
		int year = Integer.parseInt(resultList.get(2));
		int month = Integer.parseInt(resultList.get(3));
		int day = Integer.parseInt(resultList.get(4));
		int hour = Integer.parseInt(resultList.get(5));
		int minute = Integer.parseInt(resultList.get(6));
		int sec = Integer.parseInt(resultList.get(7));
		
		// GregorianCalendar months start at 0, hence month - 1; the time is built in the default
		// time zone.
		this.modifiedDate = new GregorianCalendar(year, month - 1, day, hour, minute, sec).getTime();
	}
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getoName() {
		return oName;
	}
	public void setoName(String oName) {
		this.oName = oName;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public boolean isOnBoardOntoCNC() {
		return onBoardOntoCNC;
	}
	public void setOnBoardOntoCNC(boolean onBoardOntoCNC) {
		this.onBoardOntoCNC = onBoardOntoCNC;
	}
	public String getFilePathOnCNC() {
		return filePathOnCNC;
	}
	public void setFilePathOnCNC(String filePathOnCNC) {
		this.filePathOnCNC = filePathOnCNC;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
	public String getFilePathOnISS() {
		return filePathOnISS;
	}

	public void setFilePathOnISS(String filePathOnISS) {
		this.filePathOnISS = filePathOnISS;
	}
	
	public boolean isOnISS() {
		return onISS;
	}


	public void setOnISS(boolean onISS) {
		this.onISS = onISS;
	}


	
}
