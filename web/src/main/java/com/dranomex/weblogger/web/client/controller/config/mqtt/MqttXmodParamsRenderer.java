/*
 * Draws each placeholder entry as a row with its description label above a textbox holding its
 * converted value. Changes in the textbox are written back to the entry the row was built from.
 */
package com.dranomex.weblogger.web.client.controller.config.mqtt;

import com.dranomex.weblogger.schema.xcfg.PlaceholderEntry;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;

public class MqttXmodParamsRenderer implements RowRenderer {
	
	public void render(Row row, Object data) throws Exception{
		final PlaceholderEntry placeholder = (PlaceholderEntry)data;
		
		Vlayout layout = new Vlayout();
		
		Label label = new Label(placeholder.getDescription());
		final Textbox text= new Textbox();
		
		// A null converted value is shown as an empty textbox, so the entry stays null unless the
		// user changes the text.
		if(placeholder.getConvertedValue()!=null)
			text.setValue(placeholder.getConvertedValue());
		else
			text.setValue("");
				
		// Edits go into the popup's copy of the entry; the window's save hands the copies back.
		text.addEventListener("onChange",
				new EventListener(){
				  @Override
				  public void onEvent(Event event) throws Exception {
					  placeholder.setConvertedValue(text.getValue());
				  }
				});
		
		layout.appendChild(label);
		layout.appendChild(text);
			
		row.appendChild(layout);			
	}
	
}
