/*
 * Holds the fragments of one NMEA message. A message is built either from one line, which makes a
 * one-fragment message, or as an empty holder with an index, a total fragment count and a fragment
 * number, so that fragments can be added later. The first comma-separated field of the first
 * fragment gives the message's sentence identifier.
 */
package com.dranomex.weblogger.protocol.nmea.protocolcontroller.bean;

import java.util.ArrayList;
import java.util.List;

public class NMeaCompleteMessage {
	
	private String index;
	
	private int totalFragmentNumber;
	
	private int fragmentNum;
	
	private List<String> fragments;
	
	public NMeaCompleteMessage(){}
	
	public NMeaCompleteMessage(String idx, int maxFragments, int fragmentNum){
		this.index = idx;
		this.fragmentNum = fragmentNum;
		this.totalFragmentNumber = maxFragments;
	}
	
	public NMeaCompleteMessage(String singleFragmentMessage){
		this.fragmentNum = 1;
		this.totalFragmentNumber = 1;
		this.fragments = new ArrayList<String>();
		this.fragments.add(singleFragmentMessage);
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public int getTotalFragmentNumber() {
		return totalFragmentNumber;
	}

	public void setTotalFragmentNumber(int totalFragmentNumber) {
		this.totalFragmentNumber = totalFragmentNumber;
	}

	public int getFragmentNum() {
		return fragmentNum;
	}

	public void setFragmentNum(int fragmentNum) {
		this.fragmentNum = fragmentNum;
	}

	/**
	 * The list is created on first access, so the three-argument constructor can leave it null and
	 * callers can still add fragments straight into the returned list.
	 */
	public List<String> getFragments() {
		if(this.fragments == null){
			this.fragments = new ArrayList<>();
		}
		return fragments;
	}

	public void setFragments(List<String> fragments) {
		this.fragments = fragments;
	}
	
	/**
	 * Decided by the declared total, not by how many fragments are held, so a holder declared with
	 * a total of 1 counts as single even while its list is still empty.
	 */
	public boolean isSingleFragmentMessage(){
		return this.totalFragmentNumber == 1;
	}
	
	public String getNmeaSentence(){
		if(getFragments() != null && !getFragments().isEmpty()){
			String fullSentence = getFragments().get(0);
			List<String> sentenceAsList = parseListFromSentence(fullSentence);
			return sentenceAsList != null && !sentenceAsList.isEmpty()? sentenceAsList.get(0) : null;
		}
		return null;
	}
	
	/**
	 * Splits on commas, then splits the last field at '*' into data and checksum, e.g.
	 * "$GPGLL,a*1F" gives ["$GPGLL", "a", "1F"]. Without a '*' the last field is added whole.
	 */
	private List<String> parseListFromSentence(String sentence){
		List<String> toReturn = new ArrayList<>();
		int comaIdx = sentence.indexOf(",");
		while(!sentence.isEmpty() && comaIdx != -1){
			toReturn.add(sentence.substring(0, comaIdx));
			sentence = sentence.substring(comaIdx+1);
			comaIdx = sentence.indexOf(",");
		}
		int starIdx = sentence.indexOf("*");
		if(starIdx != -1){
			toReturn.add(sentence.substring(0, starIdx));
			sentence = sentence.substring(starIdx+1);
		}
		toReturn.add(sentence);
		return toReturn;
	}
}
