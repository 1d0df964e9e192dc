/*
 * Drives one AWS IoT service tab of the cloud-services configuration. doAfterCompose reads the tab
 * index, button bar, AwsServiceConfiguration and remove notifier from the creation arguments. init
 * then sets the client-endpoint lock state and loads the key store, and updateUI pushes the
 * configuration into the widgets. Every edit handler writes into the shared configuration, marks
 * the button bar dirty and calls updateUI again. Topic textboxes show only the part after a
 * system-name prefix, and the handlers rebuild the full topic on change. The test button opens a
 * short-lived MQTT connection with the key store's AWS store.
 */
package com.dranomex.weblogger.web.client.controller.config.awsService;

import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.dao.MqttDAO;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub;
import com.dranomex.weblogger.web.client.controller.config.varrightsselector.VariableAndVirtualVariablesUtil;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.amazonaws.services.iot.client.AWSIotMqttClient;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Image;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Button;
import org.zkoss.zul.api.Checkbox;
import org.zkoss.zul.api.Label;

@Controller
@ZkController(name = "awsServiceConfigCtl")
public class AwsServiceConfigController extends ServiceConfigControllerMqttIotHub {

    /**
     * The endpoint icon's src swaps between these two file names, and clientendpoint() reads which
     * one is present to decide whether the endpoint is currently editable or locked.
     */
    private static final String IMAGE_CHECK = "check.png";
    private static final String IMAGE_DELETE = "delete.png";

    private static final String CONNECTION_ONLINE = "/images/online.png";
    private static final String CONNECTION_OFFLINE = "/images/offline.png";

    private static final String AWS_SERVICE_MSG = "aws.error.service";

    private static final long serialVersionUID = 7647205031196505893L;
    private static final Logger logger = LoggerFactory.getLogger(AwsServiceController.class);

    private AWSIotMqttClient awsIotClient = null;

    protected final String CUSTOM_TELEMERY = "cloud.service.selectVarRightsButtonLabel";
    protected final String CUSTOM_ALARMS = "cloud.service.selectCustomAlarmsRightsButtonLabel";
    protected final String CUSTOM_EVENTS = "cloud.service.selectEventsRightsButtonLabel";

    /**
     * Filled by init; it keeps its earlier value (null on the first call) if loading throws, and
     * updateUI then disables the test button.
     */
    KeyStoreLoader keyStore;
    boolean modifiedCertificate = false;
    boolean modifiedPrivateKey = false;
    private Checkbox trigger;

    @ZkComponent
    private Checkbox enableServiceCheckbox;

    @ZkComponent
    private Label testConnection;

    @ZkComponent
    private Label clientendpointHidden;

    @ZkComponent
    private Textbox clientendpointTextbox;

    @ZkComponent
    private Button testConnectionButton;

    @ZkComponent
    private Image statusconnection;
	
	@ZkComponent
	private Image clientendpoint;


    @ZkComponent
    Label telemetryTopicStartLabel;
    @ZkComponent
    Label alarmsTopicStartLabel;
    @ZkComponent
    Label eventsTopicStartLabel;
    @ZkComponent
    Label receivedCommandsTopicStartLabel;

    @ZkComponent
    Textbox telemetryTopicTextbox;
    @ZkComponent
    Textbox alarmsTopicTextbox;
    @ZkComponent
    Textbox eventsTopicTextbox;
    @ZkComponent
    Textbox receivedCommandsTopicTextbox;



    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        Map<String, Object> args = Executions.getCurrent().getArg();
        // These fields must be set before init, because init and updateUI read serviceConfig and
        // buttonBar.
        idx = (Integer) args.get("awsTabId");
        buttonBar = (ButtonBar) args.get("awsButtonBar");
        serviceConfig = (AwsServiceConfiguration) args.get("awsServiceConfig");
        removeNotifier = (RemoveTabNotifier) args.get("awsRemoveNotifier");
        // A missing awsNewPanel argument counts as false.
        isNew = args.get("awsNewPanel") != null ? (boolean) args.get("awsNewPanel") : false;
        init();

        this.trigger = (Checkbox) args.get("trigger");
        // The connection status icon stays hidden until the first test is run.
        statusconnection.setVisible(false);
    }

    @Override
    protected void init() {
        super.init();

        // A stored non-blank endpoint is shown locked: the textbox is hidden and disabled, the
        // label shows the system name, and the icon becomes the delete image. Otherwise an empty,
        // editable textbox is shown with the check icon.
        if (!StringUtils.isBlank(getServiceConfig().getClientEndpoint())) {	
        	clientendpointTextbox.setDisabled(true);
        	clientendpointTextbox.setVisible(false);
        	clientendpointHidden.setValue(SystemUtils.getSystemName());
        	clientendpointHidden.setVisible(true);
        	clientendpoint.setSrc(clientendpoint.getSrc().replace(IMAGE_CHECK, IMAGE_DELETE));
        } else {	
        	clientendpointTextbox.setDisabled(false);
        	clientendpointTextbox.setVisible(true);
        	clientendpointTextbox.setText("");
        	clientendpointHidden.setVisible(false);
        	clientendpoint.setSrc(clientendpoint.getSrc().replace(IMAGE_DELETE, IMAGE_CHECK));
        }

        // A key store failure is only printed; init still goes on to updateUI.
        try {
            keyStore = KeyStoreLoader.getInstance();
        } catch (WebloggerKeyStoreException e) {
            e.printStackTrace();
        }


        updateUI();

    }

    @Override
    protected String getStatusString()  {
        // The key is unique per service, e.g. service id 3 gives "AWS_STATUS3".
        return "AWS_STATUS" + serviceConfig.getServiceId();
    }

    /**
     * Builds the union of readables, alarmables and writables in that order. Alarmables and
     * writables are added only when not already present. Example: readables [a,b], alarmables
     * [b,c], writables [c,d] give [a,b,c,d]. The copy keeps editedSet's own lists unchanged.
     */
    protected static List<String> getElementSelected(AuthorizationSet editedSet) {

        List<String> principalList = new ArrayList<String>(editedSet.getReadablesList());
        List<String> alarmablesList = editedSet.getAlarmablesList();

        for (String alarm : alarmablesList) {
            if (!principalList.contains(alarm)) {
                principalList.add(alarm);
            }
        }

        List<String> writablesList = editedSet.getWritablesList();
        for (String write : writablesList) {
            if (!principalList.contains(write)) {
                principalList.add(write);
            }
        }

        return principalList;
    }

    private AwsServiceConfiguration getServiceConfig() {
        return (AwsServiceConfiguration) serviceConfig;
    }

    /**
     * Stops at the first invalid configuration and shows a single error for it. An empty map
     * passes. The telemetry check uses isEmpty, so a whitespace-only topic is accepted here.
     */
    public boolean validateConfig(Map<Integer, AwsServiceConfiguration> configMap) {
        for (AwsServiceConfiguration conf : configMap.values()) {
            if (StringUtils.isEmpty(conf.getTelemetryTopic())) {
                MessageBoxUtil.showError("aws.service.error.compileTelemetryTopic");
                return false;
            }
            if (!VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
                MessageBoxUtil.showError("cloud.service.error.selectVariables");
                return false;
            }
        }
        return true;
    }



    @ZkEvent(id = "clientendpointTextbox", event = "onChange")
	public void clientendpointOnChange(final Textbox txt) {
        // The raw typed text becomes the endpoint at once; locking is handled separately by
        // clientendpoint().
        getServiceConfig().setClientEndpoint(txt.getValue());
        buttonBar.setDirty(true);
    }

    @ZkEvent(id = "clientendpoint", event = "onClick")
	public void clientendpoint(final Image image) {
		// The check icon means the endpoint is still editable, so this click locks it. The delete
		// icon means it is locked, so the click unlocks it.
		final boolean disabled = image.getSrc().contains(IMAGE_CHECK);
		// Locking needs a non-blank endpoint; otherwise an error is shown and neither the widgets
		// nor the configuration change.
		if (disabled && StringUtils.isBlank(clientendpointTextbox.getValue())) {
			MessageBoxUtil.showError("aws.service.connectionerrorendpoint");
		} else {	
			clientendpointTextbox.setDisabled(disabled);
			clientendpointTextbox.setVisible(!disabled);
			clientendpointHidden.setVisible(disabled);
			clientendpointHidden.setValue(SystemUtils.getSystemName());
			if(disabled) {
				image.setSrc(image.getSrc().replace(IMAGE_CHECK, IMAGE_DELETE));
			}
			else {
				image.setSrc(image.getSrc().replace(IMAGE_DELETE, IMAGE_CHECK));
			}
			// The endpoint is copied from the textbox in both directions; unlocking does not clear
			// it.
			getServiceConfig().setClientEndpoint(clientendpointTextbox.getValue());
			buttonBar.setDirty(true);
		}
	}

    @ZkEvent(id = "testConnectionButton", event = "onClick")
    public void testConnectionButtonclicked(final Button b) {


        try {
            // The checks run in order: blank endpoint, then missing AWS store or password, then a
            // real connection. Each failure shows the base error text plus its reason and the
            // offline image.
            if (StringUtils.isBlank(getServiceConfig().getClientEndpoint())) {
                testConnection.setValue(Labels.getLabel("aws.service.connectionerror") + ": " + Labels.getLabel("aws.service.connectionerrorendpoint"));
                statusconnection.setSrc(CONNECTION_OFFLINE);
            } else if (keyStore.getAWSStore() == null || keyStore.getAWSStorePassword() == null) {
                testConnection.setValue(Labels.getLabel("aws.service.connectionerror") + ": " + Labels.getLabel("aws.service.connectionerrorconnectionerrorstore"));
                statusconnection.setSrc(CONNECTION_OFFLINE);
            } else {
                // A random client id per test keeps repeated tests from sharing one MQTT session
                // id. The client exists only for this test and is disconnected right after
                // success.
                awsIotClient = new AWSIotMqttClient(getServiceConfig().getClientEndpoint(), "sdk-java" + UUID.randomUUID().toString(), keyStore.getAWSStore(), keyStore.getAWSStorePassword());
                // Waits up to 1000 ms; a timeout or refusal throws and lands in the catch below
                // with its message.
                awsIotClient.connect(1000);
                testConnection.setValue(Labels.getLabel("aws.service.connectionOk"));
                statusconnection.setSrc(CONNECTION_ONLINE);
                awsIotClient.disconnect();
            }
        } catch (Exception e) {
            logger.error("connection error");
            testConnection.setValue(Labels.getLabel("aws.service.connectionerror") + ": " + e.getMessage());
            statusconnection.setSrc(CONNECTION_OFFLINE);
        }
        // The status icon is shown after every outcome, including exceptions.
        statusconnection.setVisible(true);
    }

    protected void openModalWindow(String zulSource, ServiceType serviceType, AuthorizationSet authorizationSet, PopupCloseNotifier variablesRightsPopupCloseNotifier) {
        logger.debug("Open Window");
        Map<String, Object> args = new HashMap<String, Object>();
        // The popup receives a copy, so its edits do not touch the live set; the live set changes
        // only through what the notifier does with the result.
        args.put("authorizationSet", cloneAuthorizationSet(authorizationSet));
        args.put("serviceType", serviceType);
        args.put("popupCloseNotifier", variablesRightsPopupCloseNotifier);
        Window window = (Window) Executions.createComponents(zulSource, null, args);
        try {
        	window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione diritti inoltro", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
		// Runs whether or not the popup opened or anything changed, so opening the selector alone
		// marks the configuration dirty.
		buttonBar.setDirty(true);
		updateUI();
	}

    @Override
    protected AuthorizationSet cloneAuthorizationSet(AuthorizationSet set) {
        // A null set gives null. Otherwise only the id, the service type and the ten lists below
        // are carried over; the elements themselves are shared, only the lists are new.
        if (set != null) {
            AuthorizationSet clone = new AuthorizationSet();
            clone.setAuthorizationSetId(set.getAuthorizationSetId());
            clone.setServiceType(set.getServiceType());

            // Attuali
            clone.getReadablesList().addAll(set.getReadablesList());
            clone.getWritablesList().addAll(set.getWritablesList());
            clone.getAlarmablesList().addAll(set.getAlarmablesList());
            clone.getCustomAlarmsList().addAll(set.getCustomAlarmsList());
            clone.getEventsList().addAll(set.getEventsList());
            // Aggregati
            clone.getCustomStudiesActualValueEnabledList().addAll(set.getCustomStudiesActualValueEnabledList());
            clone.getCustomStudiesMinValueEnabledList().addAll(set.getCustomStudiesMinValueEnabledList());
            clone.getCustomStudiesMaxValueEnabledList().addAll(set.getCustomStudiesMaxValueEnabledList());
            clone.getCustomStudiesAverageValueEnabledList().addAll(set.getCustomStudiesAverageValueEnabledList());
            clone.getCustomStudiesStdDevValueEnabledList().addAll(set.getCustomStudiesStdDevValueEnabledList());
            return clone;
        }
        return null;
    }

    @Override
    protected void updateUI() {
        super.updateUI();


        // Testing is allowed only when a key store loaded and it holds an AWS store.
        testConnectionButton.setDisabled(keyStore == null || keyStore.getAWSStore() == null);

        // Prefixes come from the system name, e.g. system "plant1" gives "plant1/telemetry".
        telemetryTopicStartLabel.setValue(SystemUtils.getSystemName() + "/telemetry");
        alarmsTopicStartLabel.setValue(SystemUtils.getSystemName() + "/alarms");
        eventsTopicStartLabel.setValue(SystemUtils.getSystemName() + "/events");
        receivedCommandsTopicStartLabel.setValue(SystemUtils.getSystemName() + "/commands");

        receivedCommandsTopicTextbox.setDisabled(!commandEnabledCheckbox.isChecked());

        // Each textbox shows the stored topic with the prefix removed, e.g.
        // "plant1/telemetry/data" shows as "/data". replace removes every occurrence, not just a
        // leading one.
        telemetryTopicTextbox.setValue(getServiceConfig().getTelemetryTopic().replace(telemetryTopicStartLabel.getValue(), ""));
        alarmsTopicTextbox.setValue(getServiceConfig().getAlarmsTopic().replace(alarmsTopicStartLabel.getValue(), ""));
        eventsTopicTextbox.setValue(getServiceConfig().getEventsTopic().replace(eventsTopicStartLabel.getValue(), ""));
        receivedCommandsTopicTextbox.setValue(getServiceConfig().getReceivedCommandsTopic().replace(receivedCommandsTopicStartLabel.getValue(), ""));


        commandEnabledCheckbox.setChecked(getServiceConfig().isCommandTopicEnabled());

        commandEnabledCheckbox.setChecked(getServiceConfig().isCommandTopicEnabled());

        maxDailyMessagesEnabled.setChecked(getServiceConfig().isMaxDailyMessagesEnabled());
        maxDailymessagesSpinner.setValue(getServiceConfig().getMaxDailyMessages());

        String label = Labels.getLabel(CUSTOM_TELEMERY);
        // Requires a non-null authorization set. The count is the deduplicated union from
        // getElementSelected, so a variable that is both readable and writable counts once.
        int selectedVars = getElementSelected(serviceConfig.getAuthorizationSet()).size();
        if (selectedVars > 0) {
            // e.g. three selected variables turn the label into "label (3)"; zero leaves the plain
            // label.
            selectVarRightsButton.setLabel(label + " (" + selectedVars + ")");
        } else {
            selectVarRightsButton.setLabel(label);
        }

        label = Labels.getLabel(CUSTOM_ALARMS);
        int AlarmsVars = getServiceConfig().getAuthorizationSet().getCustomAlarmsList().size();
        if (AlarmsVars > 0) {
            selectCustomAlarmsRightsButton.setLabel(label + " (" + AlarmsVars + ")");
        } else {
            selectCustomAlarmsRightsButton.setLabel(label);
        }

        label = Labels.getLabel(CUSTOM_EVENTS);
        int EventsVars = getServiceConfig().getAuthorizationSet().getEventsList().size();
        if (EventsVars > 0) {
            selectEventsRightsButton.setLabel(label + " (" + EventsVars + ")");
        } else {
            selectEventsRightsButton.setLabel(label);
        }


    }

    @ZkEvent(id = "selectVarRightsButton", event = "onClick")
    public void onSelectVarRightsButtonPressed() {
        // All three selector buttons pass the same live authorization set; the popup chosen by the
        // zul path decides which of its lists it edits.
        openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetry.zul", ServiceType.AWS, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, AWS_SERVICE_MSG);
    }

    @ZkEvent(id = "selectCustomAlarmsRightsButton", event = "onClick")
    public void onSelectCustomAlarmsRightsButtonPressed() {
        openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul", ServiceType.AWS, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, AWS_SERVICE_MSG);
    }

    @ZkEvent(id = "selectEventsRightsButton", event = "onClick")
    public void onSelectEventsRightsButtonPressed() {
        openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul", ServiceType.AWS, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, AWS_SERVICE_MSG);
    }

    @ZkEvent(id = "telemetryTopicTextbox", event = "onChange")
    public void onChangeTelemetryTopicTextbox() {
        // Rebuilds the full topic as prefix, plus "/" if the typed suffix lacks one, plus the
        // suffix. "data" and "/data" both give "plant1/telemetry/data", and an empty box stores
        // the bare prefix.
        String topic = telemetryTopicStartLabel.getValue();
        if (!StringUtils.isEmpty(telemetryTopicTextbox.getValue())) {
            if (!telemetryTopicTextbox.getValue().startsWith("/"))
                topic += "/";
            topic += telemetryTopicTextbox.getValue();
        }
        getServiceConfig().setTelemetryTopic(topic);
        buttonBar.setDirty(true);
        // updateUI strips the prefix again, so after typing "data" the box redisplays "/data".
        updateUI();
    }

    @ZkEvent(id = "alarmsTopicTextbox", event = "onChange")
    public void onChangeAlarmsTopicTextbox() {
        // Same rebuild as the telemetry topic, with the alarms prefix.
        String topic = alarmsTopicStartLabel.getValue();
        if (!StringUtils.isEmpty(alarmsTopicTextbox.getValue())) {
            if (!alarmsTopicTextbox.getValue().startsWith("/"))
                topic += "/";
            topic += alarmsTopicTextbox.getValue();
        }
        getServiceConfig().setAlarmsTopic(topic);
        buttonBar.setDirty(true);
        updateUI();
    }

    @ZkEvent(id = "eventsTopicTextbox", event = "onChange")
    public void onChangeEventsTopicTextbox() {
        // Same rebuild as the telemetry topic, with the events prefix.
        String topic = eventsTopicStartLabel.getValue();
        if (!StringUtils.isEmpty(eventsTopicTextbox.getValue())) {
            if (!eventsTopicTextbox.getValue().startsWith("/"))
                topic += "/";
            topic += eventsTopicTextbox.getValue();
        }
        getServiceConfig().setEventsTopic(topic);
        buttonBar.setDirty(true);
        updateUI();
    }

    @ZkEvent(id = "receivedCommandsTopicTextbox", event = "onChange")
    public void onChangeReceivedCommandsTopicTextbox() {
        // Same rebuild as the telemetry topic, with the commands prefix. The box itself is enabled
        // only while commands are enabled.
        String topic = receivedCommandsTopicStartLabel.getValue();
        if (!StringUtils.isEmpty(receivedCommandsTopicTextbox.getValue())) {
            if (!receivedCommandsTopicTextbox.getValue().startsWith("/"))
                topic += "/";
            topic += receivedCommandsTopicTextbox.getValue();
        }
        getServiceConfig().setReceivedCommandsTopic(topic);
        buttonBar.setDirty(true);
        updateUI();
    }

    @ZkEvent(id = "maxDailymessagesSpinner", event = "onChange")
    public void onChangeMaxDailySpinner() {
        // The spinner value is stored as is; whether the limit applies depends on the separate
        // maxDailyMessagesEnabled flag.
        getServiceConfig().setMaxDailyMessages(maxDailymessagesSpinner.getValue());
        buttonBar.setDirty(true);
        updateUI();
    }

    @ZkEvent(id = "commandEnabledCheckbox", event = "onCheck")
    public void onCommandEnabledCheckbox() {
        // updateUI then re-enables or disables the commands topic textbox to match.
        getServiceConfig().setCommandTopicEnabled(commandEnabledCheckbox.isChecked());
        buttonBar.setDirty(true);
        updateUI();
    }

    @ZkEvent(id = "maxDailyMessagesEnabled", event = "onCheck")
    public void onChangeMaxDailyMessagesEnabled() {
        getServiceConfig().setMaxDailyMessagesEnabled(maxDailyMessagesEnabled.isChecked());
        buttonBar.setDirty(true);
        updateUI();
    }

    @ZkEvent(id = "removeTabButton", event = "onClick")
    public void onRemoveButton() {
        // Nothing happens unless the user confirms with OK. The tab itself is removed by the
        // notifier, using this tab's index.
        MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", new EventListener() {

            @Override
            public void onEvent(Event event) throws Exception {
                if (event.getName().equals(Messagebox.ON_OK)) {
                    removeNotifier.tabIdToRemove(idx);
                    buttonBar.setDirty(true);
                    updateUI();
                }
            }
        });
    }

    @ZkEvent(id = "removeQueueOnDb", event = "onClick")
    public void onRemoveQueueButton() {
        MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages2", new EventListener() {

            @Override
            public void onEvent(Event event) throws Exception {
                if (event.getName().equals(Messagebox.ON_OK)) {
                    // Deletes every queued message for this service id, then re-counts so the
                    // label reflects what remains. If the count fails, the label keeps its old
                    // value.
                    MqttDAO.deleteAllElementsByServiceId(getServiceConfig().getServiceId());
                    try {
                        messagesOnDb.setValue(String.valueOf(MqttDAO.countElementsByServiceId(getServiceConfig().getServiceId())));
                    } catch (SQLException e) {
                    }
                    updateUI();
                }
            }
        });
    }

}
