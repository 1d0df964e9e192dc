/*
 * Renders each File in a ZK list as three cells (name, size in kB rounded up, last-modified time)
 * and stores the File on the row under "data".
 */
package com.dranomex.weblogger.web.client.controller.custompages;

import com.dranomex.weblogger.web.client.ui.util.UIUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zkoss.zul.Label;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

public class SiemensParProgramsRendererCNC implements ListitemRenderer {

	public void render(final Listitem item, final Object data) throws Exception {
		
		// Data of any other type leaves the row without cells.
		if (data instanceof File)
		{
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
			File elem = (File) data;
		
			item.appendChild(UIUtils.wrapInListcell(new Label(elem.getName())));
			// Example: 1500 bytes gives 1.46, rounded up to 2.0 and shown as "2.0kB". An empty
			// file gives 0 and is shown as "1.0kB".
			double size = elem.length()/1024.0;
			size = Math.ceil(size);
			if (size == 0)
			{
				size++;
			}
			item.appendChild(UIUtils.wrapInListcell(new Label(String.valueOf(size) + "kB")));
			item.appendChild(UIUtils.wrapInListcell(new Label(df.format(new Date(elem.lastModified())))));
			item.setAttribute("data",elem);
		}
	}

}
