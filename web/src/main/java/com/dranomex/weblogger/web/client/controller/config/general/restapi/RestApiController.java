/*
 * Backs the REST API settings page: it lists the stored REST API users with their authorization
 * sets, toggles whether REST security is on, and opens popups to add a user, change a password or
 * pick rights. All edits stay in memory in usersList, restApiModel, usersDeleteList and
 * configToSaveMap, and each one marks the button bar dirty. Nothing is written until onSave, which
 * deletes and saves users, stores the flag and then posts onRestartWL. That handler stops
 * WebLogger, saves the collected authorization sets and starts it again.
 */
package com.dranomex.weblogger.web.client.controller.config.general.restapi;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.model.entity.RestApiUserDao;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.repository.RestApiUserRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "restApiCtl")
public class RestApiController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(RestApiController.class);

	private static final long serialVersionUID = 1L;

	@Autowired
	private WebLoggerController wlCtl;

	@Autowired
	public RestApiUserRepository restApiRepository;

	/**
	 * Grid model, kept in step with usersList, which is the list handed to popups and searched by
	 * username.
	 */
	@ZkModel
	public final ListModelList restApiModel = new BindingListModelList(new LinkedList(), true);

	@ZkComponent
	private ButtonBar buttonBar;

	@ZkComponent
	Checkbox RestApiAuthCbx;

	@ZkComponent
	Grid gridUsers;

	/**
	 * Working copy of the users shown in the grid; deleted rows leave it and wait in
	 * usersDeleteList until onSave removes them from the repository.
	 */
	public final List<RestUser> usersList = new ArrayList<RestUser>();
	public final List<RestUser> usersDeleteList = new ArrayList<RestUser>();

	/** Instance of the service interface for config. */
	protected XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	/**
	 * Authorization sets changed through the rights popups. RestUser equality follows its DAO, so
	 * a second edit of the same user replaces the first entry. They are written only in
	 * onRestartWL, while WebLogger is stopped.
	 */
	private Map<RestUser, AuthorizationSet> configToSaveMap;

	private RestApiManager apiManager;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		this.configToSaveMap = new HashMap<RestUser, AuthorizationSet>();
		this.apiManager = new RestApiManager();

		// A missing property yields null, which is shown as unchecked with the user grid hidden; a
		// present property drives both the checkbox and the grid's visibility.
		Boolean checkbox = (Properties.exists(Props.REST_SECURITY_ENABLED.toString()))
				? Properties.getBooleanProperty(Props.REST_SECURITY_ENABLED.toString()) : null;
		if (checkbox == null) {
			RestApiAuthCbx.setChecked(false); // default value
			gridUsers.setVisible(false);
		} else {
			RestApiAuthCbx.setChecked(checkbox);
			gridUsers.setVisible(checkbox.booleanValue());
		}

		// Users are read sorted by username ascending. Each is wrapped with the authorization set
		// found for its id_auth and added to both usersList and the model, so the two start
		// identical.
		Sort sort = new Sort(new Sort.Order(Sort.Direction.ASC, "username"));
		Iterable<RestApiUserDao> users = restApiRepository.findAll(sort);
		for (RestApiUserDao user : users) {
			RestUser userDetail = new RestUser();

			// Load authorizations
			AuthorizationSet authorizationSet = SupportFunctionsRestApiController
					.getServiceConfigurationIfExists(user.getId_auth());
			userDetail.setAuthorizationSet(authorizationSet);
			userDetail.setUserRestApi(user);
			usersList.add(userDetail);

			// Add to model
			restApiModel.add(userDetail);
		}
	}

	/**
	 * Update dirty mark.
	 */
	public void dirty() {
		buttonBar.setDirty(true);
	}

	public void onDeleteRow(final RestUser user) throws InterruptedException {
		// Removal happens only when the warning is confirmed with OK. The user is located in
		// usersList by username and queued in usersDeleteList so that onSave can delete it from
		// the repository.
		MessageBoxUtil.showWarningQuestion("config.window.deleteMsg", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if ( event.getName().equals(Messagebox.ON_OK)) {
					usersDeleteList.add(user);
					int index = SupportFunctionsRestApiController.GetIndexFromList(usersList, user.getUsername());
					usersList.remove(index);
					SupportFunctionsRestApiController.updateModel(restApiModel, usersList);
				}
			}
		});
		buttonBar.setDirty(true);
	}

	public void onEditRow(RestUser user) {
		// Close popup listener
		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				// The edit popup changes the passed RestUser itself, so a non-empty result only
				// needs the model refreshed and the page marked dirty.
				if ( returnParams != null && !returnParams.isEmpty()) {
					SupportFunctionsRestApiController.updateModel(restApiModel, usersList);
					buttonBar.setDirty(true);
				}
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}
		};

		// Show restApiEdit.zul
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("User", user);
		args.put("popupCloseNotifier", popupCloseNotifier);
		openWindow("/config/installation/restApiEdit.zul", args);
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() throws Exception {
		// Deletions run first, then every row in the model is saved through apiManager, then the
		// security flag is stored.
		SupportFunctionsRestApiController.deleteUsers(usersDeleteList, restApiRepository, apiManager);
		SupportFunctionsRestApiController.saveUsers(restApiModel.getInnerList(), restApiRepository, apiManager);
		Properties.save(Props.REST_SECURITY_ENABLED.name(), RestApiAuthCbx.isChecked());
		// Showing the busy overlay and then echoing onRestartWL lets the browser draw the overlay
		// before the slow restart runs in the follow-up request.
		Clients.showBusy(Labels.getLabel("weblogger.stopping"));
		Events.echoEvent("onRestartWL", self, null);
	}

	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		// restartPending is true only between a successful shutdown and a successful start. The
		// catch block therefore restarts WebLogger only if it was actually stopped; a failed
		// shutdown just reports the error.
		boolean restartPending = false;
		try {
			wlCtl.shutdownWeblogger();
			restartPending = true;

			Collection<AuthorizationSet> values = configToSaveMap.values();
			for (AuthorizationSet authorizationSet : values) {
				SupportFunctionsRestApiController.save(authorizationSet);
			}

			wlCtl.startWeblogger(true);
			restartPending = false;

			Clients.clearBusy();
			// A null redirect reloads the current page so it shows the saved state.
			Executions.sendRedirect(null);
		} catch (Exception e) {
			if (restartPending) {
				try {
					wlCtl.startWeblogger(true);
				} catch (Exception ex) {
					logger.error("Errore durante il riavvio del WebLogger", ex);
				}
			}
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	@ZkEvent(event = "onCheck", id = "RestApiAuthCbx")
	public void doChecked(Checkbox RestApiAuthCbx) {
		// Only the grid's visibility changes here; the flag itself is stored by onSave.
		if ( RestApiAuthCbx.isChecked()) {
			// Abilita autorizzazione rest api
			RestApiAuthCbx.setChecked(true);
			gridUsers.setVisible(true);
		} else {
			// Disabilita autorizzazione rest api
			RestApiAuthCbx.setChecked(false);
			gridUsers.setVisible(false);
		}
		buttonBar.setDirty(true);
	}

	/**
	 * The four rights buttons differ only in the popup page they open.
	 */
	public void onSelectVarRightsButtonPressed(final RestUser user) {
		openModalWindow(user, "/config/cloud/variablesRightsSelectorPopupTelemetryReadWriteAlarm.zul");
	}

	public void onSelectCustomAlarmsRightsButtonPressed(final RestUser user) {
		openModalWindow(user, "/config/cloud/variablesRightsSelectorPopupAlarms.zul");
	}

	public void onSelectEventsRightsButtonPressed(final RestUser user) {
		openModalWindow(user, "/config/cloud/variablesRightsSelectorPopupEvents.zul");
	}

	public void onSelectPartProgramsRightsButtonPressed(final RestUser user) {
		openModalWindow(user, "/config/cloud/PartProgramsSelectorPopup.zul");
	}

	public void openModalWindow(final RestUser user, String zulSource) {
		logger.debug("Open Window");
		AuthorizationSet authorizationSet;
		// A user without a set gets an empty new one, so the popup always has a set to edit; that
		// set is recorded only if the popup returns OK.
		authorizationSet = (user.getAuthorizationSet() != null) ? user.getAuthorizationSet()
				: new AuthorizationSet();

		// Close popup listener
		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				// The returned authorizationSet entry replaces the user's set and is queued in
				// configToSaveMap for the restart.
				user.setAuthorizationSet((AuthorizationSet) returnParams.get("authorizationSet"));
				// Salva la configurazione se confermato l'inoltro
				configToSaveMap.put(user, user.getAuthorizationSet());
				dirty();
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}
		};

		// Mostra il popup
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("authorizationSet", authorizationSet);
		args.put("serviceType", ServiceType.RESTAPI);
		args.put("serviceRestApi", user);
		args.put("popupCloseNotifier", popupCloseNotifier);
		openWindow(zulSource, args);
	}

	public void plusRow() {
		// Close popup listener
		PopupCloseNotifier popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				// The popup returns the new user under userNew. It is appended to both the model
				// and usersList, so later duplicate checks see it.
				if ( (returnParams != null && !returnParams.isEmpty()) && (RestUser) returnParams.get("userNew") != null ) {
					RestUser userNew = (RestUser) returnParams.get("userNew");
					restApiModel.add(userNew);
					usersList.add(userNew);
					SupportFunctionsRestApiController.updateModel(restApiModel, usersList);
					buttonBar.setDirty(true);
				}
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}
		};

		Map<String, Object> args = new HashMap<String, Object>();
		// usersList is passed so the new-user popup can reject a username already in use,
		// including users added but not yet saved.
		args.put("UsersList", usersList);
		args.put("popupCloseNotifier", popupCloseNotifier);
		openWindow("/config/installation/restApiNew.zul", args);
	}

	private void openWindow(String zulSource, Map<String, Object> args) {
		// The page gets args as its execution arguments, which the popup controllers read in
		// doAfterCompose. doModal failures are logged and shown as a generic error.
		Window window = (Window) Executions.createComponents(zulSource, null, args);
		try {
			window.doModal();
		} catch (SuspendNotAllowedException | InterruptedException e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione diritti inoltro", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
}
