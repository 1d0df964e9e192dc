/*
 * Renders one row per device in the IoT Central device-mapping listbox: the device id, its
 * description, an editable mapped id and a template download button. Edits go straight into the
 * mapped-device map of the configuration passed in, and mark the shared button bar dirty. The
 * configuration and button bar are supplied by the controller that builds the model.
 */
package com.dranomex.weblogger.web.client.controller.config.iotcentralService;

import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.iotcentraltemplate.IotCentralTemplate;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.google.gson.Gson;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Textbox;

public class IotCentralDeviceMappingListboxRenderer implements ListitemRenderer {
	protected static final Logger logger=LoggerFactory.getLogger(IotCentralDeviceMappingListboxRenderer.class);

	private IotCentralServiceConfiguration config;
	private ButtonBar buttonBar;

	public IotCentralDeviceMappingListboxRenderer( IotCentralServiceConfiguration config, ButtonBar buttonBar ){
		this.config = config;
		this.buttonBar = buttonBar;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void render( Listitem item, final Object data ) throws Exception {

		Listcell cell1 = new Listcell();
		Listcell cell2 = new Listcell();
		Listcell cell3 = new Listcell();
		Listcell cell4 = new Listcell();
		item.appendChild( cell1 );
		item.appendChild( cell2 );
		item.appendChild( cell3 );
		item.appendChild( cell4 );

		// Each data element is the controller's DeviceMappingListboxModel; it is cast again at
		// every use.
		cell1.appendChild( new Label( String.valueOf(((IotcentralServiceConfigController.DeviceMappingListboxModel)data).getDevId()) ));
		cell2.appendChild( new Label( ((IotcentralServiceConfigController.DeviceMappingListboxModel)data).getDescription() ));

		final Textbox tx = new Textbox( ((IotcentralServiceConfigController.DeviceMappingListboxModel)data).getIotCentralDevId() );
		tx.setHflex("100%");
		// Devices not involved in the authorization set get a read-only box, so their mapping can
		// only be edited once the set includes them.
		tx.setDisabled( !((IotcentralServiceConfigController.DeviceMappingListboxModel)data).isInvolved() );
		tx.addEventListener( "onChange", new EventListener(){

			@Override
			public void onEvent(Event event) throws Exception {
				// Keyed by the numeric device id. An existing mapping for that device is replaced
				// by the box's current text, and an emptied box stores an empty string.
				config.getMappedDevices().put( ((IotcentralServiceConfigController.DeviceMappingListboxModel)data).getDevId(), tx.getValue() );
				buttonBar.setDirty( true );
			}

		});
		cell3.appendChild( tx );

		Button bt = new Button( "Download template" );
		bt.setTooltiptext( "Download template for device " + ((IotcentralServiceConfigController.DeviceMappingListboxModel)data).getDescription() );
		bt.addEventListener( "onClick", new EventListener(){

			@Override
			public void onEvent( Event event ) throws Exception {
				File templateFile = null;
				// Any failure while building, writing or sending the file is only logged by its
				// message; the user gets no feedback.
				try{
					Gson gson=new Gson();
					IotCentralTemplate template = new IotCentralTemplate( ((IotcentralServiceConfigController.DeviceMappingListboxModel)data).getDevId() );
					// The file name is the description passed through removeStrangeCharacters. The
					// path is relative, so the file lands in the process working directory.
					templateFile = new File( "Template_device_" +
							IotCentralTemplate.removeStrangeCharacters( ((IotcentralServiceConfigController.DeviceMappingListboxModel)data).getDescription() ) +
							".json" );
					// The template is serialized with Gson, written out, and then offered to the
					// browser as a JSON download.
					FileUtils.writeStringToFile(templateFile, gson.toJson(template));
					Filedownload.save( templateFile, "application/json" );
				}catch(Exception e){ logger.error(e.getMessage()); }
			}

		});
		cell4.appendChild( bt );
	}
}
