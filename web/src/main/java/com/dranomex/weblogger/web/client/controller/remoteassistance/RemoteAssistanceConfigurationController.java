/*
 * Lists the stored bridge configurations in an editable grid, lets the user edit or remove them,
 * and writes the result back on save or reloads it on undo. doAfterCompose loads a copy of the
 * bridge list and gives the row renderer a notifier. When a row's delete button fires, the
 * notifier moves that bridge from the shown list to a pending-deletion list and rebuilds the grid.
 * onSave rejects duplicate descriptions, then saves and relinks every shown bridge before removing
 * the pending ones, and both save and undo clear the button bar's dirty flag.
 */
package com.dranomex.weblogger.web.client.controller.remoteassistance;

import com.dranomex.weblogger.bridge.BridgeManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.Bridges;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.web.client.GenericNotifierCarryingObject;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;

@Controller
@ZkController(name = "remoteAssistanceConfigurationCtl")
public class RemoteAssistanceConfigurationController extends DLComposer
{
	private static final long serialVersionUID = -3921106558737708588L;
	private static final Logger logger = LoggerFactory.getLogger(RemoteAssistanceConfigurationController.class);

	@ZkComponent
	private Grid bridgesGrid;

	@ZkComponent
	private ButtonBar buttonBar;

	/**
	 * Bridges shown in the grid; the row controls edit these same objects in place, and onSave
	 * reads them back through the grid model.
	 */
	private List<ABridgeConfiguration> bridgesList;
	/**
	 * Bridges removed in the grid but still in storage; only onSave removes them, and onUndo
	 * empties the list.
	 */
	private List<ABridgeConfiguration> bridgesToBeDeleted;

	@SuppressWarnings( "unchecked" )
	@Override
	public void doAfterCompose( Component comp ) throws Exception
	{
		super.doAfterCompose( comp );

		// The cache is refreshed first so the list copied on the next line comes from current
		// stored state.
		WebLoggerRegistry.get(BridgeManager.class).refreshBridgesCache();
		this.bridgesList = new ArrayList<ABridgeConfiguration>( WebLoggerRegistry.get(BridgeManager.class).getAllBridges(false) );
		this.bridgesToBeDeleted = new ArrayList<ABridgeConfiguration>();

		this.bridgesGrid.setRowRenderer( new RemoteAssistanceConfigurationRowRenderer( new GenericNotifierCarryingObject()
		{
			@Override
			public void onNotify( Object bridgeConfig )
			{
				// A null argument is ignored; otherwise the bridge leaves the grid at once but is
				// deleted from storage only by onSave.
				if ( bridgeConfig != null )
				{
					RemoteAssistanceConfigurationController.this.bridgesList.remove( bridgeConfig );
					RemoteAssistanceConfigurationController.this.bridgesToBeDeleted.add( ( ABridgeConfiguration ) bridgeConfig );
					RemoteAssistanceConfigurationController.this.updateGridModel();
				}
			}
		}, buttonBar ) );
		this.updateGridModel();
	}

	private void updateGridModel()
	{
		// A live ListModelList uses bridgesList itself rather than a copy, so a new model is built
		// after each list change to redraw the rows.
		this.bridgesGrid.setModel( new ListModelList( this.bridgesList, true ) );
	}

	@ZkEvent( id = "buttonBar", event = "onUndo" )
	public void onUndo( Event event ) throws Exception
	{
		logger.debug( "Annullamento richiesto" );

		// The list is reloaded from stored state and pending deletions are discarded.
		Bridges.reInit();
		// Runs after Bridges.reInit so getAllBridges reads the cache only after it has been
		// refreshed.
		WebLoggerRegistry.get(BridgeManager.class).refreshBridgesCache();
		this.bridgesList = new ArrayList<ABridgeConfiguration>( WebLoggerRegistry.get(BridgeManager.class).getAllBridges(false) );
		this.bridgesToBeDeleted.clear();
		this.updateGridModel();
		buttonBar.setDirty( false );
	}

	@ZkEvent( id = "buttonBar", event = "onSave" )
	public void onSave() throws Exception
	{
		// Descriptions seen so far; a repeat stops the save before anything is written. For
		// example, descriptions "A", "B", "A" fail on the third row with an error and no bridge is
		// saved or removed. Two null descriptions also count as duplicates.
		List<String> bridgesName = new ArrayList<String>();
		// prima verifica che la descrizione non sia già assegnata ad un altro bridge
		for ( int idx = 0; idx < bridgesGrid.getModel().getSize(); idx++ )
		{
			ABridgeConfiguration config = ( ( ABridgeConfiguration ) bridgesGrid.getModel().getElementAt( idx ) );
			if ( bridgesName.contains( config.getDescription() ) )
			{
				MessageBoxUtil.showError( "remoteassistance.config.error.duplicatedDescription" );
				return;
			}
			bridgesName.add( config.getDescription() );
		}

		// Every shown bridge is saved and relinked, whether or not it was edited; deletions are
		// applied only after all saves.
		for ( int idx = 0; idx < bridgesGrid.getModel().getSize(); idx++ )
		{
			ABridgeConfiguration config = ( ( ABridgeConfiguration ) bridgesGrid.getModel().getElementAt( idx ) );
			WebLoggerRegistry.get(BridgeManager.class).saveBridge( config );
			WebLoggerRegistry.get(BridgeManager.class).relink( config.getUUID() );
		}

		for ( ABridgeConfiguration config : bridgesToBeDeleted )
		{
			WebLoggerRegistry.get(BridgeManager.class).removeBridge( config );
		}

		// Cleared only when the checks passed and all writes returned without throwing.
		buttonBar.setDirty( false );
	}
}
