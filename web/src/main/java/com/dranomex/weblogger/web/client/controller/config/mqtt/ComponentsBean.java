/*
 * Holds the username and password textboxes, a row and a test-connection button of an MQTT
 * configuration form, so they can be passed between pieces of code as one object. It only stores
 * and returns these references through getters and setters, with no checks or logic, and every
 * field stays null until set.
 */
package com.dranomex.weblogger.web.client.controller.config.mqtt;

import org.zkoss.zul.Button;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;

public class ComponentsBean {

	private Textbox usernameBox;
	private Textbox passwordBox;
	private Row secondRow;
	private Button testConnectionButton;

	public Textbox getPasswordBox() {
		return passwordBox;
	}

	public Row getSecondRow() {
		return secondRow;
	}

	public Button getTestConnectionButton() {
		return testConnectionButton;
	}

	public Textbox getUsernameBox() {
		return usernameBox;
	}

	public void setPasswordBox(final Textbox passwordBox) {
		this.passwordBox = passwordBox;
	}

	public void setSecondRow(final Row secondRow) {
		this.secondRow = secondRow;
	}

	public void setTestConnectionButton(final Button testConnectionButton) {
		this.testConnectionButton = testConnectionButton;
	}

	public void setUsernameBox(final Textbox usernameBox) {
		this.usernameBox = usernameBox;
	}

}
