package com.dranomex.weblogger.web.client.controller.config.onedrive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zk.ui.util.GenericAutowireComposer;
import org.zkoss.zul.Window;

/**
 * The page where Microsoft's sign-in sends the OneDrive authorization code: the code it hands to
 * the settings page's timer must be the one of the authorization that page asked for.
 */
class OneDriveCodeControllerTest {

	@AfterEach
	void clear() {
		MsGraphAuthorizationCodeHolder.clearCode();
	}

	/** Composes the code page for a request with the given parameters. */
	private static void open(Map<String, String> parameters) throws Exception {
		int[] uuids = new int[1];
		Object desktop = Proxy.newProxyInstance(OneDriveCodeControllerTest.class.getClassLoader(), new Class<?>[] { Desktop.class, DesktopCtrl.class },
				(proxy, method, args) -> method.getName().equals("getDeviceType") ? "ajax"
						: method.getName().equals("getNextUuid") ? "t" + uuids[0]++ : null);
		Execution exec = (Execution) Proxy.newProxyInstance(OneDriveCodeControllerTest.class.getClassLoader(),
				new Class<?>[] { Execution.class, ExecutionCtrl.class }, (proxy, method, args) -> {
					if (method.getName().equals("getDesktop")) {
						return desktop;
					}
					if (method.getName().equals("getParameter")) {
						return parameters.get(args[0]);
					}
					Class<?> r = method.getReturnType();
					return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : null;
				});
		ExecutionsCtrl.setCurrent(exec);
		try {
			Window window = new Window();
			// the window the page applies the composer to, as ZK hands it before composing
			OneDriveCodeController composer = new OneDriveCodeController();
			Field self = GenericAutowireComposer.class.getDeclaredField("self");
			self.setAccessible(true);
			self.set(composer, window);
			composer.doAfterCompose(window);
		} finally {
			ExecutionsCtrl.setCurrent(null);
		}
	}

	/** A code without the state of the sign-in the settings page opened is not taken; with it, it is. */
	@Test
	void onlyTheCodeOfTheRequestedAuthorizationIsTaken() throws Exception {
		String state = MsGraphAuthorizationCodeHolder.newState();
		Map<String, String> parameters = new HashMap<>();
		parameters.put("code", "code-1");
		open(parameters);
		assertTrue(MsGraphAuthorizationCodeHolder.isCodeCleared());

		parameters.put("state", state);
		open(parameters);
		assertEquals("code-1", MsGraphAuthorizationCodeHolder.getCode());
	}
}
