package com.dranomex.weblogger.web.client.controller.config.notifications;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.mail.MailData;
import com.dranomex.weblogger.mail.MailSender;
import com.dranomex.weblogger.modem.GSMSignalTester;
import com.dranomex.weblogger.schema.xcfg.Modem;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.schema.xntf.Sms;
import com.dranomex.weblogger.util.I18nMessages;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.util.PortUtils;
import com.dranomex.weblogger.web.client.ui.util.XcfgPortComparator;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smslib.OutboundMessage;
import org.smslib.Service;
import org.smslib.modem.SerialModemGateway;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Textbox;

/**
 * Controller pagina configurazione notifiche.
 */
@Controller
@ZkController(name = "configNotificationsCtl")
public class ConfigNotificationsController extends DLComposer {
    /** Logger. */
    private static final Logger logger = LoggerFactory.getLogger(ConfigNotificationsController.class);

    /** Numero della porta SMTP predefinito. */
    private static final int DEFAULT_SMTP_PORT = 25;

    /** Campo nome Server SMTP. */
    @ZkComponent
    private Textbox serverName;
    /** Campo username server SMTP. */
    @ZkComponent
    private Textbox username;
    /** Campo password server SMTP. */
    @ZkComponent
    private Textbox password;
    /** Campo mittente mail. */
    @ZkComponent
    private Textbox from;
    /** Campo SMS centre. */
    @ZkComponent
    private Textbox smsc;
    /** Campo lista recipienti destinatari SMS. */
    @ZkComponent
    private Textbox toSMS;
    /** Campo lista destinatari notifiche allarme. */
    @ZkComponent
    private Textbox alarmToEMail;
    /** Campo lista destinatari in copia conoscenza notifiche allarme. */
    @ZkComponent
    private Textbox alarmCcEMail;
    /** Campo lista destinatari notifiche generali. */
    @ZkComponent
    private Textbox generalToEMail;
    /** Campo lista destinatari notifiche generali in copia conoscenza. */
    @ZkComponent
    private Textbox generalCcEMail;
    /** Campo numero porta server SMTP. */
    @ZkComponent
    private Intbox serverPort;
    /** Campo codice PIN modem. */
    @ZkComponent
    private Intbox pin;
    /** Checkbox abilitazione notifiche generali. */
    @ZkComponent
    private Checkbox cbxEnableGeneralNotify;
    /** Checkbox abilitazione notifiche per allarme. */
    @ZkComponent
    private Checkbox cbxEnableAlarmNotify;
    /** Checkbox abilitazione notifiche SMS per allarme. */
    @ZkComponent
    private Checkbox cbxEnableAlarmNotifySMS;
    /** Checkbox abilitazione SSL server SMTP. */
    @ZkComponent
    private Checkbox cbxEnableSSL;
    /** Pulsante invio mail test notifica allarmi. */
    @ZkComponent
    private Button testAlarmMailButton;
    /** Pulsante invio mail test notifica generale. */
    @ZkComponent
    private Button testGeneralMailButton;
    /** Pulsante invio SMS di test. */
    @ZkComponent
    private Button testSMSButton;
    /** Label livello segnale del modem GSM. */
    @ZkComponent
    private Label signalLevel;
    /** Label stato modem GSM. */
    @ZkComponent
    private Label modemStatus;
    /** Label avviso config. SMS modificata su pagina config modem. */
    @ZkComponent
    private Label dirtySMSConfigWarning;
    /** Pulsantiera comandi. */
    @ZkComponent
    private ButtonBar buttonBar;
    /** Select porta seriale su cui è attestato il modem GSM. */
    @ZkComponent
    private Listbox modemPortSelect;
    /** Pannello pagina. */
    @ZkComponent
    private Panel mailPanel;

    /** Modifica campi SMS fatta su pagina modem. */
    private boolean dirtySMSConfig;

    /** Bean Spring WebLoggerController. */
    @Autowired
    private WebLoggerController wlCtl;
    
    /** Bean Spring LicenseValidations. */
    @Autowired
    private LicenseValidations licenseValidations;

    // ~ Overridden methods ---------------------------------------------------

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        logger.debug("doAfterCompose");

        // Any edit marks the button bar dirty.
        EventListener dirtyListener = new EventListener() {
            public void onEvent(Event event) throws Exception {
                buttonBar.setDirty(true);
            }
        };

        // The fields are filled before any listener is attached. loadUIData clears the dirty flag
        // at its end, so the page starts clean.
        loadUIData();

        serverName.addEventListener("onChanging", dirtyListener);
        username.addEventListener("onChanging", dirtyListener);
        password.addEventListener("onChanging", dirtyListener);
        from.addEventListener("onChanging", dirtyListener);
        alarmToEMail.addEventListener("onChanging", dirtyListener);
        alarmCcEMail.addEventListener("onChanging", dirtyListener);
        generalToEMail.addEventListener("onChanging", dirtyListener);
        generalCcEMail.addEventListener("onChanging", dirtyListener);
        serverPort.addEventListener("onChanging", dirtyListener);
        cbxEnableSSL.addEventListener("onCheck", dirtyListener);

        modemPortSelect.addEventListener("onSelect", dirtyListener);
        pin.addEventListener("onChanging", dirtyListener);
        smsc.addEventListener("onChanging", dirtyListener);
        toSMS.addEventListener("onChanging", dirtyListener);

        cbxEnableGeneralNotify.addEventListener("onCheck", dirtyListener);
        cbxEnableAlarmNotify.addEventListener("onCheck", dirtyListener);
        cbxEnableAlarmNotifySMS.addEventListener("onCheck", dirtyListener);

        // Aggiorna lo stato dei pulsanti di test ad ogni modifica dei campi
        EventListener updateListener = new EventListener() {

            @Override
            public void onEvent(Event event) throws Exception {
                updateTestButtons();

            }
        };

        serverName.addEventListener("onChanging", updateListener);
        serverName.addEventListener("onChange", updateListener);
        from.addEventListener("onChanging", updateListener);
        from.addEventListener("onChange", updateListener);
        serverPort.addEventListener("onChanging", updateListener);
        serverPort.addEventListener("onChange", updateListener);
        alarmToEMail.addEventListener("onChanging", updateListener);
        alarmToEMail.addEventListener("onChange", updateListener);
        generalToEMail.addEventListener("onChanging", updateListener);
        generalToEMail.addEventListener("onChange", updateListener);
        
        // Se non c'è una licenza valida non permetto di salvare le impostazioni
        String licenseErrorMsg = licenseValidations.getLicenseValidationMsg();
        // A blank message means the license is valid. Otherwise saving is disabled for the whole
        // page.
        if (!StringUtils.isBlank(licenseErrorMsg)) {
        	logger.debug("La licenza non è presente o non è valida, impossibile configurare il datalogger");
        	buttonBar.setDisableSave(true);
        	MessageBoxUtil.showInfo("config.license.errMsg.goToCloud");
        }

    }

    // ~ Methods --------------------------------------------------------------

    /**
     * Carica i dati xml al'interno dei controlli a video.
     */
    private void loadUIData() {
        logger.debug("Caricamento dati");
        XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
        Notifications notifications = xntfService.getNotifications();
        Mailserver mailserver = notifications.getMailserver();
        // Groups and both alarm and general groups are assumed present. Only the mail and SMS
        // entries are null-checked.
        Mail alarmMail = notifications.getGroups().getAlarmGroup().getMail();
        Mail generalMail = notifications.getGroups().getGeneralGroup().getMail();
        Sms alarmSms = notifications.getGroups().getAlarmGroup().getSms();

        if (mailserver != null) {
            serverName.setValue(mailserver.getServerName());
            serverPort.setValue(mailserver.getPort());
            cbxEnableSSL.setChecked(mailserver.isUseSSL());
            username.setValue(mailserver.getUsername());
            password.setValue(mailserver.getPassword());
            from.setValue(mailserver.getFrom());
        }

        if (alarmMail != null) {
            logger.debug("Notifica mail allarmi configurata: {}", alarmMail.isEnabled());
            // Stored ";"-separated lists are shown one address per line. A null list becomes
            // empty.
            alarmToEMail.setValue(StringUtils.stripToEmpty(alarmMail.getTo()).replace(";", "\n"));
            alarmCcEMail.setValue(StringUtils.stripToEmpty(alarmMail.getCc()).replace(";", "\n"));
        }
        if (generalMail != null) {
            logger.debug("Notifica mail notifiche generali configurata: {}", generalMail.isEnabled());
            generalToEMail.setValue(StringUtils.stripToEmpty(generalMail.getTo()).replace(";", "\n"));
            generalCcEMail.setValue(StringUtils.stripToEmpty(generalMail.getCc()).replace(";", "\n"));
        }

        // A checkbox is checked only when its entry exists and is enabled.
        cbxEnableGeneralNotify.setChecked(generalMail != null && generalMail.isEnabled());
        cbxEnableAlarmNotify.setChecked(alarmMail != null && alarmMail.isEnabled());
        cbxEnableAlarmNotifySMS.setChecked(alarmSms != null && alarmSms.isEnabled());

        // Must run after the checkboxes are set, because it reads them.
        disableInputs();

        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        // Copied so that removing ports does not touch the collection returned by the service.
        // Ports that already have devices are left out as modem ports.
        Collection<Port> ports = new ArrayList<Port>(xcfgService.getPorts());
        for (Iterator<Port> it = ports.iterator(); it.hasNext();) {
            Port port = it.next();
            if (!xcfgService.getPortDevices(port.getPortId()).isEmpty()) {
                it.remove();
            }
        }

        // Order porte da visualizzare
        Predicate<Port> filter = PortUtils.createPortFilter(false, true);

        // Filtered and sorted into an immutable list. The loop below only reads it.
        ports = Ordering.from(new XcfgPortComparator()).immutableSortedCopy(Iterables.filter(ports, filter));

        Modem modem = xcfgService.getModem();
        modemPortSelect.getItems().clear();
        // The placeholder is appended first and selected by default. It is replaced by the item
        // whose id matches the stored modem port, if any.
        Listitem li = new Listitem(Labels.getLabel("config.devices.inventory"));
        modemPortSelect.appendChild(li);
        modemPortSelect.setSelectedItem(li);
        for (Port port : ports) {
            li = new Listitem(PortUtils.getPortLabel(port), Integer.valueOf(port.getPortId()));
            modemPortSelect.appendChild(li);
            // The stored modem port id may be null, which leaves the placeholder selected.
            if (modem != null && modem.getPortId() != null && modem.getPortId().intValue() == port.getPortId()) {
                modemPortSelect.setSelectedItem(li);
            }
        }

        if (modem != null) {
            pin.setValue(modem.getPin());
            smsc.setValue(modem.getSmsc());
        }

        if (alarmSms != null) {
            logger.debug("Notifica SMS configurata: {}", alarmSms.isEnabled());
            toSMS.setValue(StringUtils.stripToEmpty(alarmSms.getTo()).replace(";", "\n"));
        }

        updateModemStatus();
        setTestSMSButtonAndWarningVisibility();

        // Reset last, so both undo and a completed save leave the page clean.
        buttonBar.setDirty(false);

    }

    /**
     * Valida dei campi relativi alle mail.
     * 
     * @param validateGeneralEmail
     *            abilita la validazione dei campi email per la mail generale
     * @param validateAlarmEmail
     *            abilita la validazione dei campi email per la mail degli allarmi
     * @throws WrongValueException
     *             eccezione lanciata in caso di validazione non superata
     */
    public void validateMail(final boolean validateGeneralEmail, final boolean validateAlarmEmail)
            throws WrongValueException {
        logger.debug("Validazione campi mail");

        // clear
        Clients.clearWrongValue(new Component[]{serverName, username, password, alarmToEMail, generalToEMail});

        // Server name and sender are required only when at least one mail notification is enabled,
        // whatever flags are passed.
        if (cbxEnableAlarmNotify.isChecked() || cbxEnableGeneralNotify.isChecked()) {
            if (StringUtils.isBlank(serverName.getValue())) {
                throw new WrongValueException(serverName, Labels.getLabel("noEmpty"));
            }

            if (StringUtils.isBlank(from.getValue())) {
                throw new WrongValueException(from, Labels.getLabel("noEmpty"));
            }
        }

        // Recipients are required only for the groups selected by the flags and enabled by their
        // checkbox.
        if (validateAlarmEmail) {
            if (cbxEnableAlarmNotify.isChecked()) { // mail notifica di allarme
                if (StringUtils.isBlank(alarmToEMail.getValue())) {
                    throw new WrongValueException(alarmToEMail, Labels.getLabel("noEmpty"));
                }
            }
        }

        if (validateGeneralEmail) {
            if (cbxEnableGeneralNotify.isChecked()) { // mail notifica generale
                if (StringUtils.isBlank(generalToEMail.getValue())) {
                    throw new WrongValueException(generalToEMail, Labels.getLabel("noEmpty"));
                }
            }
        }

    }

    /**
     * Valida dei campi relativi agli SMS.
     * 
     * @throws WrongValueException
     *             eccezione lanciata in caso di validazione non superata
     */
    public void validateSMS() throws WrongValueException {
        logger.debug("Validazione campi SMS");

        Clients.clearWrongValue(new Component[]{toSMS, modemPortSelect});

        if (cbxEnableAlarmNotifySMS.isChecked()) { // SMS notifica di allarme
            // Only an empty selection fails here. The placeholder at index 0 counts as a selection
            // and is saved as no port.
            if (modemPortSelect.getSelectedIndex() == -1) {
                throw new WrongValueException(modemPortSelect, Labels.getLabel("noSelection"));
            }
            if (StringUtils.isBlank(toSMS.getValue())) {
                throw new WrongValueException(toSMS, Labels.getLabel("noEmpty"));
            }
        }
    }

    /**
     * Evento clic del pulsante di annullamento modifiche configurazione.
     */
    @ZkEvent(id = "buttonBar", event = "onUndo")
    public void onUndo() {
        logger.debug("Annullamento operazione, ricaricamento dati");
        // Cleared before reloading so the warning hides and the test SMS button is re-evaluated.
        dirtySMSConfig = false;
        loadUIData();
    }

    /**
     * Gestisce l'evento di salvataggio della configurazione.
     */
    @ZkEvent(id = "buttonBar", event = "onSave")
    public void onSave() {
        // Either validation throws on the first invalid field. That marks the field and stops the
        // save before anything is restarted.
        validateMail(true, true);
        validateSMS();

        // The busy overlay is shown first. The restart then runs in onRestartWL through an echoed
        // event, so the client displays the overlay before the long server-side work starts.
        Clients.showBusy(Labels.getLabel("weblogger.stopping"));
        Events.echoEvent("onRestartWL", self, null);
    }

    /**
     * Evento che aggiorna lo stato del modem.
     */
    @ZkEvent(id = "updateModemStatus")
    public void updateModemStatus() {
        logger.debug("Recupero stato modem");

        String modemStatusText = "";

        // Any other service status leaves the status label empty.
        switch (Service.getInstance().getServiceStatus()) {
        case STARTED:
            modemStatusText = Labels.getLabel("config.notifications.sms.modemStatus.started");
            break;
        case STARTING:
            modemStatusText = Labels.getLabel("config.notifications.sms.modemStatus.starting");
            break;
        case STOPPED:
            modemStatusText = Labels.getLabel("config.notifications.sms.modemStatus.stopped");
            break;
        case STOPPING:
            modemStatusText = Labels.getLabel("config.notifications.sms.modemStatus.stopping");
            break;
        default:
            break;
        }
        logger.debug("Stato modem: {}", modemStatusText);
        modemStatus.setValue(modemStatusText);

        if (Service.getInstance().getServiceStatus().equals(Service.ServiceStatus.STARTED)) {
            logger.debug("Calcolo livello segnale");
            try {
                // Reads the first gateway and treats it as a serial modem. Any failure here, such
                // as no gateway, another type or a modem error, leaves the signal label as it was.
                int signalLevelNum = ((SerialModemGateway) Service.getInstance().getGateways().iterator().next())
                        .getSignalLevel();
                logger.debug("Livello segnale del modem: {}dB", signalLevelNum);

                String signalLevelText = "";

                // Bands are tested from strongest to weakest. A level that matches none leaves the
                // text empty.
                if (GSMSignalTester.isHigh(signalLevelNum)) {
                    signalLevelText = Labels.getLabel("config.notifications.sms.signalLevel.high");
                } else if (GSMSignalTester.isGood(signalLevelNum)) {
                    signalLevelText = Labels.getLabel("config.notifications.sms.signalLevel.good");
                } else if (GSMSignalTester.isLow(signalLevelNum)) {
                    signalLevelText = Labels.getLabel("config.notifications.sms.signalLevel.low");
                } else if (GSMSignalTester.isPoor(signalLevelNum)) {
                    signalLevelText = Labels.getLabel("config.notifications.sms.signalLevel.poor");
                }

                signalLevel.setValue(signalLevelText);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Gestisce l'evento di avvenuto salvataggio della configurazione.
     * 
     * @param event
     *            evento
     */
    @ZkEvent(event = "onRestartWL")
    public void onRestartWL(Event event) {
        logger.debug("Riavvio WebLogger");
        try {
            // The logger is shut down before the configuration is rewritten and persisted. On
            // success it is started again only after both files are persisted, so it restarts with
            // the new settings.
            wlCtl.shutdownWeblogger();

            XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
            Notifications notifications = xntfService.getNotifications();

            // Mailserver
            if (!StringUtils.isBlank(serverName.getValue())) {
                Mailserver mailserver = new Mailserver();
                mailserver.setServerName(serverName.getValue());
                // An empty port box falls back to the default 25.
                mailserver.setPort(serverPort.getValue() != null ? serverPort.getValue() : DEFAULT_SMTP_PORT);
                mailserver.setUseSSL(cbxEnableSSL.isChecked());
                mailserver.setUsername(username.getValue());
                mailserver.setPassword(password.getValue());
                mailserver.setFrom(from.getValue());

                notifications.setMailserver(mailserver);
            }

            // mail notifica di allarme
            Mail alarmMail = new Mail();
            // A notification is enabled only when its checkbox is checked and it has at least one
            // recipient. Recipients are stored even when it is disabled.
            alarmMail.setEnabled(cbxEnableAlarmNotify.isChecked() && !StringUtils.isBlank(alarmToEMail.getValue()));
            // Stored with ";" separators. loadUIData turns each ";" back into a newline for
            // display.
            alarmMail.setTo(transformUIInput(alarmToEMail.getValue()));
            alarmMail.setCc(transformUIInput(alarmCcEMail.getValue()));
            notifications.getGroups().getAlarmGroup().setMail(alarmMail);

            // mail notifica generale
            Mail generalMail = new Mail();
            generalMail
                    .setEnabled(cbxEnableGeneralNotify.isChecked() && !StringUtils.isBlank(generalToEMail.getValue()));
            generalMail.setTo(transformUIInput(generalToEMail.getValue()));
            generalMail.setCc(transformUIInput(generalCcEMail.getValue()));
            notifications.getGroups().getGeneralGroup().setMail(generalMail);

            // sms notifica di allarme
            Sms alarmSms = new Sms();
            alarmSms.setEnabled(cbxEnableAlarmNotifySMS.isChecked() && !StringUtils.isBlank(toSMS.getValue()));
            alarmSms.setTo(transformUIInput(toSMS.getValue()));
            notifications.getGroups().getAlarmGroup().setSms(alarmSms);

            XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

            // A new Modem object replaces the stored one, so every modem field is taken from the
            // form.
            Modem modem = new Modem();
            modem.setPin(pin.getValue());
            modem.setSmsc(smsc.getValue());
            // Index 0 is the placeholder item added in loadUIData and has no value, so it is saved
            // as "no modem port". Any other item carries its port id as an Integer.
            modem.setPortId(modemPortSelect.getSelectedIndex() == 0 ? null
                    : ((Integer) modemPortSelect.getSelectedItem().getValue()));
            xcfgService.setModem(modem);

            xntfService.persist();
            xcfgService.persist();

            wlCtl.startWeblogger(true);

            // After a successful save the modem-page warning is cleared, and the form is reloaded
            // from the persisted data.
            dirtySMSConfig = false;
            loadUIData();
            Clients.clearBusy();
        } catch (Exception e) {
            try {
                wlCtl.startWeblogger(true);
            } catch (Exception startEx) {
                logger.error("Errore durante il riavvio del WebLogger", startEx);
            }
            Clients.clearBusy();
            MessageBoxUtil.showError("config.errMsg.configSaveError");
            logger.error("Errore durante il riavvio del WebLogger", e);
        }
    }

    /**
     * Gestisce l'evento clic del pulsante invio mail di test dell'email di allarme.
     */
    @ZkEvent(id = "testAlarmMailButton")
    public void onTestAlarmMail() {
        // Checks the server fields and the alarm recipients only.
        validateMail(false, true);
        logger.debug("Test invio mail notifica allarmi");

        // The subject carries the plant name as its argument.
        String subject = I18nMessages.getMessage("testAlarmNotify.subject", new Object[]{PlantNameUtil.getPlantName()});
        logger.debug("subject = {}", subject);

        onTestMail(subject, alarmToEMail.getValue(), alarmCcEMail.getValue());
    }

    /**
     * Gestisce l'evento clic del pulsante invio mail di test dell'email generale.
     */
    @ZkEvent(id = "testGeneralMailButton")
    public void onTestGeneralMail() {
        // Checks the server fields and the general recipients only.
        validateMail(true, false);
        logger.debug("Test invio mail notifica generale");

        String subject = I18nMessages.getMessage("testGeneralNotify.subject",
                new Object[]{PlantNameUtil.getPlantName()});
        logger.debug("subject = {}", subject);

        onTestMail(subject, generalToEMail.getValue(), generalCcEMail.getValue());
    }

    /**
     * Tenta di inviare un messaggio e-mail di test con i parametri di configurazione attuali.
     * 
     * 
     * @param subject
     *            soggetto della mail di test
     * @param tos
     *            destinatari
     * @param ccs
     *            destinatari in CC
     */
    public void onTestMail(String subject, String tos, String ccs) {

        // The test uses the current form values, not the saved configuration, so it can be run
        // before saving.
        MailSender sender = new MailSender(username.getValue(), password.getValue(), serverName.getValue(),
                serverPort.getValue() != null ? serverPort.getValue() : DEFAULT_SMTP_PORT, cbxEnableSSL.isChecked());

        MailData mailData = new MailData();
        mailData.setSubject(subject);
        mailData.setFrom(from.getValue());

        Splitter splitter = Splitter.on(";").trimResults().omitEmptyStrings();
        // nullToEmpty keeps transformUIInput from failing on null. The splitter trims and drops
        // the empty pieces it leaves.
        Iterable<String> splitted = splitter.split(transformUIInput(Strings.nullToEmpty(tos)));
        for (String to : splitted) {
            mailData.getTo().add(to);
        }
        splitted = splitter.split(transformUIInput(Strings.nullToEmpty(ccs)));
        for (String cc : splitted) {
            mailData.getCc().add(cc);
        }

        mailData.setText(Labels.getLabel("config.notifications.mail.testMessage"));

        try {
            sender.send(mailData);

            logger.info("Test invio mail OK");
            MessageBoxUtil.showInfo("config.notifications.mail.testOK");
        } catch (Exception e) {
            logger.error("Test invio mail fallito", e);

            // Prefers the cause's message, plus the nested cause's message on a new line. It falls
            // back to the exception's own message only when there is no cause.
            String msg = null;
            if (e.getCause() != null) {
                msg = e.getCause().getMessage();
                if (e.getCause().getCause() != null) {
                    msg += "\n" + e.getCause().getCause().getMessage();
                }
            } else {
                msg = e.getMessage();
            }
            MessageBoxUtil.showError("config.notifications.testFail", new Object[]{msg});
        }
    }

    /**
     * Gestisce l'evento clic del pulsante invio mail di test dell'SMS di allarme.
     */
    @ZkEvent(id = "testSMSButton")
    public void onTestSMS() {
        validateSMS();
        logger.debug("Test invio SMS");
        List<OutboundMessage> smsList = new ArrayList<OutboundMessage>();

        // A leading ";" from transformUIInput yields an empty first element, which the loop skips.
        // String.split already drops trailing empty elements.
        String[] splitted = transformUIInput(toSMS.getValue()).split(";");

        for (String to : splitted) {
            // salta i destinatari vuoti (es. separatore iniziale)
            if (to.isEmpty()) {
                continue;
            }
            smsList.add(new OutboundMessage(to, Labels.getLabel("config.notifications.sms.testMessage")));
        }

        try {
            // Returns how many messages were queued. The difference from the list size is reported
            // as unsent.
            int numSMSqueued = Service.getInstance().sendMessages(smsList);

            if (numSMSqueued != smsList.size()) {
                int unsentMsg = smsList.size() - numSMSqueued;
                logger.error("{} SMS di notifica non sono stati inviati", unsentMsg);
                MessageBoxUtil.showError("config.notifications.testFail",
                        new Object[]{unsentMsg + " SMS di notifica non sono stati inviati"});
            } else {
                logger.info("Test invio sms OK");
                MessageBoxUtil.showInfo("config.notifications.sms.testOK");
            }
        } catch (Exception e) {
            logger.error("Test invio sms fallito", e);
            String msg = e.getMessage();
            MessageBoxUtil.showError("config.notifications.testFail", new Object[]{msg});
        }
    }

    /**
     * Gestisce l'evento clic di abilitazione/disabilitazione delle notifiche.
     * 
     * @param cbx
     *            checkbox notifica abilitata
     */
    @ZkEvents(events = {@ZkEvent(id = "cbxEnableAlarmNotify", event = "onCheck"),
            @ZkEvent(id = "cbxEnableAlarmNotifySMS", event = "onCheck"),
            @ZkEvent(id = "cbxEnableGeneralNotify", event = "onCheck")})
    public void onCheckEmailEnable(Checkbox cbx) {
        // These checkboxes also carry the dirty listener attached in doAfterCompose.
        disableInputs();
    }

    /**
     * Disabilita/abilita i controlli.
     */
    private void disableInputs() {
        // Server fields are disabled only when both mail notifications are off. The SMS fields
        // follow the SMS checkbox alone.
        boolean disableGeneralMail = !cbxEnableGeneralNotify.isChecked();
        boolean disableAlarmMail = !cbxEnableAlarmNotify.isChecked();
        boolean disableAlarmSms = !cbxEnableAlarmNotifySMS.isChecked();

        serverName.setDisabled(disableGeneralMail && disableAlarmMail);
        username.setDisabled(disableGeneralMail && disableAlarmMail);
        password.setDisabled(disableGeneralMail && disableAlarmMail);
        from.setDisabled(disableGeneralMail && disableAlarmMail);
        serverPort.setDisabled(disableGeneralMail && disableAlarmMail);
        cbxEnableSSL.setDisabled(disableGeneralMail && disableAlarmMail);
        alarmToEMail.setDisabled(disableAlarmMail);
        alarmCcEMail.setDisabled(disableAlarmMail);
        generalToEMail.setDisabled(disableGeneralMail);
        generalCcEMail.setDisabled(disableGeneralMail);

        smsc.setDisabled(disableAlarmSms);
        toSMS.setDisabled(disableAlarmSms);
        pin.setDisabled(disableAlarmSms);
        modemPortSelect.setDisabled(disableAlarmSms);

        // Here the mail test buttons depend only on the server name and their checkbox.
        // updateTestButtons applies the stricter rule on field edits, and whichever ran last sets
        // the state.
        boolean serverNameConfigured = !StringUtils.isBlank(serverName.getValue());

        testAlarmMailButton.setDisabled(!serverNameConfigured || disableAlarmMail);
        testGeneralMailButton.setDisabled(!serverNameConfigured || disableGeneralMail);

    }

    // Disabilita il bottone di invio della prova SMS se la porta non è selezionata, su campo vuoto
    // e se ci sono delle modifiche nella configurazione del modem
    private void setTestSMSButtonAndWarningVisibility() {
        // The test SMS stays disabled while the placeholder port is selected, while there are no
        // recipients, or once the modem page has flagged its SMS settings as changed.
        if (modemPortSelect.getSelectedIndex() == 0 || StringUtils.isBlank(toSMS.getValue()) || dirtySMSConfig) {
            testSMSButton.setDisabled(true);
        } else {
            testSMSButton.setDisabled(false);
        }

        if (dirtySMSConfig) {
            dirtySMSConfigWarning.setVisible(true);
        } else {
            dirtySMSConfigWarning.setVisible(false);
        }
    }

    /**
     * Indica che la configurazione dei campi SMS della pagina "Configurazione modem GSM" è stata modificata.
     */
    public void setDirtySMSConfig() {
        // Public so the modem page can flag its changes. The flag is cleared only by undo or by a
        // successful save.
        dirtySMSConfig = true;
        setTestSMSButtonAndWarningVisibility();
    }

    /**
     * Trasforma gli indirizzi dal formato utilizzato nell'interfaccia web al formato utilizzato per la
     * scrittura dei dati sui file di configurazione.
     * 
     * Gli indirizzi immessi possono essere suddivisi da virgola &quot;,&quot; e/o spazi (anche a capo); nel risultato
     * vengono separati dal carattere &quot;;&quot; ed i separatori multipli vengono convertiti in singoli.
     * 
     * <ol>
     * <li>alle sequenze di virgole e/o spazi sostituisce il separatore &quot;;&quot;
     * <li>alle sequenze di &quot;;&quot; sostituisce un singolo separatore &quot;;&quot;
     * </ol>
     * 
     * @param inputString
     *            stringa di input
     * @return stringa trasformata
     */
    private String transformUIInput(String inputString) {
        // Joins addresses into the stored form. Runs of commas and whitespace, newlines included,
        // become one ";", then runs of ";" collapse to one. Example: ", a;;b " gives ";a;b;".
        // Leading and trailing separators survive, so callers must drop empty pieces. A null input
        // throws, so callers pass a non-null string.
        return inputString.replaceAll("[,\\s]+", ";").replaceAll("[;]+", ";");
    }

    /**
     * Blocca e abilita i pulsanti di test in base alle impostazioni immesse.
     */
    private void updateTestButtons() {
        // Uses the text forms, so an empty port box counts as an unconfigured server.
        boolean notConfiguredServer = StringUtils.isBlank(serverName.getText())
                || StringUtils.isBlank(serverPort.getText()) || StringUtils.isBlank(from.getText());

        testAlarmMailButton
                .setDisabled(!cbxEnableAlarmNotify.isChecked() || notConfiguredServer
                        || StringUtils.isBlank(alarmToEMail.getText()));
        testGeneralMailButton.setDisabled(!cbxEnableGeneralNotify.isChecked() || notConfiguredServer
                || StringUtils.isBlank(generalToEMail.getText()));
    }
}
