/*
 * Builds each grid row for a simulator source file: its name, its size in whole kilobytes, and a
 * delete button. The button removes the file by name and then calls the notifier so the owner can
 * refresh the grid.
 */
package com.dranomex.weblogger.web.client.controller.config.general;

import com.dranomex.weblogger.util.SimulatorSourcesManager;
import com.dranomex.weblogger.web.client.ClickNotifier;

import java.io.File;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

public class SimulatorSourceRenderer implements RowRenderer {
	
	private ClickNotifier notifier;
	
	public SimulatorSourceRenderer(ClickNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public void render(Row row, Object data) throws Exception 
	{
		final File file = (File) data;
		
		row.appendChild(new Label(file.getName()));
		// Integer division rounds down, so 1500 bytes shows as "1 Kb" and files under 1024 bytes
		// show as "0 Kb".
		row.appendChild(new Label(String.valueOf(file.length() / 1024) + " Kb"));
		
		Button deleteButton = new Button(Labels.getLabel("delete"));
		deleteButton.addEventListener("onClick", new EventListener()
		{
			@Override
			public void onEvent(Event event) throws Exception
			{
				SimulatorSourcesManager.removeSourceFile(file.getName());
				notifier.onClick();
			}
		});
		row.appendChild(deleteButton);
	}
}
