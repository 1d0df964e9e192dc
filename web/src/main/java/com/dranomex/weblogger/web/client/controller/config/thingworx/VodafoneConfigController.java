/*
 * Drives one Vodafone service tab. getWidget reads the tab's arguments from the current execution:
 * the service config, the shared button bar, the remove notifier, the tab id and the new flag.
 * Host, app key and port are then filled from weblogger.properties where the config lacks them,
 * and the widgets are loaded from the config. Each widget change writes straight into the shared
 * service configuration object and marks the button bar dirty, so the parent controller's save
 * picks the edits up. The connection test checks the port, host and app key widgets before calling
 * the ThingWorx client helper, then shows its message in the result textbox.
 */
package com.dranomex.weblogger.web.client.controller.config.thingworx;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.services.thingworx.ThingClientHelper;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigController;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Button;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "vodafoneConfigCtl")
public class VodafoneConfigController extends ServiceConfigController {
    
	private static final Logger logger = LoggerFactory.getLogger(VodafoneConfigController.class);
    	
    @ZkComponent
    public Textbox hostTextbox;
    @ZkComponent
    public Textbox appKeyTextbox;
    @ZkComponent
    public Textbox testResultTextb;
    @ZkComponent
    public Button testConnectionButton;
    
    @ZkComponent
    public Spinner periods4FullSendIfSaverModSpinner;
    
    @ZkComponent
    public Spinner hoursSpinner;
    @ZkComponent
    public Spinner minutesSpinner;
    @ZkComponent
    public Spinner secondsSpinner;
    @ZkComponent
    public Spinner portSpinner;
    @ZkComponent
    public Spinner millisSpinner;
    
    /**
     * Message key handed to the variable-rights popup for this service type.
     */
    protected static final String VODAFONE_SERVICE_MSG = "thingworx.error.service";
    
    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        // getWidget must run before anything calls getServiceConfig, since serviceConfig, idx,
        // buttonBar and removeNotifier are only assigned there from the execution arguments.
        super.doAfterCompose(comp);
        getWidget();
        
        //carica e setta i dati relativi al tab
        final WebLoggerConfig wlConfig = WebLoggerRegistry.get(WebLoggerConfig.class);
        // Prende il file weblogger.properties
        PropertiesConfiguration config = wlConfig.getConfig("weblogger.properties");
    	// Missing keys get placeholders: "-" for host and app key, 0 for port. The reads below
    	// then find a value in the file.
    	if(!config.containsKey("VODAFONE_INVENT_HOST")) {
    		config.setProperty("VODAFONE_INVENT_HOST", new String("-"));
		}
    	if(!config.containsKey("VODAFONE_INVENT_APPKEY")) {
    		config.setProperty("VODAFONE_INVENT_APPKEY", new String("-"));
		}
    	if(!config.containsKey("VODAFONE_INVENT_PORT")) {
    		config.setProperty("VODAFONE_INVENT_PORT", new Integer(0));
		}
    	
    	// Autosave makes later property changes made through this PropertiesConfiguration get
    	// written back to its file.
    	config.setAutoSave(true);
    	
    	// The service config takes host, app key and port from weblogger.properties only where
    	// it carried in no value of its own.
    	getServiceConfig().setHost(StringUtils.defaultIfEmpty(getServiceConfig().getHost(), config.getString("VODAFONE_INVENT_HOST",new String("-"))));
    	getServiceConfig().setAppKey(StringUtils.defaultIfEmpty(getServiceConfig().getAppKey(), config.getString("VODAFONE_INVENT_APPKEY",new String("-"))));
    	// A port that is null, zero or below counts as unset. For example, a config port of 0 with
    	// the file holding 8443 gives 8443, while a config port of 443 stays 443.
    	final Integer servicePort = getServiceConfig().getPort();
    	getServiceConfig().setPort((servicePort != null && servicePort.intValue() > 0) ? servicePort : config.getInteger("VODAFONE_INVENT_PORT", new Integer(0)));
    	
    	hostTextbox.setValue(getServiceConfig().getHost());
    	appKeyTextbox.setValue(getServiceConfig().getAppKey());
    	portSpinner.setValue(getServiceConfig().getPort());
        // Only the sub-second remainder goes to millisSpinner; a delay of 3,723,250 ms shows 250.
        millisSpinner.setValue(getServiceConfig().getLogTimeDelay() % 1000);
        
        // Both methods are inherited. updateUI is overridden below so it reapplies the millisecond
        // remainder after the superclass refresh.
        init();
        updateUI();
    }

    @SuppressWarnings("unchecked")
	protected void getWidget() {
        // The arguments come from the map that VodafoneController.createArgs passes to
        // createComponents, so these "Vodafone..." keys must match the keys put there.
        final Map<String, Object> args = Executions.getCurrent().getArg();
        idx = (Integer) args.get("VodafoneTabId");
        buttonBar = (ButtonBar) args.get("VodafoneButtonBar");
        // A missing VodafoneNewPanel argument is treated as an existing tab (false).
        isNew = (args.get("VodafoneNewPanel") != null) ? ((Boolean) args.get("VodafoneNewPanel")).booleanValue() : false;
        serviceConfig = (VodafoneServiceConfiguration) args.get("VodafoneServiceConfig");
        removeNotifier = (RemoveTabNotifier) args.get("VodafoneRemoveNotifier");
    }
    
	/**
	 * Checks the widget values, not the service config, and shows at most one error: port first,
	 * then host, then app key. It returns false when any check fails.
	 */
	protected boolean validateConfig() {
    	boolean valid =  true; 
    	final Integer port = portSpinner.getValue();
        final String hostName = hostTextbox.getValue();
        final String apiKey = appKeyTextbox.getValue();
        
    	if(port.intValue() <= 0) {
    		MessageBoxUtil.showError("thingworx.portRefused");
    		valid =  false;
    	} 
    	// When both host and app key are empty, only the host message is shown.
    	if(valid && (StringUtils.isEmpty(hostName) || StringUtils.isEmpty(apiKey))){
    		valid = false;
    		if( StringUtils.isEmpty(hostName)) { 
	    		MessageBoxUtil.showError("thingworx.noHostName");
	    	} else if(StringUtils.isEmpty(apiKey)) {
	    		MessageBoxUtil.showError("thingworx.noAppKey");
	    	}
    	}
    	return valid;
	}

	@ZkEvent(id = "testConnectionButton", event = "onClick")
    public void onTestConnectionButton() {
    	try {
    		// A validation failure returns without touching the result textbox, so the textbox
    		// keeps the previous test's text.
    		if(!validateConfig()) {
    			return;
    		}
    		
        	testResultTextb.setText(createVodafoneService());
        	
        } catch (final Throwable t) {
            // Any Throwable thrown here is logged and shown as the localized failure label, a
            // colon and the exception's localized message.
            logger.error("Eccezione durante il tentativo di connessione", t);
            testResultTextb.setText(getLabelFailed() + ": " + t.getLocalizedMessage());
        }
    }

	protected String getLabelFailed() {
		return Labels.getLabel("thingworx.testVodafone.failed");
	}

    /**
     * Narrows the inherited serviceConfig, relying on getWidget having stored a
     * VodafoneServiceConfiguration.
     */
    private VodafoneServiceConfiguration getServiceConfig() {
        return (VodafoneServiceConfiguration) this.serviceConfig;
    }

    @ZkEvent(id = "selectVarRightsButton", event = "onClick")
    public void onSelectVarRightsButtonPressed() {
        // Opens the rights selector on this service's authorization set. Edits made there land on
        // the same object the parent controller validates and saves.
        openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetryReadWriteColumn.zul", ServiceType.VODAFONE_INVENT,
                this.serviceConfig.getAuthorizationSet(), this.variablesRightsPopupCloseNotifier, VODAFONE_SERVICE_MSG);
    }

    @ZkEvent(id = "hoursSpinner", event = "onChange")
    public void onChangeHoursSpinner() {
        changeValueSpinners();
        updateUI();
    }

    @ZkEvent(id = "minutesSpinner", event = "onChange")
    public void onChangeMinutesSpinner() {
        changeValueSpinners();
        updateUI();
    }

    @ZkEvent(id = "secondsSpinner", event = "onChange")
    public void onChangeSecondsSpinner() {
        changeValueSpinners();
        updateUI();
    }

    @ZkEvent(id = "millisSpinner", event = "onChange")
    public void onChangeMillisSpinner() {
        changeValueSpinners();
        updateUI();
    }

    private void changeValueSpinners() {
        // Rebuilds the delay in milliseconds from the four spinners. For example, 1 h, 2 min, 3 s
        // and 250 ms give ((3600+120+3)*1000)+250 = 3,723,250.
        this.serviceConfig.setLogTimeDelay((((hoursSpinner.getValue().intValue() * 3600) + (minutesSpinner.getValue().intValue() * 60) + secondsSpinner
                .getValue().intValue())
                * 1000)
                + (millisSpinner.getValue().intValue()));
        // A total under one second switches the service to streaming only; for example, 0 h, 0
        // min, 0 s and 800 ms gives 800.
        if (this.serviceConfig.getLogTimeDelay() < 1000) {
            this.serviceConfig.setOnlyStreaming(true);
        }
        this.buttonBar.setDirty(true);
    }
    
    @ZkEvent(id = "portSpinner", event = "onChange")
    public void onChangePortSpinner() {
        // Port, app key and host edits update only the service config; weblogger.properties keeps
        // the values written in doAfterCompose.
        getServiceConfig().setPort(portSpinner.getValue());
        this.buttonBar.setDirty(true);
        updateUI();
    }
    
    @Override
    @ZkEvent(id = "periods4FullSendIfSaverModSpinner", event = "onChange")
	public void onChangePeriods4FullSendIfSaverModSpinner() {
        // The periods value goes to the service config unchecked and marks the bar dirty like the
        // other editors.
        this.serviceConfig.setPeriodsForFullSend(periods4FullSendIfSaverModSpinner.getValue());
        this.buttonBar.setDirty(true);
        updateUI();
	}

    @ZkEvent(id = "appKeyTextbox", event = "onChange")
    public void onChangeAppKeyTextbox() {
        getServiceConfig().setAppKey(appKeyTextbox.getValue());
        this.buttonBar.setDirty(true);
        updateUI();
    }
    
    @ZkEvent(id = "hostTextbox", event = "onChange")
    public void onChangeHostTextbox() {
        getServiceConfig().setHost(hostTextbox.getValue());
        this.buttonBar.setDirty(true);
        updateUI();
    }
    
    @Override
    @ZkEvent(id = "enableServiceCheckbox", event = "onCheck")
    public void onCheckEnable() {
    	getServiceConfig().setServiceEnabled(enableServiceCheckbox.isChecked());
        this.buttonBar.setDirty(true);
        updateUI();
    }
    
    @ZkEvent(id = "saverTelemetryCheckbox", event = "onCheck")
    public void onSaverTelemetryEnabled() {
    	this.serviceConfig.setSaverTelemetry(saverTelemetryCheckbox.isChecked());
    	this.buttonBar.setDirty(true);
    	updateUI();
    }

    @ZkEvent(id = "removeTabButton", event = "onClick")
    public void onRemoveButton() {
        // Hands the tab id to the parent's notifier, which moves the config from the save map to
        // the remove map and detaches this tab's components.
        this.removeNotifier.tabIdToRemove(this.idx);
        this.buttonBar.setDirty(true);
        updateUI();
    }

	@Override
    protected void updateUI() {
        super.updateUI();
        // Keeps the millis spinner at the delay's remainder; for example, 1,500 ms shows 500.
        millisSpinner.setValue(this.serviceConfig.getLogTimeDelay() % 1000);
    }

    @Override
    protected String getStatusString() {
        // The status key is per service instance; service id 3 gives "VODAFONE_STATUS_3".
        return "VODAFONE_STATUS_" + this.serviceConfig.getServiceId();
    }
    private String createVodafoneService(){
		// This default text is returned only when testConnection throws an Exception, and the
		// exception's message is appended to it.
		String returnMessage = new String("Not Connected!");
    	try {
    		returnMessage = ThingClientHelper.testConnection(hostTextbox.getValue(), portSpinner.getValue(), appKeyTextbox.getValue());
        }
        catch (final Exception e) {
        	returnMessage += " " + e.getMessage();                	
        }
    	return returnMessage;
    }
}
