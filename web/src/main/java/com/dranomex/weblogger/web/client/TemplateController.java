/*
 * Drives the page template shared by all views: it fills header and footer with the software
 * version, server clock, system and plant names, the logged user, logos and a company link, and
 * flags license and alarm problems. doAfterCompose sets these labels, may switch the locale,
 * applies the CSS, loads customizations and subscribes to a timer and two application-wide event
 * queues. It then reports license state and, while the session flag PRIMO_ACCESSO is unset or
 * true, checks enabled cloud services. onCreate reflects the back-end status, refreshes the alarm
 * tab and selects the tab named by the inserted content. The public boolean methods read license
 * info and device configuration from the shared WebLoggerRegistry.
 */
package com.dranomex.weblogger.web.client;

import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.pollerregistries.PartProgramManagerEnum;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.varrightsselector.VariableAndVirtualVariablesUtil;
import com.dranomex.weblogger.web.client.ui.ClientInfo;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.web.client.wlintegration.BackEndStatusEnum;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.awt.Toolkit;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.zkoss.util.Locales;
import org.zkoss.util.resource.Labels;
import org.zkoss.web.Attributes;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.ClientInfoEvent;
import org.zkoss.zk.ui.event.CreateEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.metainfo.ComponentInfo;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Style;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Toolbarbutton;
import org.zkoss.zul.Window;

/**
 * Controller per la gestione di alcuni elementi comuni a tutte le pagine, in
 * particolare il footer e le descrizioni dell'impianto e dell'utente.
 */
@Controller
@ZkController(name="templateCtl")
public class TemplateController extends DLComposer {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(TemplateController.class);


    /**
     * Filled by Spring from the app.version property and shown in the footer by doAfterCompose.
     */
    @Value("${app.version}")
    private String webAppVersion;

    @ZkComponent
    private Label serverTime;

    @ZkComponent
    private Label softwareVersion;

    @ZkComponent
    private Toolbarbutton licenseInfoButton;

    @ZkComponent
    private Timer keepSessionAliveTimer;

    @ZkComponent
    private Label licenseErrorMsg;

    @Autowired
    private ClientInfo clientInfo;

    @Autowired
    private WLWebClientPathUtil pathUtil;

    /**
     * User-editable properties; loadCustomizations reads the companyLogoLink key from them.
     */
    @Autowired
    @Qualifier("wlWebclientUserProperties")
    private PropertiesConfiguration propConfig;

    @Autowired
    private LicenseValidations licenseValidations;
    
    @Autowired
    private WebLoggerController wlController;
   
    
    @ZkComponent 
    private Label systemName;
    
    @ZkComponent 
    private Label labell;
    
    @ZkComponent
    private Button logoutButton;
    
    /**
     * AWT toolkit used only by loadLogo to read the pixel size of a logo file.
     */
    private final Toolkit tk = Toolkit.getDefaultToolkit();
    
    @ZkComponent
    private Component insertion;


    /**
     * Session attribute key: null or true means the service check in checkErrors has not yet run
     * in this session; checkErrors sets it to false at its end.
     */
    private static final String PRIMO_ACCESSO = "PRIMO_ACCESSO";
    
    @ZkComponent
    Style sysStyle;
    
    /**
     * Reads defaultCSS from info.properties; when it is missing or empty the page keeps the
     * stylesheet it was built with, otherwise a value such as dark.css becomes /css/dark.css.
     */
    public void setCSS() {
 	   String defaultCss = getInfoProperties().getString("defaultCSS");
 	  if(!StringUtils.isEmpty(defaultCss)) {
 		  sysStyle.setSrc("/css/"+defaultCss);
 	  }
    }   
    
    /**
     * Looks up the WebLoggerConfig held in the registry and returns its info.properties
     * configuration; a fresh lookup happens on every call.
     */
    private static PropertiesConfiguration getInfoProperties() {
 	   WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
 	   return config.getConfig("info.properties");
    }
    
    /**
     * After compose.
     *
     * @param comp the comp
     * @throws Exception the exception
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The parent composer must run first so that the @ZkComponent fields are wired before they
        // are used below.
        super.doAfterCompose(comp);
        // colleghiamo l'informazione concernente la versione del software
        softwareVersion.setValue(webAppVersion);
        
        // Double-clicking this label sends the browser to the informations console page.
        labell.addEventListener(Events.ON_DOUBLE_CLICK , new EventListener() {
	 		@Override
	 		public void onEvent(Event event) throws Exception {
	 			Executions.sendRedirect("/config/informations/h2console.zul");
	 		}
         });
        
        // The logout button shows the name of the authenticated user instead of its default label.
        if (SecurityUtils.isAuthenticated()) {
        	logoutButton.setLabel(SecurityUtils.getUsername());
        }
        
        systemName.setValue(SystemUtils.getSystemName());
        
        // Only Italian and English are kept: any other language, for example de, is stored as an
        // English preferred locale and the current page is reloaded by a redirect to a null URI,
        // so labels come from English resources.
        if (!Locales.getCurrent().getLanguage().equals(Locale.ITALIAN.getLanguage()) && !Locales.getCurrent().getLanguage().equals(Locale.ENGLISH.getLanguage()))
    	{
    		session.setAttribute(Attributes.PREFERRED_LOCALE, Locales.getLocale(Locale.ENGLISH));
    		Executions.sendRedirect(null);
    	}
        
        setCSS();
        
        // The clock is set once here; the timer registered in addEventListeners keeps it current
        // afterwards.
        updateServerTime();
        loadCustomizations();
        addEventListeners();
        
        // A non-blank validation message takes precedence: the license button gets the alarm style
        // and the message is shown, and the floating-license check is skipped.
        String errMsg = licenseValidations.getLicenseValidationMsg();
        if(!StringUtils.isBlank(errMsg)) {
        	licenseInfoButton.setSclass("alarmPresent");
        	licenseErrorMsg.setValue(errMsg);
        }else {//Remote license
        	// REMOTE_COMM_ENABLED counts as false when the property is absent; a registered
        	// MqttTalker is what makes the floating license count as reachable.
        	Boolean enabledFloatingLicense = Properties.exists(Props.REMOTE_COMM_ENABLED.name()) ? Properties.getBooleanProperty(Props.REMOTE_COMM_ENABLED.name()) : false;
	        Boolean floatingLicenseReachable = WebLoggerRegistry.contains(MqttTalker.class);
	        if(enabledFloatingLicense && !floatingLicenseReachable) {
	        	// When the remote link is enabled but unreachable, the remaining grace time is
	        	// shown; this may be null when no time is left or the timestamps are missing.
	        	licenseErrorMsg.setValue(getRemainingTimeForFloatingLicense());
	        }
        }
       
        licenseInfoButton.addEventListener(Events.ON_CLICK, new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				// With a valid license the info popup is opened; otherwise the license
				// configuration page is created as a modal window, with popupMode set to true in
				// its arguments.
				if(LicenseManager.isValidLicensed())
					licenseValidations.showLicensePopup();
				else {
				    Map<String, Object> args = new HashMap<String,Object>();
				    args.put("popupMode", true);
				    Window window = (Window) Executions.getCurrent().createComponents("/config/informations/license/configLicense.zul", null, args);
				    window.doModal();
				}
				
			}
        	
        });
             
        
        // The cloud-service check runs only while the flag is unset or true, so after checkErrors
        // completes it is not repeated for later pages in the same session.
        Boolean primoAccesso = (Boolean) session.getAttribute(PRIMO_ACCESSO);
        if(primoAccesso == null || primoAccesso == true) {
        	checkErrors();
        }
    }
    
    
    /**
     * Computes the time left before the floating license expires as lastCheck plus keepAlive minus
     * now, all in milliseconds, split into days, hours, minutes and seconds for the label; for
     * example 90061000 ms remaining gives 1 day, 1 hour, 1 minute and 1 second. Returns null when
     * either timestamp is missing or the deadline has passed.
     */
    private String getRemainingTimeForFloatingLicense() {
    	Long lastCheck = Properties.exists(Props.LAST_CHECK_TIMESTAMP.name()) ? Properties.getLongProperty(Props.LAST_CHECK_TIMESTAMP.name()) : null;
		Long keepAlive = Properties.exists(Props.KEEP_ALIVE_TIMESTAMP.name()) ? Properties.getLongProperty(Props.KEEP_ALIVE_TIMESTAMP.name()) : null;
    	if(lastCheck != null && keepAlive != null) {
    		Long remaining = (lastCheck + keepAlive) - new Date().getTime();
    		if(remaining >0) {
    			long day = TimeUnit.MILLISECONDS.toDays(remaining);
    			// Each unit subtracts what the next larger unit already counted, so 25 total hours
    			// minus 24 from one day leaves 1.
    			long hours = TimeUnit.MILLISECONDS.toHours(remaining) - 
			                      TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(remaining));
    			long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining) - 
			                      TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining));
    			long seconds = TimeUnit.MILLISECONDS.toSeconds(remaining) - 
			                      TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remaining));
    			return Labels.getLabel("config.license.floatinglicense.warning.remainingTime", new Object[]{day,hours,minutes,seconds});
    		}
    	}
    	return null;    	 
    }
    
    @Override
    public ComponentInfo doBeforeCompose(Page page, Component parent, ComponentInfo compInfo) {
        return super.doBeforeCompose(page, parent, compInfo);
    }
    
    /**
     * Builds a three-part message naming enabled services whose authorization set fails
     * validation, one block per service type, and shows it in one info box only if at least one
     * service failed.
     */
    private void checkErrors() {
    	Boolean isInError = false;
    	// Slot 0 holds the first service type, slot 1 gathers the MQTT, HONO, TEAMVIEWER and
    	// THINGWORX entries, slot 2 holds SQL; isInError makes each later group start with a
    	// comma.
    	String[] risposta = {"","",""};
	    ServiceConfigurationManager configurationManager = new ServiceConfigurationManager();
	    // A null id list means the type is skipped; a fresh ServiceConfigurationManager is built
	    // on each call.
	    List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.IOTHUB);
	    if(servicesIdsList != null) {
	    	StringBuilder servizi = new StringBuilder(); 
		    for(Integer serviceId : servicesIdsList){
		    	ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.IOTHUB);
		    	// The instanceof check skips configurations of another class or null, and disabled
		    	// services are not validated.
		    	if(configuration instanceof IothubServiceConfiguration) {
			    	IothubServiceConfiguration conf = (IothubServiceConfiguration) configuration;
			    	//Se abilitato controllo correttezza connessione
			    	if(conf.isServiceEnabled()) {
			    		if( !VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
			    			servizi.append(", ").append("IotHub_").append(serviceId);
			    		}
			    	}
		    	}
		    }
		    if(!StringUtils.isEmpty(servizi)) {
		    	// The builder starts every entry with ", ", so replaceFirst drops the leading one:
		    	// ids 3 and 5 give the list IotHub_3, IotHub_5.
		    	risposta[0] = "Azure Iot Hub:"+servizi.toString().replaceFirst(", ","");
		    	isInError=true;
		    }
	    }
	    
	    servicesIdsList = configurationManager.getServicesIdsList(ServiceType.MQTT);
	    if(servicesIdsList != null) {
	    	StringBuilder servizi = new StringBuilder(); 
		    for(Integer serviceId : servicesIdsList){
		    	ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.MQTT);
		    	if(configuration instanceof MqttServiceConfiguration) {
		    		MqttServiceConfiguration conf = (MqttServiceConfiguration) configuration;
		    		//Se abilitato controllo correttezza connessione
		    		if(conf.isServiceEnabled()) {
		    			if( !VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
		    				servizi.append(", ").append("Broker_").append(serviceId); 
		    			}
		    		}
		    	}
		    }
		    if(!StringUtils.isEmpty(servizi)) {
		    	// If the first group already failed, this group begins with a comma, for example
		    	// ", MQTT: Broker_2".
		    	risposta[1] = (isInError?",": "")+" MQTT: "+servizi.toString().replaceFirst(", ","");
		    	isInError=true;
		    }
	    }
	    
	    servicesIdsList = configurationManager.getServicesIdsList(ServiceType.HONO);
	    if(servicesIdsList != null) {
	    	StringBuilder servizi = new StringBuilder(); 
		    for(Integer serviceId : servicesIdsList){
		    	ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.HONO);
		    	if(configuration instanceof HonoServiceConfiguration) {
		    	 HonoServiceConfiguration conf = (HonoServiceConfiguration) configuration;
		    	//Se abilitato controllo correttezza connessione
			    	if(conf.isServiceEnabled()) {
			    		if( !VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
			    			servizi.append(", ").append("Broker_").append(serviceId); 
			    		}
			    	}
		    	}
		    }
		    if(!StringUtils.isEmpty(servizi)) {
		    	// Appended with += so that MQTT, HONO, TEAMVIEWER and THINGWORX failures share
		    	// slot 1 in the order checked.
		    	risposta[1] += (isInError?",": "")+" HONO: "+servizi.toString().replaceFirst(", ","");
		    	isInError=true;
		    }
	    }
	    
	    servicesIdsList = configurationManager.getServicesIdsList(ServiceType.TEAMVIEWER);
	    if(servicesIdsList != null) {
	    	StringBuilder servizi = new StringBuilder(); 
		    for(Integer serviceId : servicesIdsList){
		    	ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.TEAMVIEWER);
		    	if(configuration instanceof TeamviewerServiceConfiguration) {
		    		TeamviewerServiceConfiguration conf = (TeamviewerServiceConfiguration) configuration;
		    	//Se abilitato controllo correttezza connessione
			    	if(conf.isServiceEnabled()) {
			    		if( !VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
			    			servizi.append(", ").append("Broker_").append(serviceId); 
			    		}
			    	}
		    	}
		    }
		    if(!StringUtils.isEmpty(servizi)) {
		    	risposta[1] += (isInError?",": "")+" TEAMVIEWER: "+servizi.toString().replaceFirst(", ","");
		    	isInError=true;
		    }
	    }
	    
	    servicesIdsList = configurationManager.getServicesIdsList(ServiceType.THINGWORX);
	    if(servicesIdsList != null) {
	    	StringBuilder servizi = new StringBuilder(); 
		    for(Integer serviceId : servicesIdsList){
		    	ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.THINGWORX);
		    	if(configuration instanceof ThingworxServiceConfiguration) {
		    		ThingworxServiceConfiguration conf = (ThingworxServiceConfiguration) configuration;
			    	//Se abilitato controllo correttezza connessione
			    	if(conf.isServiceEnabled()) {
			    		if( !VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
			    			servizi.append(", ").append("Thingworx_").append(serviceId); 
			    		}
			    	}
		    	}
		    }
		    if(!StringUtils.isEmpty(servizi)) {
		    	risposta[1] += (isInError?",": "")+" THINGWORX: "+servizi.toString().replaceFirst(", ","");
		    	isInError=true;
		    }
	    }
	    
	    servicesIdsList = configurationManager.getServicesIdsList(ServiceType.SQL);
	    if(servicesIdsList != null) {
	    	StringBuilder servizi = new StringBuilder(); 
		    for(Integer serviceId : servicesIdsList){
		    	ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.SQL);
		    	if(configuration instanceof SqlServiceConfiguration) {
		    		SqlServiceConfiguration conf = (SqlServiceConfiguration) configuration;
			    	//Se abilitato controllo correttezza connessione
			    	if(conf.isServiceEnabled()) {
			    		if( !VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
			    			servizi.append(", ").append("Sql_").append(serviceId); 
			    		}
			    	}
		    	}
		    }
		    if(!StringUtils.isEmpty(servizi)) {
		    	// SQL failures overwrite slot 2 with their own comma-prefixed group.
		    	risposta[2] = (isInError?",": "")+" SQL: "+servizi.toString().replaceFirst(", ","");
		    	isInError=true;
		    }
	    }
	    
	    if(isInError) {
	    	// The three slots are passed as arguments to the cloud.service.error label.
	    	MessageBoxUtil.showInfo("cloud.service.error", risposta);
	    }
        // Clearing the flag here, after the message, is what stops doAfterCompose from rerunning
        // the check in this session.
        Sessions.getCurrent().setAttribute(PRIMO_ACCESSO,false);
    }

    /**
     * Gestione delle informazioni concernenti l'utente.
     *
     * @param evt the evt
     */
    @ZkEvent(id = "appWindow", event = "onClientInfo")
    public void onClientInfo(ClientInfoEvent evt){
        // Stores the browser desktop size in the shared ClientInfo bean so other components can
        // size themselves from it.
        clientInfo.setDesktopSize(evt.getDesktopWidth(), evt.getDesktopHeight());
        logger.debug("Dimensione finestra browser: "+clientInfo.getDesktopWidth()+"x"+clientInfo.getDesktopHeight());
    }
    
    /**
     * Runs after the view is built: shows or clears the busy overlay for the current back-end
     * status, refreshes the alarm tab and selects the page's tab.
     */
    @ZkEvent(event = "onCreate")
    public void onCreate(CreateEvent event) {
    	// Initialize controller after the view has been created.
    	showWLStatusMsg(wlController.getBackEndStatus());
    	updateAlarmsLabel();
    	// Requires the insertion component to have at least one child whose tabName attribute
    	// names an existing Tab fellow; otherwise the lookup or cast throws.
    	String tabName = (String)((Component) insertion.getChildren().get(0)).getAttribute("tabName");
    	Tab tab = (Tab)self.getFellow(tabName);
    	tab.setSelected(true);
    }
    
    /**
     * Change language.
     *
     * @param lang the lang
     */
    public void changeLanguage(String lang)
	{
		// Any language code is stored, but on the reload doAfterCompose turns languages other than
		// Italian or English into English.
		session.setAttribute(Attributes.PREFERRED_LOCALE, Locales.getLocale(lang));
		Executions.sendRedirect(null);
	}

    /**
     * Aggiorna l'orario del server.
     */
    private void updateServerTime() {
        // Formats the current server date and time in the short style of DateUtils.
        serverTime.setValue(DateUtils.toDateTimeString(new Date(), DateFormat.SHORT, DateFormat.SHORT));
    }

    /**
     * Caricamento personalizzazioni (titolo, loghi e link).
     */
    private void loadCustomizations() {
        // Also called on each onTemplateUpdateEvent, so it must tolerate repeated runs: loadLogo
        // removes earlier images before adding new ones.
        logger.debug("Caricamento titolo");
        ((Label)self.getFellow("appTitle")).setValue(PlantNameUtil.getPlantName());

        // The file-system path comes from pathUtil while the browser fetches the image from a
        // fixed URL under this base, so both must point to the same file.
        String baseLogoPath = "/userData/images/";
        // logo in alto a sinistra
        loadLogo(pathUtil.getLogoUpperLeftImagePath(), 
                baseLogoPath+"upperLeft-logo.png", 
                "logoUpperSx",
                "northWindow"
                );

        // logo in alto a destra
        loadLogo(pathUtil.getLogoUpperRightImagePath(), 
                baseLogoPath+"upperRight-logo.png", 
                "logoUpperDx",
                "northWindow"
                );

        // link logo aziendale
        ((A)self.getFellow("companyLogoLink"))
        .setHref(propConfig.getString("companyLogoLink"));
    }

    /**
     * @param fsPath
     * @param httpPath
     * @param imageContainerId
     * @param layoutContainerId
     */
    private void loadLogo(String fsPath, String httpPath, 
            String imageContainerId, String layoutContainerId) {
        logger.debug("Caricamento logo {}", fsPath);
        
        // The container is found among the fellows of this composer's root; an unknown id makes
        // getFellow throw.
        Component imageContainer = self.getFellow(imageContainerId);
        List<Component> childrens = imageContainer.getChildren();
        
        // Image children are detached before the file is checked, so a deleted logo file also
        // takes the displayed logo off the page.
        if (! childrens.isEmpty()) {
            logger.debug("Rimozione logo precedente");
            for (int i = 0; i < childrens.size(); i++) {
                Component comp = childrens.get(i);
                if (comp instanceof Image) {
                    comp.setParent(null);
                }
            }
        }

        // verifico se esiste una nuova immagine
        File bgImageFile = new File(fsPath);

        // A missing file leaves the container without a logo rather than failing.
        if (bgImageFile.exists()) {
            Image imageComponent = new Image(httpPath);

            // Width and height are read from the file through AWT and set in pixels on the ZK
            // image.
            java.awt.Image img = tk.createImage(fsPath);
            imageComponent.setWidth(img.getWidth(null) + "px");
            String imgHeight = img.getHeight(null)+"px";
            imageComponent.setHeight(imgHeight);
            
            imageContainer.appendChild(imageComponent);
        }
    }

    /**
     * Aggiornamenti su tab
     */
    private void addEventListeners() {
        logger.debug("Impostazione timer aggiornamento ora del server");
        // Each tick of the keep-alive timer refreshes the server clock and the alarm tab style.
        keepSessionAliveTimer.addEventListener("onTimer", new EventListener() {
            @Override
            public void onEvent(Event evt) throws Exception {
                updateServerTime();
                updateAlarmsLabel(); // test per aggiornare sempre tab allarmi
            }
        });
        
        logger.debug("Sottoscrizione coda variazione template");
        // Looks up the application-scoped templateQueue, creating it if absent; only
        // onTemplateUpdateEvent triggers a reload of titles, logos and link.
        EventQueue que = EventQueues.lookup("templateQueue", "application", true);
        que.subscribe(
                new EventListener() {
                    public void onEvent(Event evt){
                        logger.debug("Evento {} ricevuto", evt.getName());
                        
                        if (evt.getName().equals("onTemplateUpdateEvent")) {
                            loadCustomizations();
                        }
                    }
                });
        
        logger.debug("Sottoscrizione coda variazione stato WebLogger");
        // Status changes published on the application-scoped webloggerQueue are handled by
        // WebLoggerStateListener.
        que = EventQueues.lookup("webloggerQueue", "application", true);
        que.subscribe(new WebLoggerStateListener());
    }

    
    /**
     * Listener per il cambio di stato del WL
     *
     */
	class WebLoggerStateListener implements EventListener {
		/**
		 * Expects the event data to be a BackEndStatusEnum; other event names on the queue are
		 * ignored.
		 */
		public void onEvent(Event evt) {
			if (evt.getName().equals("onWebLoggerStatusChangedEvent")) {
				BackEndStatusEnum newStatus = (BackEndStatusEnum) evt.getData();
				logger.debug("Evento {} ricevuto, nuovo stato: {}", evt.getName(), newStatus);
                showWLStatusMsg(newStatus);
			}
		}
	}
    
    /**
     * Aggiorna informazioni allarmi.
     */
    private void updateAlarmsLabel() {
        // Pages without a tabAlarms fellow are tolerated: a warning is logged and nothing changes.
        Tab tab = ((Tab)self.getFellowIfAny("tabAlarms"));
        if (tab == null) {
            logger.warn("Tab allarmi non trovato");
            return;
        }

        logger.debug("Controllo presenza allarmi attivi");
        AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
        boolean alarmPresent = false;
        
        // Stops at the first alarm that AlarmStatus reports as active, since one is enough to
        // style the tab.
        for (Alarm alarm : xvarService.getAllAlarms(true)) {
            if (alarmStatus.isAlarmed(alarm.getAlarmId())) {                
                alarmPresent = true;
                break;
            }
        }
            
        // An empty sclass removes the alarm style when no alarm is active.
        tab.setSclass(alarmPresent ? "alarmPresent" : "");
        logger.debug("Tab allarmi aggiornato; allarmi:{}", alarmPresent);
    }
        
    
    /**
     * Visualizza un messaggio che avvisa lo stato del WL.
     * @param wlStatus stato
     */
    private void showWLStatusMsg(BackEndStatusEnum wlStatus) {
        // Transitional states show a busy overlay with a localized message; STARTED and STOPPED
        // clear it, and any other state leaves the overlay as it is.
        switch (wlStatus) {
            case STARTING:
                Clients.showBusy(Labels.getLabel("weblogger.starting"));
                break;
            case STOPPING:
                Clients.showBusy(Labels.getLabel("weblogger.stopping"));
                break;
            case RECONFIGURING:
                Clients.showBusy(Labels.getLabel("weblogger.reconfiguring"));
                break;
            case STARTED:
            case STOPPED:
                Clients.clearBusy();
                break;
            default:
                break;
        }
    }
    
    // --- Licenze ----
    
    public boolean navyPackLicensed() {
    	// Any exception from the registry lookup or the cast yields false, so callers see an
    	// unlicensed state instead of an error.
    	try {
    		return ((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).isNavyPack();
    	} catch (Exception e) {
            return false;
    	}
    }
    
    /**
     * Like the wrappers below, it delegates to deviceExist with a fixed protocol name matched
     * without regard to case, so fanuc also matches FANUC.
     */
    public boolean fanucDeviceExist() {
    	return deviceExist("fanuc");
    }
    
    public boolean meldasDeviceExist() {
    	return deviceExist("meldas");
    }
    
    public boolean siemensDeviceExist() {
    	return deviceExist("siemens");
    }
    
    public boolean heidenhainDeviceExist() {
    	return deviceExist("heidenhain");
    }
    
    public boolean heidenhaindncDeviceExist() {
    	return deviceExist("heidenhaindnc");
    }
    
    public boolean irc5DeviceExist() {
    	return deviceExist("irc5");
    }
    
    public boolean mitsubishidncDeviceExist() {
    	return deviceExist("mitsubishidnc");
    }
    
    public boolean isacDeviceExist() {
    	XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
    	for (Device dev : xcfg.getDevices()) {
    		// Counts only isac devices that have no part-program manager; the device is fetched
    		// again by id through getDevice before the check.
    		if(dev.getProtocol().equalsIgnoreCase("isac") && xcfg.getDevice(dev.getDeviceId()).getPartProgramManager()==null) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean opcuaDeviceExist() {
    	XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
    	for (Device dev : xcfg.getDevices()) {
    		// Same rule as isacDeviceExist, for devices whose protocol is opc.
    		if(dev.getProtocol().equalsIgnoreCase("opc") && xcfg.getDevice(dev.getDeviceId()).getPartProgramManager()==null) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean netfolderDeviceExist() {
    	XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
    	for (Device dev : xcfg.getDevices()) {
    		try {
    			// Devices without a part-program manager are skipped; a NullPointerException on
    			// one device is logged and the loop goes on to the next.
    			if(xcfg.getDevice(dev.getDeviceId()).getPartProgramManager()==null) {
    				continue;
    			}
    			String partProgramManagerType = xcfg.getDevice(dev.getDeviceId()).getPartProgramManager().getType();
    			// The manager type is compared, ignoring case, with the enum constant name, so
    			// netfolder matches NETFOLDER.
    			if(partProgramManagerType.equalsIgnoreCase(PartProgramManagerEnum.NETFOLDER.name())) {
    				return true;
    			}
    		} catch (NullPointerException e) {
    			logger.error("NullPointerException="+e);
    		}
    	}
    	return false;
    }
    
    public boolean ftpDeviceExist() {
    	XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
    	for (Device dev : xcfg.getDevices()) {
    		try {
    			if(xcfg.getDevice(dev.getDeviceId()).getPartProgramManager()==null) {
    				continue;
    			}
    			String partProgramManagerType = xcfg.getDevice(dev.getDeviceId()).getPartProgramManager().getType();
    			// Same scan as netfolderDeviceExist, looking for the FTP manager type.
    			if(partProgramManagerType.equalsIgnoreCase(PartProgramManagerEnum.FTP.name())) {
    				return true;
    			}
    		} catch (NullPointerException e) {
    			logger.error("NullPointerException="+e);
    		}
    	}
    	return false;
    }
    
    public boolean sftpDeviceExist() {
    	XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
    	for (Device dev : xcfg.getDevices()) {
    		try {
    			if(xcfg.getDevice(dev.getDeviceId()).getPartProgramManager()==null) {
    				continue;
    			}
    			String partProgramManagerType = xcfg.getDevice(dev.getDeviceId()).getPartProgramManager().getType();
    			// Same scan as netfolderDeviceExist, looking for the SFTP manager type.
    			if(partProgramManagerType.equalsIgnoreCase(PartProgramManagerEnum.SFTP.name())) {
    				return true;
    			}
    		} catch (NullPointerException e) {
    			logger.error("NullPointerException="+e);
    		}
    	}
    	return false;
    }
    
    public boolean focasDeviceExist() {
    	return deviceExist("focas");
    }
    
    /**
     * Returns true on the first device whose protocol equals the given name ignoring case; a null
     * device list yields false.
     */
    private boolean deviceExist(String protocol) {
    	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    	List<Device> devicesList = xcfgService.getDevices();
    	if(devicesList != null) {
    		for (Device dev : devicesList) {
    			if(dev.getProtocol().equalsIgnoreCase(protocol)) {
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
    
    public boolean hasBridgesLicensed() {
    	try {
    		// True when the license allows at least one bridge; any exception while reading it
    		// yields false.
    		return ((LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class)).getBridgesCount() > 0;
    	} catch (Exception e) {
            return false;
    	}
    }
    
}
