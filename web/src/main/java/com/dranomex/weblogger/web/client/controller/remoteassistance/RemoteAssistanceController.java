/*
 * Shows all bridges in a grid with one button that blocks or unblocks external connections for
 * every bridge, and a timer that rebuilds the grid. The button's label also serves as its state:
 * it reads the link-all label while connections are blocked and the unlink-all label otherwise.
 * The label is set from BridgeManager at compose time and flipped on each click.
 */
package com.dranomex.weblogger.web.client.controller.remoteassistance;

import com.dranomex.weblogger.bridge.BridgeManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Timer;

@Controller
@ZkController( name = "remoteAssistanceCtl" )
public class RemoteAssistanceController extends DLComposer
{
	private static final Logger logger = LoggerFactory.getLogger(RemoteAssistanceController.class);

	/**
	 * Static, so shared by all instances of this controller; created on the first compose and kept
	 * afterwards.
	 */
	private static List<Long> blockedBridges;

	@ZkComponent
	private Grid bridgesGrid;
	@ZkComponent
	private Button linkunlinkAll;
	@ZkComponent
	private Timer timer;

	private List<ABridgeConfiguration> bridgesList;

	@SuppressWarnings( "unchecked" )
	@Override
	public void doAfterCompose( Component comp ) throws Exception
	{
		super.doAfterCompose( comp );

		if ( blockedBridges == null )
		{
			blockedBridges = new ArrayList<Long>();
		}

		// The label comes from BridgeManager's current blocking state, so a page opened after
		// blocking offers to link again.
		linkunlinkAll.setLabel( WebLoggerRegistry.get(BridgeManager.class).hasExternalConnectionsBlocked() ? Labels.getLabel( "remoteassistance.linkall" )
		                                                                         : Labels.getLabel( "remoteassistance.unlinkall" ) );

		this.bridgesList = new ArrayList<ABridgeConfiguration>();

		this.bridgesList.addAll( WebLoggerRegistry.get(BridgeManager.class).getAllBridges(true) );

		this.bridgesGrid.setRowRenderer( new RemoteAssistanceRowRenderer() );

		this.updateGridModel();
	}

	private void updateGridModel()
	{
		this.bridgesGrid.setModel( new ListModelList( this.bridgesList, true ) );
	}

	@ZkEvents( events = { @ZkEvent( id = "linkunlinkAll" ) } )
	public void onLinkUnlinkAll()
	{
		// The label text picks the action. If it equals the link-all label, connections count as
		// blocked: they are unblocked and the label becomes unlink-all. Any other text blocks them
		// and sets the label to link-all.
		if ( linkunlinkAll.getLabel().compareTo( Labels.getLabel( "remoteassistance.linkall" ) ) == 0 )
		{
			logger.info("Received command for unlocking and re activating enabled bridges");
			linkunlinkAll.setLabel( Labels.getLabel( "remoteassistance.unlinkall" ) );
			WebLoggerRegistry.get(BridgeManager.class).unblockExternalConnections();
		}
		else
		{
			logger.info("Received command for blocking all enabled bridges");
			linkunlinkAll.setLabel( Labels.getLabel( "remoteassistance.linkall" ) );
			WebLoggerRegistry.get(BridgeManager.class).blockExternalConnections();
		}

		// Rebuilt over the same bridgesList, so the renderer draws each row again from those
		// objects.
		this.updateGridModel();
	}

	@ZkEvent( id = "timer", event = "onTimer" )
	public void onTimer( Event event ) throws Exception
	{
		// bridgesList is not reloaded here; each tick only builds a new model over it so the rows
		// are rendered again.
		this.updateGridModel();
	}
}
