package com.dranomex.weblogger.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.model.entity.MongodbLog;

/**
 * MongodbDAO on the H2 database of {@link JobTestHome}: the MONGODB_LOGS rows that a Mongodb
 * service keeps while it cannot send.
 */
public class MongodbDAOTest {

	private static final int SERVICE_ID = 14;

	@BeforeEach
	void setUp() throws Exception {
		JobTestHome.setUp(MongodbDAOTest.class);
	}

	/** A log kept in MONGODB_LOGS reads back by service with its own service id, not its row id. */
	@Test
	void storedLogReadsBackWithItsServiceId() throws Exception {
		MongodbDAO.insertMongodbLog(Collections.singletonList(new MongodbLog(SERVICE_ID, 0, 8, "telemetry", "{}", new Date())));

		assertEquals(SERVICE_ID, MongodbDAO.getLatestElementsByService(1, SERVICE_ID).get(0).getServiceId());
	}
}
