/*
 * Configuration page controller that lists the simulator source files in a grid, lets the user
 * upload new ones and refreshes the list after each change. SimulatorSourceRenderer builds the
 * grid rows and receives the notifier below, so its delete button triggers the same refresh used
 * after an upload.
 */
package com.dranomex.weblogger.web.client.controller.config.general;

import com.dranomex.weblogger.util.SimulatorSourcesManager;
import com.dranomex.weblogger.web.client.ClickNotifier;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;

//----------------------------------------------------------------------------------------------
@Controller
@ZkController(name = "AddSimSourcesCtl")
public class AddSimSourcesController extends DLComposer
{
	private static final Logger logger = LoggerFactory.getLogger(AddSimSourcesController.class);
	
	@ZkComponent private Grid sourceGrid;
	@ZkComponent private Button addFile;
	
	/**
	 * Callback handed to the row renderer; each row's delete button calls it after removing its
	 * file, so the grid is rebuilt from the manager's current list.
	 */
	private ClickNotifier notifier = new ClickNotifier()
	{
		@Override
		public void onClick()
		{
			// Aggiornamento grid
			update();
		}
	};
	
	//----------------------------------------------------------------------------------------------
	
	@Override 
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		sourceGrid.setRowRenderer(new SimulatorSourceRenderer(notifier));
		
		// Aggiornamento lista dei files della grid
		update();
	}
	
	//----------------------------------------------------------------------------------------------
	
	private void update()
	{
		List<File> fileList = SimulatorSourcesManager.getSourceFiles();
		// When the manager returns null, the grid keeps its current model instead of being
		// cleared.
		if (fileList != null)
		{
			ListModel model = new ListModelList(fileList);
			sourceGrid.setModel(model);
		}
	}
	
	//----------------------------------------------------------------------------------------------
	
	@ZkEvent(id = "addFile", event = "onUpload")
	public void onAddUpdate(UploadEvent event) 
	{
		try 
		{
			// The uploaded media is turned into a file and registered with the manager. An
			// IOException from either call shows the generic error box and skips the grid refresh.
			File file = UploadUtils.upload(event.getMedia());
			
			SimulatorSourcesManager.addNewSourceFile(file); 
			
			// Aggionamento della grid
			update();
		}
		catch (IOException e)
		{
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}

}
