/*
 * Builds the list of update versions the way the information tab does, from a temporary folder
 * holding weblogger.war and weblogger-4.1.0.war. UpdateFileFilter picks the files, and UpdateInfo
 * reads each one's version against the running version 4.0.0. Only "4.1.0" may result.
 */
package com.dranomex.weblogger.web.client.controller.config.info;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * The update list of the information tab, built as InformationsController.update builds it: a war
 * of the update folder whose name carries no version is left out, so the list still builds.
 */
class UpdateListTest {

	@Test
	void warWithoutVersionIsLeftOut() throws Exception {
		Path dir = Files.createTempDirectory("update");
		Files.createFile(dir.resolve("weblogger.war"));
		Files.createFile(dir.resolve("weblogger-4.1.0.war"));
		List<String> versions = new ArrayList<String>();
		// A null directory filter keeps the search to the folder itself. The file filter must drop
		// weblogger.war, whose name carries no version for UpdateInfo to read.
		for (File file : FileUtils.listFiles(dir.toFile(), new UpdateFileFilter(), null)) {
			versions.add(new UpdateInfo(file, "4.0.0").getVersion().toStringNoSnapshot());
		}
		assertEquals(Collections.singletonList("4.1.0"), versions);
	}
}
