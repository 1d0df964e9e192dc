package com.dranomex.weblogger.web.client.controller.config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;

/**
 * Drives a screen's composer without a browser: its fields are set as ZK and Spring would set
 * them, and an execution that ignores what would go to the browser (busy box, error marks,
 * redirects) is current while a handler runs.
 */
public final class ComposerTestSupport {

	private ComposerTestSupport() {
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object target, String name) throws Exception {
		return (T) field(target.getClass(), name).get(target);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// next superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	public interface Action {
		void run() throws Exception;
	}

	/**
	 * Runs the action with an execution whose every call does nothing and answers the default, on
	 * an ajax desktop that only names the components made meanwhile.
	 */
	public static void inExecution(Action action) throws Exception {
		inExecution(null, action);
	}

	/** As {@link #inExecution(Action)}, on a desktop of the given session. */
	public static void inExecution(Session session, Action action) throws Exception {
		int[] uuids = new int[1];
		Object desktop = Proxy.newProxyInstance(ComposerTestSupport.class.getClassLoader(), new Class<?>[] { Desktop.class, DesktopCtrl.class },
				(proxy, method, args) -> method.getName().equals("getSession") ? session
						: method.getName().equals("getDeviceType") ? "ajax"
						: method.getName().equals("getNextUuid") ? "t" + uuids[0]++ : null);
		Execution exec = (Execution) Proxy.newProxyInstance(ComposerTestSupport.class.getClassLoader(), new Class<?>[] { Execution.class, ExecutionCtrl.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getDesktop")) {
						return desktop;
					}
					Class<?> r = method.getReturnType();
					if (r == boolean.class) {
						return false;
					}
					if (r == int.class || r == long.class || r == short.class || r == byte.class) {
						return r == long.class ? (Object) 0L : (Object) 0;
					}
					return null;
				});
		ExecutionsCtrl.setCurrent(exec);
		try {
			action.run();
		} finally {
			ExecutionsCtrl.setCurrent(null);
		}
	}

	/**
	 * The back end facade: records the stop and the start instead of doing them; a start that
	 * reloads the configuration reads the virtual variables back into the registry.
	 */
	static class RecordingWebLoggerController extends WebLoggerController {
		int shutdowns;
		int starts;

		@Override
		public void shutdownWeblogger() {
			shutdowns++;
		}

		@Override
		public void startWeblogger(boolean reloadConfig) throws Exception {
			starts++;
			if (reloadConfig) {
				WebLoggerRegistry.register(XMLServiceFactory.newXvvarService());
			}
		}
	}

	/** The undo / apply bar: keeps the dirty flag instead of enabling its buttons. */
	static class RecordingButtonBar extends ButtonBar {
		boolean dirty = true;

		@Override
		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		@Override
		public void setDisableSave(boolean disableSave) {
		}
	}
}
