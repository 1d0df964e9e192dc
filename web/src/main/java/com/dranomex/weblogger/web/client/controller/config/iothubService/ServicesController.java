/*
 * Lists every task returned by ISCServiceSchedulator in a grid drawn by ServicesListRenderer. A
 * timer asks the renderer to refresh row status on each tick instead of rebuilding the model. The
 * add button opens a modal chooser popup and passes it a notifier; both OK callbacks replace the
 * grid model with a fresh one, so newly added services appear, while delete and cancel do nothing.
 */
package com.dranomex.weblogger.web.client.controller.config.iothubService;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Timer;
import org.zkoss.zul.Window;

/**
 * Controller della lista dei servizi configurati.
 */
@Controller
@ZkController(name = "ServicesCtl")
public class ServicesController extends DLComposer {

	private static final long serialVersionUID = 338753120224987343L;

	private static final Logger logger = LoggerFactory.getLogger(ServicesController.class);

	@ZkComponent
	private Timer reloadDataTimer;

	@Autowired
	private TimerUtil timerUtil;
	@ZkComponent
	private Grid servicesGrid;

	@ZkComponent
	private Button addConfigButton;
	@ZkComponent
	private Window servicesWindow;

	@Autowired
	private WLWebClientPathUtil pathUtil;

	@ZkModel
	private final ListModelList activeAlarmsModel = new BindingListModelList(new LinkedList(), true);

	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	PropertiesConfiguration propConfig;

	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

	/**
	 * Notifier per la gestione del callback che avvisa il chiamante della lista
	 * 
	 */
	protected PopupCloseNotifier notifier;

	private ServicesListRenderer renderer;

	/**
	 * Costruttore della classe.
	 */
	public ServicesController() {
		WebLoggerConfig wlConfig = WebLoggerRegistry.get(WebLoggerConfig.class);
		propConfig = wlConfig.getConfig("weblogger.properties");
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The renderer gets a reference to this controller.
		renderer = new ServicesListRenderer(this);

		servicesGrid.setRowRenderer(renderer);
		servicesGrid.setModel(getModel());

		// TimerUtil prepares the timer before the listener is attached. Each onTimer event only
		// updates the status of rows already rendered in servicesGrid.
		timerUtil.initTimer(reloadDataTimer);

		reloadDataTimer.addEventListener("onTimer", new EventListener() {
			@Override
			public void onEvent(Event evt) throws Exception {
				renderer.updateStatus(servicesGrid);
			}
		});

		// One notifier is created here and shared by every popup that the add button opens.
		notifier = new PopupCloseNotifier() {
			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				servicesGrid.setModel(getModel());
			}

			@Override
			public void onOkPressed() {
				servicesGrid.setModel(getModel());

			}
		};

		addConfigButton.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				Window popupWindow = null;

				Map<String, Object> args = new HashMap<String, Object>();
				args.put("popupCloseNotifier", notifier);

				// With a null parent the window is created at page level rather than inside
				// servicesWindow, and doModal then shows it as a modal dialog.
				popupWindow = (Window) Executions.createComponents("/config/cloud/servicesChooserPopup.zul", null, args);
				// A failure to open the popup modally shows a generic error instead of propagating
				// out of the click handler.
				try {
					popupWindow.doModal();
				} catch (Exception e) {
					MessageBoxUtil.showError("errMsg.genericError");
				}

			}
		});

	}

	/**
	 * Every call builds a new live model directly over the list returned by getAllTasks, so
	 * resetting the model picks up the scheduler's current tasks without copying them.
	 */
	private ListModel getModel() {
		return new BindingListModelList(ISCServiceSchedulator.get().getAllTasks(), true);

	}

}
