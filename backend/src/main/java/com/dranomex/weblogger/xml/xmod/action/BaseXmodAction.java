package com.dranomex.weblogger.xml.xmod.action;

import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe base per le azioni sugli xmod.
 *
 */
public abstract class BaseXmodAction {

	private final Logger logger = LoggerFactory.getLogger(BaseXmodAction.class);

	/**
	 * Costruisce un nuovo oggetto del tipo <code>XmodData</code> partendo da un'oggetto del tipo <code>Device</code>
	 * @param xmodFileName il nome da dare al file xmod
	 * @param device l'oggetto del tipo <code>Device</code> da cui ricavare i dati del <code>XmodData</code>
	 * @return un oggetto del tipo <code>XmodData</code>
	 */
	protected XmodData createXmodData(String xmodFileName, Device device) {
		// The release major and minor are narrowed to short, so values above 32767 wrap, e.g.
		// 40000 becomes -25536.
		XmodData xmodData = new XmodData();
		xmodData.setCategory(device.getDescription().getCategory());
		xmodData.setDeviceVersion(device.getDescription().getVersion());
		xmodData.setModel(device.getDescription().getModel());
		xmodData.setProtocol(device.getCommunication().getProtocol());
		xmodData.setReleaseMajor((short)device.getRelease().getMajor());
		xmodData.setReleaseMinor((short)device.getRelease().getMinor());
		xmodData.setSupplier(device.getDescription().getSupplier());
		xmodData.setFileName(xmodFileName);
		return xmodData;
	}

	/**
	 * Ritorna il path alla cartella di destinazione dove vengono salvati gli xmod
	 * @return il path della cartella di destinazione
	 */
	protected String getXmodDirPath() {
		// Depends on the WEBLOGGER_HOME system property. If it is unset, the path starts with
		// "null".
		return System.getProperty("WEBLOGGER_HOME") + File.separator + "xmod";
	}

	/**
	 * Costruisce una <code>Map</code> (chiave -> id variabile, valore -> <code>Variable</code>) delle variabili di un xmod
	 * @param xmodVariables variabili di un xmod
	 * @return una <code>Map</code> (chiave -> id variabile, valore -> <code>Variable</code>) relativa ad un xmod
	 */
	public static Map<Integer, Variable> getVariableMap(Collection<Variable> xmodVariables) {
		// If two variables share an id, the later one replaces the earlier one. A null collection
		// throws NullPointerException.
		Map<Integer, Variable> variables = new HashMap<Integer, Variable>();

		for (Variable xmodVariable : xmodVariables) {
			variables.put(xmodVariable.getVariableId(), xmodVariable);
		}

		return variables;
	}
}
