/*
 * A session-scoped bean that holds the browser desktop size, and setting the size notifies its
 * registered observers.
 */
package com.dranomex.weblogger.web.client.ui;

import java.io.Serializable;
import java.util.Observable;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This bean holds some useful information about web client (dimensions).
 *
 */
@Component
@Scope(value = "session")
public class ClientInfo extends Observable implements Serializable {

	private int desktopWidth;
	private int desktopHeight;

	public int getDesktopWidth() {
		return desktopWidth;
	}

	public void setDesktopSize(int desktopWidth, int desktopHeight) {
		this.desktopWidth = desktopWidth;
		this.desktopHeight = desktopHeight;
		// setChanged must come first or notifyObservers does nothing, and observers are told even
		// when the size did not change.
		setChanged();
		notifyObservers();
	}

	public int getDesktopHeight() {
		return desktopHeight;
	}

}
