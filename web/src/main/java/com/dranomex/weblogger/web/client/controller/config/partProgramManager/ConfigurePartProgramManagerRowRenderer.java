/*
 * Builds one grid row for each RequiredParam: a label with the description, followed by an editor
 * chosen by the data type. Each editor's listener writes the new value back into that same
 * RequiredParam as a string and enables the shared save button.
 */
package com.dranomex.weblogger.web.client.controller.config.partProgramManager;

import com.dranomex.weblogger.schema.xmod.RequiredParam;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Textbox;

public class ConfigurePartProgramManagerRowRenderer implements RowRenderer{
	
	private Button saveButton;
	
	public ConfigurePartProgramManagerRowRenderer(Button saveButton) {
		this.saveButton = saveButton;
	}

	@Override
	public void render(Row row, Object data) throws Exception {
		final RequiredParam param = (RequiredParam) data;
		row.setStyle("border:none;background-color:transparent");
		row.appendChild(new Label(param.getDescription()));
		// Values are stored as strings whatever the type. An unknown data type gets an empty
		// label, so the row still has two cells.
		switch (param.getDataType()) {
			case "STRING":
				final Textbox c = new Textbox();
				// The password type masks the input; the value itself is the plain text decrypted
				// by the controller.
				if(param.getName().equals("PASSWORD")) c.setType("password");
				c.setValue(param.getValue() != null ? param.getValue() : null);
				c.addEventListener("onChange", new EventListener() {
					
					@Override
					public void onEvent(Event event) throws Exception {
						String value = c.getValue();
						param.setValue(value);
						// Enabling here cancels the disable that the controller sets when
						// parameters exist.
						saveButton.setDisabled(false);
					}
				});
				row.appendChild(c);
				break;
			case "NUMERIC":
				final Intbox n = new Intbox();
				// A stored "42" shows as 42 and is written back as "42". A cleared box writes null
				// back (see the listener below).
				n.setValue(param.getValue() != null ? Integer.parseInt(param.getValue()) : null);
				n.addEventListener("onChange", new EventListener() {
						@Override
						public void onEvent(Event event) throws Exception {
							param.setValue(n.getValue() != null ? String.valueOf(n.getValue()) : null);
							saveButton.setDisabled(false);
						}
					});
				row.appendChild(n);
				break;
			case "BOOLEAN":
				final Checkbox ch = new Checkbox();
				// A null value shows unchecked. Boolean.parseBoolean treats anything other than a
				// case-insensitive "true" as false, so "yes" also shows unchecked.
				ch.setChecked(param.getValue() != null ? Boolean.parseBoolean(param.getValue()) : false);
				// Checkbox changes arrive as onCheck, not onChange, and are stored as "true" or
				// "false".
				ch.addEventListener("onCheck", new EventListener() {
						@Override
						public void onEvent(Event event) throws Exception {
							param.setValue(String.valueOf(ch.isChecked()));
							saveButton.setDisabled(false);
						}
					});
				row.appendChild(ch);
				break;
			default:
				row.appendChild(new Label(""));
				break;
		}
		
	}
	
}
