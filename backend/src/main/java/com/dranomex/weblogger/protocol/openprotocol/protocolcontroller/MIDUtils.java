/*
 * Holds the MID codes the controller sends and expects, and builds header-only request messages.
 * It also reads replies to decide whether a start or subscribe command succeeded.
 * isCommunicationStarted and isCommandAccepted both fall back on isCommError and parseCommError,
 * which pulls a two-digit error code out of an error reply's payload.
 */
package com.dranomex.weblogger.protocol.openprotocol.protocolcontroller;

import com.dranomex.weblogger.protocol.openprotocol.protocolcontroller.beans.MID;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MIDUtils {
	private final static Logger logger = LoggerFactory.getLogger(MIDUtils.class);
	/**
	 * This is the length given to every request built here, so those requests carry no payload.
	 */
	private final static short DEFAULT_ONLY_HEADER_MESSAGE_LENGTH = 20;

	public final static String APPLICATION_COMM_START = "0001";
	public final static String APPLICATION_COMM_STARTED_ACK = "0002";
	public final static String APPLICATION_COMM_STOPPED = "0003";
	public final static String APPLICATION_COMM_ERROR = "0004";
	public final static String APPLICATION_COMM_ACCEPTED = "0005";

	public final static String JOB_INFO_SUBSCRIBE = "0034";
	public final static String JOB_INFO = "0035";
	public final static String JOB_INFO_ACK = "0036";
	public final static String JOB_INFO_UNSUBSCRIBE = "0037";

	public final static String VEHICLE_ID_NUMBER_SUBSCRIBE = "0051";
	public final static String VEHICLE_ID_NUMBER = "0052";
	public final static String VEHICLE_ID_NUMBER_ACK = "0053";
	public final static String VEHICLE_ID_NUMBER_UNSUBSCRIBE = "0054";

	public final static String LAST_TIGHTENING_RESULT_DATA_SUBSCRIBE = "0060";
	public final static String LAST_TIGHTENING_RESULT_DATA = "0061";
	public final static String LAST_TIGHTENING_RESULT_DATA_ACK = "0062";
	public final static String LAST_TIGHTENING_RESULT_DATA_UNSUBSCRIBE = "0063";

	public final static String ALARM_SUBSCRIBE = "0070";
	public final static String ALARM = "0071";
	public final static String ALARM_ACK = "0072";
	public final static String ALARM_UNSUBSCRIBE = "0073";

	public final static String ALARM_STATUS = "0076";
	public final static String ALARM_STATUS_ACK = "0077";

	public final static String KEEP_ALIVE = "9999";

	/**
	 * revision may be null, as it is for keep-alive, and serialMsg is passed straight to the MID
	 * constructor.
	 */
	public static MID generateRequestMID(String mid, Short revision, boolean serialMsg) {
		return new MID(DEFAULT_ONLY_HEADER_MESSAGE_LENGTH, mid, revision, null, null, null, null, null, null, null,
				serialMsg);
	}

	/**
	 * Returns true for a started-ack reply, or for an error reply whose code parses as 96, which
	 * the code logs as already connected. A null reply gives false.
	 */
	public static boolean isCommunicationStarted(MID mid) {
		if (mid != null) {
			if (mid.getMID().equals(MIDUtils.APPLICATION_COMM_STARTED_ACK)) {
				return true;
			} else if (MIDUtils.isCommError(mid)) {
				if (MIDUtils.parseCommError(mid) != null && MIDUtils.parseCommError(mid) == 96) {
					logger.info("Already connected");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same rule as isCommunicationStarted, but the success reply is the accepted MID.
	 */
	public static boolean isCommandAccepted(MID mid) {
		if (mid != null) {
			if (mid.getMID().equals(MIDUtils.APPLICATION_COMM_ACCEPTED)) {
				return true;
			} else if (MIDUtils.isCommError(mid)) {
				if (MIDUtils.parseCommError(mid) != null && (MIDUtils.parseCommError(mid) == 96
						|| MIDUtils.parseCommError(mid) == 96 || MIDUtils.parseCommError(mid) == 96
						|| MIDUtils.parseCommError(mid) == 96)) {
					logger.info("Already connected");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null reply counts as an error, so callers treat a missing answer like an error MID.
	 */
	public static boolean isCommError(MID mid) {
		return (mid == null || mid.getMID().equals(MIDUtils.APPLICATION_COMM_ERROR));
	}

	/**
	 * Needs a declared length of at least 26, then reads payload bytes 4 and 5 as a decimal
	 * number; for example, a payload starting "XXXX96" gives 96. Returns null for a null reply, a
	 * shorter message or non-digit characters.
	 */
	public static Integer parseCommError(MID mid) {
		if (mid != null) {
			if (mid.getLength() >= DEFAULT_ONLY_HEADER_MESSAGE_LENGTH + 6) {
				String tmp = new String(Arrays.copyOfRange(mid.getPayload().getBytes(), 4, 6));
				if (StringUtils.isNumeric(tmp)) {
					return Integer.parseInt(tmp);
				}
			}
		}
		return null;
	}
}
