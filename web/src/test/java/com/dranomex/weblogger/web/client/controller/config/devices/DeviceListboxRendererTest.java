/*
 * Drives the device list's parameter buttons without a page. The renderer makes a button for a
 * device, its onClick listener is fired, and a proxy execution captures the argument map the
 * dialog would open with, then throws in place of creating the page. The OPC UA test checks that
 * an encrypted stored password arrives in clear. The LoRaWAN test builds the dialog's controller
 * by hand on those arguments, saves it unchanged, and checks that the device keeps its stored
 * values.
 */
package com.dranomex.weblogger.web.client.controller.config.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.controller.config.devices.data.DeviceData;
import com.dranomex.weblogger.web.client.controller.config.lorawan.ConfigurelorawanController;

/**
 * The device list's parameter dialogs open on the stored values: a password kept encrypted in the
 * xcfg reaches the dialog in clear, so that OK stores it encrypted once, not twice; a dialog
 * saved untouched gives the stored values back.
 */
class DeviceListboxRendererTest {

	@Test
	void opcuaDialogOpensOnTheStoredPasswordInClear() throws Exception {
		WebTestHome.setUp(DeviceListboxRendererTest.class);
		Device device = new Device();
		device.setConfig(new Config());
		// The stored password is the encrypted form, so the clear "secret" expected below must
		// come from the renderer decrypting it.
		device.getConfig().setPassword(PropertiesEncryptor.getInstance().encrypt("secret"));
		// createOpcuaButton is the renderer method whose button opens the OPC UA dialog.
		Map<Object, Object> dialogArgs = dialogArgs(device, "createOpcuaButton");

		assertEquals("secret", dialogArgs.get("password"));
	}

	@Test
	void lorawanDialogSavedUntouchedKeepsTheStoredDevEUI() throws Exception {
		WebTestHome.setUp(DeviceListboxRendererTest.class);
		Device device = new Device();
		device.setConfig(new Config());
		device.getConfig().setPath("70B3D57ED0001234");
		device.getConfig().setIpAddress("10.0.0.5");
		Map<Object, Object> dialogArgs = dialogArgs(device, "createLorawanButton");

		// the dialog as it opens on those arguments (its composition needs a page), saved untouched
		Textbox devEUI = new Textbox((String) dialogArgs.get("path"));
		// The textboxes hold exactly the values handed to the dialog, as if the user changed
		// nothing.
		Textbox ip = new Textbox((String) dialogArgs.get("ip"));
		Window window = new Window();
		// The controller reads its arguments through the current execution. This proxy answers
		// getArg with the captured map and every other call with null.
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Execution.class },
				(proxy, method, args) -> method.getName().equals("getArg") ? dialogArgs : null));
		try {
			// The controller is created inside the try, so anything it reads from the current
			// execution while being built sees the captured arguments.
			ConfigurelorawanController dialog = new ConfigurelorawanController();
			set(dialog, "popupCloseNotifier", dialogArgs.get("popupCloseNotifier"));
			set(dialog, "devEUITextbox", devEUI);
			set(dialog, "ipTextbox", ip);
			set(dialog, "configurelorawanWindow", window);
			// onSave sends the textbox values back through the popupCloseNotifier taken from the
			// arguments. The asserts then show that the device's config got the same DevEUI and IP
			// address back.
			dialog.onSave(null);
		} finally {
			// Clears the thread's current execution, so later tests on the same thread do not
			// reach the proxy.
			ExecutionsCtrl.setCurrent(null);
		}

		assertEquals("70B3D57ED0001234", device.getConfig().getPath());
		assertEquals("10.0.0.5", device.getConfig().getIpAddress());
	}

	/** Clicks the device's button made by the renderer's creator method and gives the arguments of the dialog it opens. */
	private static Map<Object, Object> dialogArgs(Device device, String creator) throws Exception {
		// Overrides setDirty and deleteDevice with empty bodies, so a click reaches nothing beyond
		// opening the dialog.
		DeviceListboxRenderer renderer = new DeviceListboxRenderer() {
			@Override
			public void setDirty() {
			}

			@Override
			public void deleteDevice(DeviceData deviceData) {
			}
		};
		// The creator is looked up by name and made accessible because it is not public; it takes
		// one DeviceData.
		Method create = DeviceListboxRenderer.class.getDeclaredMethod(creator, DeviceData.class);
		create.setAccessible(true);
		// The device is wrapped with status EXISTANT, as a device already stored in the xcfg.
		Button button = (Button) create.invoke(renderer, new DeviceData(device, DeviceData.Status.EXISTANT));
		// the dialog's arguments are kept, and no page is made for it
		Map<Object, Object> dialogArgs = new HashMap<>();
		// The listener opens the dialog through the current execution. The proxy copies that
		// call's third argument, the dialog's argument map, and throws so that no page is built.
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(DeviceListboxRendererTest.class.getClassLoader(), new Class<?>[] { Execution.class },
				(proxy, method, args) -> {
					dialogArgs.putAll((Map<?, ?>) args[2]);
					throw new IllegalStateException("no page");
				}));
		try {
			// Only the first onClick listener is fired. The expected IllegalStateException shows
			// the dialog was actually requested.
			EventListener click = (EventListener) button.getListenerIterator("onClick").next();
			assertThrows(IllegalStateException.class, () -> click.onEvent(null));
		} finally {
			ExecutionsCtrl.setCurrent(null);
		}
		// The map is filled by the time the click returns, because the proxy copied it before
		// throwing.
		return dialogArgs;
	}

	/**
	 * Sets a field declared on the target's own class, even a private one. Fields inherited from a
	 * superclass are not found by getDeclaredField.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
