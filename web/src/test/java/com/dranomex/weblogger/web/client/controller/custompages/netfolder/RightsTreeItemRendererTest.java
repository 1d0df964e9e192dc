/*
 * Calls RightsTreeItemRenderer's appliedfolderReadable and appliedfolderWritable on /A/ with an
 * IPPManager built as a dynamic proxy, so no device or server is involved. The proxy answers
 * listDirectory for /A/ with two folders, passes paths through translateToFakePath unchanged and
 * returns null for every other method. Each test seeds the set with one right on /A/ and the other
 * right on /A/B/. It then expects the clicked right on /A/ and both subfolders, in that order,
 * with the other list left as it was.
 */
package com.dranomex.weblogger.web.client.controller.custompages.netfolder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.zkoss.zul.Button;

import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.util.PPMetadata;
import com.google.common.collect.ArrayListMultimap;

/**
 * Part-program rights page: a click on a folder whose subfolders are not listed yet sets the
 * clicked right on every subfolder and leaves the other right of each subfolder as it was.
 */
class RightsTreeItemRendererTest {

	/** /A/ holds the folders /A/B/ and /A/C/; paths are their own fake paths. */
	private static final IPPManager MANAGER = (IPPManager) Proxy.newProxyInstance(RightsTreeItemRendererTest.class.getClassLoader(),
			new Class<?>[] { IPPManager.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "listDirectory":
					// Any other path lists as empty, so the walk stops one level below /A/.
					return "/A/".equals(args[0]) ? Arrays.asList(new PPMetadata("B", "/A/B/", null, false, 0L, null),
							new PPMetadata("C", "/A/C/", null, false, 0L, null)) : Collections.emptyList();
				case "translateToFakePath":
					return args[0];
				default:
					return null;
				}
			});

	private static RightsTreeItemRenderer renderer(AuthorizationSet set) {
		// Fresh metadata maps and a spare save button; only the set and the manager matter for
		// these calls.
		return new RightsTreeItemRenderer(new HashMap<>(), ArrayListMultimap.create(), set, new Button(), MANAGER);
	}

	@Test
	void aReadClickKeepsTheSubfoldersWriteRights() {
		AuthorizationSet set = new AuthorizationSet();
		set.getReadablesPprogramsList().add("/A/");
		set.getWritablesPprogramsList().add("/A/B/");

		// /A/ is already readable, so the click adds only /A/B/ and /A/C/, after it.
		renderer(set).appliedfolderReadable("/A/", true);

		assertEquals(Arrays.asList("/A/", "/A/B/", "/A/C/"), set.getReadablesPprogramsList());
		// /A/B/ keeps its write right and /A/C/ gains none.
		assertEquals(Arrays.asList("/A/B/"), set.getWritablesPprogramsList());
	}

	@Test
	void aWriteClickKeepsTheSubfoldersReadRights() {
		AuthorizationSet set = new AuthorizationSet();
		set.getReadablesPprogramsList().add("/A/B/");
		set.getWritablesPprogramsList().add("/A/");

		renderer(set).appliedfolderWritable("/A/", true);

		assertEquals(Arrays.asList("/A/", "/A/B/", "/A/C/"), set.getWritablesPprogramsList());
		assertEquals(Arrays.asList("/A/B/"), set.getReadablesPprogramsList());
	}
}
