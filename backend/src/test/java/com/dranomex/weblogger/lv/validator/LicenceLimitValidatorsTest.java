/*
 * Calls each licence limit validator directly with one-feature LicenseText objects against the
 * registered xcfg, xvar and xvvar services. Every limit given is one below what the configuration
 * holds. The last test gives a limit that is not a number.
 */
package com.dranomex.weblogger.lv.validator;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.license4j.LicenseText;

/**
 * The licence limit checks LicenseManager runs on the configuration (Max*Validator): they refuse
 * a configuration over the licence's limit and a limit they cannot read. The configuration has 2
 * devices on ports, 12 enabled variables on them and 5 enabled alarms. The LicenseText is a bare,
 * unsigned object carrying only the limit under test: it is no licence and passes no licence
 * check.
 */
public class LicenceLimitValidatorsTest {

	/**
	 * Fetched once from the registry after the home is set up and shared by both tests.
	 */
	private static XcfgService xcfg;
	private static XvarService xvar;

	@BeforeAll
	static void setUp() throws Exception {
		JobTestHome.setUp(LicenceLimitValidatorsTest.class);
		xcfg = WebLoggerRegistry.get(XcfgService.class);
		xvar = WebLoggerRegistry.get(XvarService.class);
	}

	/**
	 * Stores the value under the feature's licence data property name, the only field the
	 * validator reads in these tests.
	 */
	private static LicenseText limit(LicensePropertiesEnum feature, String value) {
		LicenseText text = new LicenseText();
		text.setCustomSignedFeature(feature.getLicenseDataPropertyName(), value);
		return text;
	}

	@Test
	void refuseOverTheLimit() {
		// 2 devices > 1, 12 variables > 11 and 5 alarms > 4, so each validator must return false.
		assertFalse(MaxDevicesValidator.validate(limit(LicensePropertiesEnum.DEVICE_COUNT, "1"), xcfg));
		assertFalse(MaxVariablesValidator.validate(limit(LicensePropertiesEnum.VARIABLE_COUNT, "11"), xcfg, xvar));
		assertFalse(MaxAlarmsValidator.validate(limit(LicensePropertiesEnum.ALARM_COUNT, "4"), xcfg, xvar,
				WebLoggerRegistry.get(XvvarService.class)));
	}

	@Test
	void refuseAnUnreadableLimit() {
		// "many" cannot be read as a number, and that must count as a refusal, not as no limit.
		assertFalse(MaxDevicesValidator.validate(limit(LicensePropertiesEnum.DEVICE_COUNT, "many"), xcfg));
	}
}
