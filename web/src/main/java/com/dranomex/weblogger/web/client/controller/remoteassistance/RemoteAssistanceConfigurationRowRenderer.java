/*
 * Builds one grid row per bridge configuration, with controls that write the user's changes
 * straight into the configuration object and mark the shared button bar dirty. Changes stay in
 * memory until the owner reads the edited objects when it saves. Deleting a row is handed to the
 * notifier from the constructor. Choosing an event or editing sockets opens modal ZUL windows,
 * whose results come back through a PopupCloseNotifier or through the configuration object passed
 * to the window.
 */
package com.dranomex.weblogger.web.client.controller.remoteassistance;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.GenericNotifierCarryingObject;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@SuppressWarnings( "unchecked" )
public class RemoteAssistanceConfigurationRowRenderer implements RowRenderer
{
	/**
	 * ZUL page for the event selector popup opened by openModalWindow.
	 */
	public static final String ZUL_SOURCE_EVENTS = "/config/cloud/variablesRightsSelectorPopupEvents.zul";

	/**
	 * Called with a row's configuration when that row's delete button is clicked.
	 */
	private GenericNotifierCarryingObject updateModelNotifier;
	/**
	 * Marked dirty by every control change in every row.
	 */
	private ButtonBar bar;

	public RemoteAssistanceConfigurationRowRenderer( GenericNotifierCarryingObject updateModelNotifier, ButtonBar bar )
	{
		this.updateModelNotifier = updateModelNotifier;
		this.bar = bar;
	}

	@Override
	public void render( final Row row, Object data ) throws Exception
	{
		final ABridgeConfiguration config = (ABridgeConfiguration) data;

		final Checkbox enableCheckbox;
		final Radio alwaysActiveRadio;
		final Radio onEventRadio;
		final Button eventChooser;
		final Button socketsButton;
		final Button deleteBridgeButton;

		final Textbox description;
		final Label deviceIdLabel;

		description = new Textbox( config.getDescription() );
		// Device column text is the device description followed by its id, e.g. "Pump (devId:12)"
		// for device 12. It is empty when the id is null or XcfgService reports no such device.
		String deviceLabel = config.getDeviceId() != null && WebLoggerRegistry.get(XcfgService.class).deviceExists( config.getDeviceId().intValue() )
		                                         ? WebLoggerRegistry.get(XcfgService.class).getDevice( config.getDeviceId().intValue() ).getDescription() + " (devId:"
		                                                                                      + config.getDeviceId() + ")"
		                                         : "";
		deviceIdLabel = new Label( deviceLabel );

		enableCheckbox = new Checkbox();
		alwaysActiveRadio = new Radio();
		onEventRadio = new Radio();
		eventChooser = new Button();
		socketsButton = new Button( "..." );
		deleteBridgeButton = new Button();

		// Eight cells are appended in a fixed order. For bridges that aren't custom, the sockets
		// and delete cells hold an empty Label, so later cells keep their positions.
		row.appendChild( enableCheckbox );
		row.appendChild( description );
		row.appendChild( deviceIdLabel );
		row.appendChild( !config.isCustomBridge() ? new Label( "" ) : socketsButton );
		row.appendChild( alwaysActiveRadio );
		row.appendChild( onEventRadio );
		row.appendChild( eventChooser );
		row.appendChild( !config.isCustomBridge() ? new Label( "" ) : deleteBridgeButton );

		description.setHflex( "true" );
		// Each edit goes straight into the configuration when the textbox fires onChange.
		description.addEventListener( "onChange", new EventListener()
		{
			@Override
			public void onEvent(Event event) throws Exception
			{
				config.setDescription( description.getValue() );
				bar.setDirty( true );
			}
		} );

		enableCheckbox.setChecked( config.isEnabled() );
		// When the stored configuration is disabled, the row's other controls start disabled; this
		// is decided once, at render time.
		description.setDisabled( !enableCheckbox.isChecked() );
		socketsButton.setDisabled( !enableCheckbox.isChecked() );
		alwaysActiveRadio.setDisabled( !enableCheckbox.isChecked() );
		onEventRadio.setDisabled( !enableCheckbox.isChecked() );
		eventChooser.setDisabled( !enableCheckbox.isChecked() );
		deleteBridgeButton.setDisabled( !enableCheckbox.isChecked() );
		enableCheckbox.addEventListener( "onCheck", new EventListener()
		{
			@Override
			public void onEvent(Event event) throws Exception
			{
				bar.setDirty( true );

				config.setEnabled( enableCheckbox.isChecked() );

				// verifica se la configurazione ha almeno una porta configurata
				if ( enableCheckbox.isChecked() && ( config.getSocketsPairs() == null || config.getSocketsPairs().isEmpty() ) )
				{
					// If the bridge is enabled while it has no socket pairs (null or empty list),
					// both the checkbox and the configuration are set back to disabled and an
					// error is shown; the bar stays dirty.
					enableCheckbox.setChecked( false );
					config.setEnabled( false );
					MessageBoxUtil.showError( "remoteassistance.config.error.noports" );
				}
			}
		} );

		alwaysActiveRadio.setChecked( !config.isEventActivated() );
		alwaysActiveRadio.addEventListener( "onCheck", new EventListener()
		{
			@Override
			public void onEvent( Event event ) throws Exception
			{
				// The two radios are kept mutually exclusive by hand: each listener sets the
				// configuration flag and the other radio. Unchecking always-active enables the
				// event chooser only if the enable checkbox is checked.
				if ( alwaysActiveRadio.isChecked() )
				{
					config.setEventActivated( false );
					onEventRadio.setChecked( false );
					eventChooser.setDisabled( true );
				}
				else
				{
					config.setEventActivated( true );
					onEventRadio.setChecked( true );
					eventChooser.setDisabled( !enableCheckbox.isChecked() );
				}
				bar.setDirty( true );
			}
		} );
		onEventRadio.setChecked( config.isEventActivated() );
		onEventRadio.addEventListener( "onCheck", new EventListener()
		{
			@Override
			public void onEvent( Event event ) throws Exception
			{
				// Checking on-event enables the event chooser directly and clears always-active.
				if ( onEventRadio.isChecked() )
				{
					config.setEventActivated( true );
					alwaysActiveRadio.setChecked( false );
					eventChooser.setDisabled( false );
				}
				else
				{
					config.setEventActivated( false );
					alwaysActiveRadio.setChecked( true );
					eventChooser.setDisabled( true );
				}
				bar.setDirty( true );
			}
		} );

		// A check image means an event is already chosen; the plus image means none is chosen.
		eventChooser.setImage( config.getEventId() != null ? "/images/check.png" : "/images/plus.png" );
		// Overrides the disabled state set from the enable checkbox, so the chooser starts enabled
		// exactly when the on-event radio is checked.
		eventChooser.setDisabled( !onEventRadio.isChecked() );
		eventChooser.addEventListener( "onClick", new EventListener()
		{
			@Override
			public void onEvent(Event event) throws Exception
			{
				PopupCloseNotifier popup = new PopupCloseNotifier()
				{
					@Override
					public void onOkPressed( Map<String, Object> returnParams )
					{
						// Only the first selected event is kept: e.g. events ["42", "7"] set
						// eventId 42. A null set, a null or empty list, or a null first entry
						// clears the event.
						AuthorizationSet auth = ( AuthorizationSet ) returnParams.get( "authorizationSet" );

						if ( auth != null && auth.getEventsList() != null && auth.getEventsList().size() > 0 && auth.getEventsList().get( 0 ) != null )
						{
							config.setEventId( Long.valueOf( auth.getEventsList().get( 0 ) ) );
						}
						else
						{
							config.setEventId( null );
						}

						// After the popup, a cleared event shows the modify image rather than the
						// plus shown at first render.
						eventChooser.setImage( config.getEventId() != null ? "/images/check.png" : "/images/modify_16.png" );

						bar.setDirty( true );
					}

					// Cancel, delete and the no-argument OK leave the configuration and the dirty
					// flag unchanged.
					@Override
					public void onOkPressed()
					{
					}

					@Override
					public void onDeletePressed()
					{
					}

					@Override
					public void onCancelPressed()
					{
					}
				};

				openModalWindow( config, popup );
			}
		} );

		socketsButton.addEventListener( "onClick", new EventListener()
		{
			@Override
			public void onEvent( Event event ) throws Exception
			{
				// The sockets page receives the configuration object itself, plus the description
				// textbox's current text as its title.
				Map<String, Object> args = new HashMap<String, Object>();
				args.put( "bridgeConfig", config );
				args.put( "title", description.getValue() );

				Window window = ( Window ) Executions.createComponents( "/config/RemoteAssistance/remoteassistancesockets.zul", null, args );

				try
				{
					window.doModal();
				}
				catch ( Exception e )
				{
					MessageBoxUtil.showError( "errMsg.genericError" );
				}

				// Marked dirty once the window has been handled, whether or not the sockets
				// changed or an error was shown.
				bar.setDirty( true );
			}
		} );


		deleteBridgeButton.setImage( "/images/delete.png" );
		deleteBridgeButton.setTooltiptext( Labels.getLabel( "remoteassistance.config.delete" ) );
		deleteBridgeButton.setDisabled( !config.isCustomBridge() );

		deleteBridgeButton.addEventListener( "onClick", new EventListener()
		{
			@Override
			public void onEvent( Event event ) throws Exception
			{
				// In RemoteAssistanceConfigurationController the notifier moves this configuration
				// to the pending-deletion list and rebuilds the grid; storage is not touched here.
				updateModelNotifier.onNotify( config );
				bar.setDirty( true );
			}
		} );
	}

	/**
	 * Opens the event selector as a modal. The authorization set is preloaded with the
	 * configuration's current event id as a string so the popup starts from it, and choices come
	 * back through the given notifier. An exception from doModal shows a generic error instead of
	 * propagating.
	 */
	protected void openModalWindow( ABridgeConfiguration config, PopupCloseNotifier popup )
	{
		Map<String, Object> args = new HashMap<String, Object>();

		AuthorizationSet authSet = new AuthorizationSet();

		if ( config != null && config.getEventId() != null )
		{
			authSet.getEventsList().add( config.getEventId().toString() );
		}

		args.put( "authorizationSet", authSet );
		args.put( "serviceType", ServiceType.BRIDGES );
		args.put( "popupCloseNotifier", popup );

		Window window = ( Window ) Executions.createComponents( ZUL_SOURCE_EVENTS, null, args );

		try
		{
			window.doModal();
		}
		catch ( Exception e )
		{
			MessageBoxUtil.showError( "errMsg.genericError" );
		}
	}
}
