/*
 * Maps protocol names to ProtocolController subclasses and builds instances of them by reflection.
 * Callers register classes on the single shared instance through addProtocolControllerClass, then
 * ask for a controller by protocol key. Every create method looks the class up, finds a public
 * constructor with a fixed parameter list and invokes it. Registration must therefore come before
 * creation, and each registered class must declare the public constructor that the chosen create
 * method asks for.
 */
package com.dranomex.weblogger.factory;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe per la creazione di un ProtocolController.
 */
public class ProtocolControllerFactory {
	/**
	 * Built eagerly when the class loads, so getInstance never returns null and all callers share
	 * one registry.
	 */
	private static final ProtocolControllerFactory _instance = new ProtocolControllerFactory();

	/**
	 * Keys are compared exactly, case included; registering the same key again replaces the
	 * earlier class.
	 */
	private final Map<String, Class<? extends ProtocolController>> protocolControllerMap = new HashMap<String, Class<? extends ProtocolController>>();
	
	private ProtocolControllerFactory() {
		
	}
	
	public static ProtocolControllerFactory getInstance() {
		return _instance;
	}

	/**
	 * associa una particolare sottoclasse di ProtocolController al tipo di protocollo "protocol"
	 */
	public void addProtocolControllerClass(final String protocol, Class<? extends ProtocolController> protocolControllerClass) {
		protocolControllerMap.put(protocol, protocolControllerClass);
	}
	
	public ProtocolController createProtocolController(final String protocol, final Port portSettings, final Device device, final int requestDelay) {
		// An unknown key throws IllegalArgumentException here, outside the try, so it reaches the
		// caller unwrapped.
		Class<? extends ProtocolController> protocolControllerClass = getProtocolControllerClass(protocol);
		
		try {
			// getConstructor sees only public constructors; Integer.TYPE matches a primitive int
			// parameter, not an Integer one.
			Constructor<? extends ProtocolController> constructor = protocolControllerClass.getConstructor(new Class[]{Port.class, Device.class, Integer.TYPE});
			// The boxed requestDelay is unboxed by reflection to fill the int parameter.
			return (ProtocolController) constructor.newInstance(new Object[]{portSettings, device, requestDelay});
		}
		catch (Exception ex) {
			// A missing constructor, access failures and exceptions thrown by the constructor
			// itself all land here and are wrapped in one unchecked exception.
			throw new RuntimeException("Errore durante la creazione del ProtocolController", ex);
		}		
	}

	public ProtocolController createModbusProtocolController(final String protocol, final Port portSettings, final Device device, final int requestDelay, boolean useModbusBatch) {
		Class<? extends ProtocolController> protocolControllerClass = getProtocolControllerClass(protocol);
		
		try {
			// Needs a public (Port, Device, int, boolean) constructor; a class that declares only
			// the three-argument form fails here.
			Constructor<? extends ProtocolController> constructor = protocolControllerClass.getConstructor(new Class[]{Port.class, Device.class, Integer.TYPE, Boolean.TYPE});
			return (ProtocolController) constructor.newInstance(new Object[]{portSettings, device, requestDelay, useModbusBatch});
		}
		catch (Exception ex) {
			throw new RuntimeException("Errore durante la creazione del ProtocolController", ex);
		}		
	}

	private Class<? extends ProtocolController> getProtocolControllerClass(final String protocol) {
		final Class<? extends ProtocolController> protocolControllerClass = protocolControllerMap.get(protocol);
		
		if (protocolControllerClass == null) {
			throw new IllegalArgumentException("Nessun ProtocolController registrato per il protocollo " + protocol);
		}
		
		return protocolControllerClass;
	}
	
	public ProtocolController createSimulatorProtocolController(final String protocol, final Port portSettings, final Device device, final int requestDelay) {
		// The protocol argument is not read; the class registered under the key simulator is
		// always used, so that key must be registered first.
		Class<? extends ProtocolController> protocolControllerClass = getProtocolControllerClass("simulator");
		
		try {
			Constructor<? extends ProtocolController> constructor = protocolControllerClass.getConstructor(new Class[]{Port.class, Device.class, Integer.TYPE});
			return (ProtocolController) constructor.newInstance(new Object[]{portSettings, device, requestDelay});
		}
		catch (Exception ex) {
			throw new RuntimeException("Errore durante la creazione del ProtocolController", ex);
		}		
	}
	
	public ProtocolController createDummyProtocolController(final String protocol, final Port portSettings, final Device device, final int requestDelay) {
		// Likewise ignores protocol and requires a class registered under the key dummy.
		Class<? extends ProtocolController> protocolControllerClass = getProtocolControllerClass("dummy");
		
		try {
			Constructor<? extends ProtocolController> constructor = protocolControllerClass.getConstructor(new Class[]{Port.class, Device.class, Integer.TYPE});
			return (ProtocolController) constructor.newInstance(new Object[]{portSettings, device, requestDelay});
		}
		catch (Exception ex) {
			throw new RuntimeException("Errore durante la creazione del ProtocolController", ex);
		}	
	}
	
}
