/*
 * Checks that DataBufferUpdater.updateDeviceData turns one poll of device 1 into DataBuffer
 * entries and into the device's global quality in DeviceStatus. Each test first puts a known entry
 * into the buffer with JobTestHome.set. It then passes a list of DeviceData, each holding a
 * variable id, a timestamp and a value. Finally it reads back the value, the timestamps and the
 * quality flags of the same buffer entries.
 */
package com.dranomex.weblogger.databuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.status.DeviceStatus;

/**
 * DataBufferUpdater.updateDeviceData: a poll's readings go into the DataBuffer with the user
 * offset and scale factor of the xvar (G_1_12: offset 2, scaleFactor 3); a missing reading keeps
 * the last value with bad quality and makes the device's global quality false.
 */
public class DataBufferUpdaterTest {

	/**
	 * Runs once for the class, so both tests share one buffer and one DeviceStatus; each test
	 * therefore sets the entries it reads before it calls the updater.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		JobTestHome.setUp(DataBufferUpdaterTest.class);
	}

	/**
	 * Looks the entry up again on every call, so a read after updateDeviceData sees the state the
	 * updater left.
	 */
	private static Data data(String globalId) {
		return DataBuffer.getInstance().getData(globalId);
	}

	@Test
	void readingsAreScaledIntoTheBuffer() {
		JobTestHome.set("G_1_12", ReturnDataType.NUMERIC, 0);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.FALSE);
		Date ts = new Date(1_700_000_000_000L);

		// Device 1 plus variable id 12 addresses G_1_12 and variable id 2 addresses G_1_2; both
		// readings share one timestamp, so the time check below can compare with ts.
		new DataBufferUpdater().updateDeviceData(1, Arrays.asList(new DeviceData(12, ts, 10), new DeviceData(2, ts, Boolean.TRUE)));

		// scaleFactor × (offset + value) = 3 × (2 + 10)
		assertEquals(0, new BigDecimal(36).compareTo((BigDecimal) data("G_1_12").getValue()));
		assertEquals(ts, data("G_1_12").getLastUpdateTime());
		assertTrue(data("G_1_12").isQuality());
		assertEquals(Boolean.TRUE, data("G_1_2").getValue());
		assertTrue(WebLoggerRegistry.get(DeviceStatus.class).isGlobalQuality(1));
	}

	@Test
	void missingReadingKeepsValueWithBadQuality() {
		JobTestHome.set("G_1_12", ReturnDataType.NUMERIC, new BigDecimal(36));
		// Taken before the update so that the later check proves a missing reading leaves the last
		// valid time where it was.
		Date lastValid = data("G_1_12").getLastValidUpdateTime();

		// A null value is how a reading that failed arrives in DeviceData.
		new DataBufferUpdater().updateDeviceData(1, Arrays.asList(new DeviceData(12, new Date(), null)));

		// compareTo ignores the BigDecimal scale, which equals would not; 36 is the value the
		// entry held before the failed reading.
		assertEquals(0, new BigDecimal(36).compareTo((BigDecimal) data("G_1_12").getValue()));
		assertFalse(data("G_1_12").isQuality());
		assertEquals(lastValid, data("G_1_12").getLastValidUpdateTime());
		assertFalse(WebLoggerRegistry.get(DeviceStatus.class).isGlobalQuality(1));
	}
}
