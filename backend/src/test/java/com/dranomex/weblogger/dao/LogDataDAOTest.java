package com.dranomex.weblogger.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.model.entity.LogData;

/**
 * LogDataDAO on H2: a row is found again by the key it was stored with.
 */
public class LogDataDAOTest {

	@BeforeEach
	void setUp() throws Exception {
		JobTestHome.setUp(LogDataDAOTest.class);
	}

	/** The lookup by timestamp binds it in UTC, as the insert does, whatever the JVM's zone. */
	@Test
	void rowIsFoundByTheInstantItWasInsertedWith() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
			Date when = new Date();
			LogDataDAO.insertData(1, 1, when, true, 21.5, null, null);

			LogData row = LogDataDAO.getData(1, 1, when);
			assertNotNull(row);
			assertEquals(21.5, row.getNumericValue());
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
