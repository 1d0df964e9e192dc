/*
 * Builds one test home for the class and inserts two system alarms, one that asks for
 * notifications and one that does not. It then reads SYS_ALARMS and SYS_ALARMS_NOTIFICATIONS back
 * to check the stored text and that only the mail channel got a request.
 */
package com.dranomex.weblogger.alarm.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;

/**
 * SysAlarmUtils: a system alarm is a SYS_ALARMS row plus one notification request per channel
 * enabled in the xntf alarm group (here mail on, sms off).
 */
public class SysAlarmUtilsTest {

	@BeforeAll
	static void setUp() throws Exception {
		JobTestHome.setUp(SysAlarmUtilsTest.class);
	}

	@Test
	void insertsAlarmAndRequestsEnabledChannelsOnly() throws Exception {
		// The text is stored as ERROR_MSG and the exception's message as ERROR_DETAIL, and
		// ordering by ALARM_CODE puts this row first.
		SysAlarmUtils.insertAlarm((short) 3, "licence", new Exception("expired"), true);
		SysAlarmUtils.insertAlarm((short) 4, "no notification", false);

		List<Object[]> alarms = JobTestHome.query("SELECT SYS_ALARM_PK, ALARM_CODE, ERROR_MSG, ERROR_DETAIL FROM SYS_ALARMS ORDER BY ALARM_CODE");
		assertEquals(2, alarms.size());
		assertEquals("licence", alarms.get(0)[2]);
		assertEquals("expired", alarms.get(0)[3]);
		List<Object[]> notifications = JobTestHome.query("SELECT SYS_ALARM_PK, NOTIFIER_TYPE FROM SYS_ALARMS_NOTIFICATIONS");
		// Only one request, because the second alarm asked for none and sms is off in the group.
		assertEquals(1, notifications.size());
		assertEquals(alarms.get(0)[0], notifications.get(0)[0]);
		assertEquals("mail", notifications.get(0)[1]);
	}
}
