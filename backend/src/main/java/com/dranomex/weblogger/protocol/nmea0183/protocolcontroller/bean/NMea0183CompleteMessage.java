/*
 * Holds one NMEA 0183 message as raw sentence fragments plus its index and fragment count. The
 * single-string constructor builds a complete one-fragment message. The three-argument constructor
 * leaves fragments unset, and getFragments creates an empty list on first use so callers can add
 * to it. The type checks scan every fragment for a substring, while the sentence getters split
 * only the first fragment and return its first field.
 */
package com.dranomex.weblogger.protocol.nmea0183.protocolcontroller.bean;

import java.util.ArrayList;
import java.util.List;

public class NMea0183CompleteMessage {

	private String index;
	private int totalFragmentNumber;
	private int fragmentNum;
	private List<String> fragments;

	private static String VDO_SENTENCE = "VDO";
	private static String VDM_SENTENCE = "VDM";

	private static String ERX_SENTENCE = "ERX";

	public NMea0183CompleteMessage() {
	}

	/**
	 * Fragments stay null here; callers fill them through getFragments(), which creates the list
	 * lazily.
	 */
	public NMea0183CompleteMessage(final String idx, final int maxFragments, final int fragmentNum) {
		index = idx;
		this.fragmentNum = fragmentNum;
		totalFragmentNumber = maxFragments;
	}

	public NMea0183CompleteMessage(final String singleFragmentMessage) {
		fragmentNum = 1;
		totalFragmentNumber = 1;
		fragments = new ArrayList<String>();
		fragments.add(singleFragmentMessage);
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(final String index) {
		this.index = index;
	}

	public int getTotalFragmentNumber() {
		return totalFragmentNumber;
	}

	public void setTotalFragmentNumber(final int totalFragmentNumber) {
		this.totalFragmentNumber = totalFragmentNumber;
	}

	public int getFragmentNum() {
		return fragmentNum;
	}

	public void setFragmentNum(final int fragmentNum) {
		this.fragmentNum = fragmentNum;
	}

	public List<String> getFragments() {
		if (fragments == null) {
			fragments = new ArrayList<String>();
		}
		return fragments;
	}

	public void setFragments(final List<String> fragments) {
		this.fragments = fragments;
	}

	/**
	 * Decided by the declared total only, not by how many fragments the list actually holds.
	 */
	public boolean isSingleFragmentMessage() {
		return totalFragmentNumber == 1;
	}

	public boolean isAISSentence() {
		if ((getFragments() == null) || getFragments().isEmpty()) {
			return false;
		}
		for (final String frag : getFragments()) {
			// A plain substring match anywhere in the fragment, so a field value containing these
			// letters also counts.
			if (frag.contains(VDM_SENTENCE) || frag.contains(VDO_SENTENCE)) {
				return true;
			}
		}
		return false;
	}

	public boolean isERXSentence() {
		if ((getFragments() == null) || getFragments().isEmpty()) {
			return false;
		}
		for (final String frag : getFragments()) {
			if (frag.contains(ERX_SENTENCE)) {
				return true;
			}
		}
		return false;
	}

	public String getNmeaSentence() {
		if ((getFragments() == null) || getFragments().isEmpty()) {
			return null;
		}
		final String fullSentence = getFragments().get(0);
		final List<String> sentenceAsList = parseListFromSentence(fullSentence);
		return ((sentenceAsList == null) || sentenceAsList.isEmpty()) ? null : sentenceAsList.get(0);

	}

	public String getNmeaListSentence() {
		if ((getFragments() == null) || getFragments().isEmpty()) {
			return null;
		}
		final String fullSentence = getFragments().get(0);
		final List<String> sentenceAsList = parseListFromSentence(fullSentence);
		return ((sentenceAsList == null) || sentenceAsList.isEmpty()) ? null : sentenceAsList.get(0);

	}

	/**
	 * Splits at each comma, then splits the last piece once at the first star; e.g. "AB,12*3C"
	 * gives ["AB", "12", "3C"], and input with no comma or star, even "", gives a one-element list
	 * of itself, so the result is never empty.
	 */
	private List<String> parseListFromSentence(final String sentence) {
		String msg = sentence;
		List<String> toReturn = new ArrayList<String>();
		int idx = msg.indexOf(",");
		while (!msg.isEmpty() && (idx != -1)) {
			toReturn.add(msg.substring(0, idx));
			msg = msg.substring(idx + 1);
			idx = msg.indexOf(",");
		}
		idx = msg.indexOf("*");
		if (idx != -1) {
			toReturn.add(msg.substring(0, idx));
			msg = msg.substring(idx + 1);
		}
		toReturn.add(msg);
		return toReturn;
	}

}
