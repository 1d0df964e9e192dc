/*
 * Backs the events configuration page by keeping a bound list of event models that drives a grid.
 * Users add, duplicate, edit and delete events through modal popups. Each change marks the button
 * bar dirty, either through the list listener or by a direct call. Save checks that every event
 * has a name, stops the logger, replaces every stored event with the list's contents, persists,
 * and starts the logger again. Undo reloads the list from the stored configuration. New ids come
 * from the highest id found in storage and in the list.
 */
package com.dranomex.weblogger.web.client.controller.config.events;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.AWSCFG;
import com.dranomex.weblogger.fileconfig.CUMULOCITYCFG;
import com.dranomex.weblogger.fileconfig.HONOCFG;
import com.dranomex.weblogger.fileconfig.IOTCENTRALCFG;
import com.dranomex.weblogger.fileconfig.IOTHUBCFG;
import com.dranomex.weblogger.fileconfig.MONGODBCFG;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.fileconfig.OPCUACFG;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.fileconfig.TEAMVIEWERCFG;
import com.dranomex.weblogger.fileconfig.THINGWORXCFG;
import com.dranomex.weblogger.fileconfig.VODAFONECFG;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.events.model.EventModel;
import com.dranomex.weblogger.web.client.controller.config.events.model.EventModelAdapter;
import com.dranomex.weblogger.web.client.controller.config.events.renderer.EventsRenderer;
import com.dranomex.weblogger.web.client.controller.config.license.LicenseInfoModelFactory;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.license.LicenseValidations;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

@Controller
@ZkController(name = "eventsCtl")
public class EventsController extends DLComposer {

	private static final long serialVersionUID = -7410264301213330762L;
    private static final Logger logger = LoggerFactory.getLogger(EventsController.class);

    @ZkComponent
    private ButtonBar buttonBar;

    @Autowired
    private EventModelAdapter eventModelAdapter;
	
    @Autowired
    private WebLoggerController wlCtl;
    
    @Autowired
	private LicenseValidations licenseValidations;
    
    @Autowired
	private LicenseInfoModelFactory licenseInfoModelFactory;
    
	@Autowired
	private WLWebClientPathUtil pathUtil;

    /**
     * Both sets are filled on delete, add and duplicate, and both are emptied on undo and after a
     * successful save.
     */
    private final Set<Integer> deletedEventIds = new HashSet<Integer>();
    private final Set<Integer> newEventIds = new HashSet<Integer>();

    /**
     * Holds the rows shown in eventsGrid and is passed to the edit popup; every add, remove or set
     * on it fires list events that reach the listener attached at the end of doAfterCompose.
     */
    @ZkModel
    private final ListModelList eventsModel = new BindingListModelList(new LinkedList<EventModel>(), true);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The base composer wiring runs first, before the grid lookup and the injected fields are
        // used below.
        super.doAfterCompose(comp);

        ((Grid) self.getFellow("eventsGrid")).setRowRenderer(new EventsRenderer() {

            // Lets the renderer mark unsaved changes directly, for changes that do not add, remove
            // or replace a list element and so never reach the list listener.
            @Override
            public void setDirty() {
                buttonBar.setDirty(true);
            }
            
            @Override
            public void duplicateEvent(final EventModel eventModel) {
				logger.debug("Duplicazione bean evento");
				
				// The id is taken before the popup opens and does not reserve anything; because a
				// cancelled copy never enters the list, the next add or duplicate can get the same
				// id again.
				final int newEventId = getNextEventId();
				newEventIds.add(newEventId);

				// The copy gets a blank name, so it cannot be saved until it is named, because
				// validate rejects blank names; it is enabled whatever the source's state.
				final EventModel duplicatedEvent = new EventModel(eventModel);
				duplicatedEvent.setEventId(newEventId);
				duplicatedEvent.setName("");
				duplicatedEvent.setEnabled(true);
				
				logger.debug("Modifica allarme nel popup");
				// The popup opens as for an existing event, so it shows the copied condition and
				// snapshot variables. The copy joins the grid only on OK. If the popup is cancelled
				// the copy is dropped, but its id stays in newEventIds.
				ModalPopupManager.openEditPopup(eventsModel, duplicatedEvent, false, new PopupCloseNotifierAdapter() {

					@Override
					public void onOkPressed() {
						logger.debug("Allarme modificato e inserito");
						eventsModel.add(duplicatedEvent);
						buttonBar.setDirty(true);
					}
				});
           }

            
            @Override
            public void deleteEvent(final EventModel deletedEventModel) {
                // Service configurations hold event ids as strings, so the numeric id is converted
                // before the lookups.
                String eventid = String.valueOf(deletedEventModel.getEventId());
                // An event still referenced by any of the twelve service configurations is refused
                // with an error, and the list is left as it is.
                if (AWSCFG.getEventsIds().contains(eventid)
                		|| CUMULOCITYCFG.getEventsIds().contains(eventid)
                		|| HONOCFG.getEventsIds().contains(eventid)
                		|| IOTCENTRALCFG.getEventsIds().contains(eventid)
                		|| IOTHUBCFG.getEventsIds().contains(eventid)
                		|| MONGODBCFG.getEventsIds().contains(eventid)
                		|| MQTTCFG.getEventsIds().contains(eventid)
                		|| OPCUACFG.getEventsIds().contains(eventid)
                		|| SQLCFG.getEventsIds().contains(eventid)
                		|| TEAMVIEWERCFG.getEventsIds().contains(eventid)
                		|| THINGWORXCFG.getEventsIds().contains(eventid)
                		|| VODAFONECFG.getEventsIds().contains(eventid)) {
                    MessageBoxUtil.showError("config.events.eventsinservices");
                } else {
                    // The question box answers asynchronously, so the row is removed only when the
                    // listener sees onOK; any other button leaves the list untouched.
                    MessageBoxUtil.showWarningQuestion("config.events.confirmDelete", new Object[]{ deletedEventModel.getName()},
                    	new EventListener() {

		                    public void onEvent(final Event event) throws Exception {
		                        if (event.getName().equals("onOK")) {
		                            deleteEventFromModel(deletedEventModel);
		                        }
		                    }
		                }
                    );
                }
            }

			@Override
			public void modifyEvent(EventModel editedEventModel) {
				// The popup edits the model already in the list, so no list event fires. The event
				// is set again in the list, which redraws its row, and the grid is marked dirty by hand.
				ModalPopupManager.openEditPopup(eventsModel, editedEventModel, false, new PopupCloseNotifierAdapter() {

                    @Override
                    public void onOkPressed() {
                    	// indexOf finds the row by EventModel equality, and the same edited
                    	// instance is set back in its place.
                    	eventsModel.set(eventsModel.indexOf(editedEventModel), editedEventModel);
                        // This is the renderer's own setDirty, which marks the button bar dirty.
                        setDirty();
                    }
                });
			}
        });
       
        logger.debug("Caricamento allarmi esistenti");
		// The saved events are loaded before the listener is attached, so the initial fill does
		// not mark the page dirty.
		List<EventModel> list = eventModelAdapter.createGridModel();
        this.eventsModel.addAll(list);
        
        // Any later add, remove or set marks the page dirty. This includes the clear and addAll in
        // onUndo, which is why onUndo resets the flag last.
        this.eventsModel.addListDataListener(new ListDataListener() {

            public void onChange(final ListDataEvent event) {
                buttonBar.setDirty(true);
            }
        });
    }

    @ZkEvent(id = "addDevicesButton")
    public void addEvent() {
        logger.debug("Creazione bean nuovo evento");
        
        // As with duplicates, the id is not reserved until the event is added on OK.
        final int newEventId = getNextEventId();
        newEventIds.add(newEventId);
        
        final EventModel newEvent = new EventModel();
        newEvent.setEnabled(true);
        newEvent.setEventId(newEventId);
        
        logger.debug("Inserimento allarme nel popup");
        // The true flag tells the popup that this is a new event; the model joins the list only in
        // onOkPressed.
        ModalPopupManager.openEditPopup(this.eventsModel, newEvent, true, new PopupCloseNotifierAdapter() {

            @Override
            public void onOkPressed() {
            	logger.debug("Allarme modificato e inserito");
				eventsModel.add(newEvent);
                buttonBar.setDirty(true);
            }
        });
    }
    
    /**
     * Builds the union of the stored ids and the list's ids and returns its maximum plus one. For
     * example, stored {1, 2, 5} and list {2, 7} give 8, and an empty union gives 1. Gaps are never
     * reused. Stored events that were deleted in the list but not yet saved still count, so their
     * ids are not handed out before save.
     */
    private int getNextEventId() {
    	
    	logger.debug("Generazione nuovo eventId");
    	
        TreeSet<Integer> usedIds = new TreeSet<>();
        
        List<com.dranomex.weblogger.schema.xvar.Event> xvarEvents = WebLoggerRegistry.get(XvarService.class).getAllEvents(false);
        for (com.dranomex.weblogger.schema.xvar.Event ev : xvarEvents) {
        	usedIds.add(ev.getEventId());
        }
        
        Iterator it = this.eventsModel.iterator();
        while (it.hasNext()) {
			EventModel model = (EventModel) it.next();
			usedIds.add(model.getEventId());
		}
        
        int newId = 1;
        if (!usedIds.isEmpty()) {
        	// pollLast removes and returns the largest id; removing it is harmless because the set
        	// is local.
        	newId = usedIds.pollLast() + 1;
        }
        
        logger.debug("Id generato: {}", newId);
        
        return newId;
    }

    @ZkEvent(id = "buttonBar", event = "onUndo")
    public void onUndo(final Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        
        // clear and addAll fire list events that set the dirty flag, so it must be reset after
        // them.
        this.eventsModel.clear();
        this.eventsModel.addAll(eventModelAdapter.createGridModel());
        this.deletedEventIds.clear();
        this.newEventIds.clear();
        this.buttonBar.setDirty(false);
    }

    @ZkEvent(id = "buttonBar", event = "onSave")
    public void onSave() throws Exception {
        logger.debug("Salvataggio richiesto");
        // On failure validate has already shown its own error, and nothing is stopped or written.
        if (validate()) {
            /*
             * Lo salvo su file
             */
    		logger.debug("Riavvio WL per applicare le modifiche alla configurazione");
            Clients.showBusy(Labels.getLabel("weblogger.stopping"));
            // restartPending is true only between a successful shutdown and a successful start. If
            // anything fails in that window, the catch tries to start the logger again so it is
            // not left stopped. If shutdown itself throws, no restart is tried.
            boolean restartPending = false;
            try {
                this.wlCtl.shutdownWeblogger();
                restartPending = true;
                // Works on a fresh service from the factory, whose events updateXvarConfig
                // rewrites before persist writes them out.
                XvarService xvarService = this.updateXvarConfig(XMLServiceFactory.newXvarService());
                xvarService.persist();
        		this.wlCtl.startWeblogger(true);
                // The flag is cleared only after start returns; if start throws, the catch tries
                // it once more.
                restartPending = false;
                Clients.clearBusy();
                // The dirty flag and the id sets are reset only after full success, so on failure
                // the page keeps its unsaved changes.
                this.buttonBar.setDirty(false);
                this.deletedEventIds.clear();
                this.newEventIds.clear();
            }
            catch (Exception e) {
                if (restartPending) {
                    try {
                        this.wlCtl.startWeblogger(true);
                    } catch (Exception ex) {
                        logger.error("Errore durante il riavvio del WebLogger", ex);
                    }
                }
                Clients.clearBusy();
                MessageBoxUtil.showError("config.errMsg.configSaveError");
                logger.error("Errore durante il riavvio del WebLogger", e);
            }
        }
    }

	/**
	 * Stops at the first event with a blank or null name and shows a single error; an empty list
	 * passes.
	 */
	private boolean validate() {
		Iterator it = this.eventsModel.iterator();
		while (it.hasNext()) {
			EventModel model = (EventModel) it.next();
			logger.debug("Controllo che tutti gli eventi abbiano un nome");
			if (StringUtils.isBlank(model.getName())) {
				logger.debug("L'evento {} non ha un nome", model.getEventId());
				MessageBoxUtil.showError("config.events.errMsgs.insertAllNames");
				return false;
			}
		}
		
		return true;
	}

    /**
     * Called only after the user confirms; the removal also fires a list event, which marks the
     * page dirty as well.
     */
    private void deleteEventFromModel(final EventModel deletedEventModel) {
		logger.debug("Nessun riferimento trovato, eliminazione allarme con id {}", deletedEventModel.getEventId());	
        this.eventsModel.remove(deletedEventModel);
        this.deletedEventIds.add(deletedEventModel.getEventId());
        this.buttonBar.setDirty(true);
    }

    /**
     * Replaces the stored events instead of merging: every existing event is removed, then each
     * row is converted and added in list order. A conversion failure propagates to the catch in
     * onSave.
     */
    private XvarService updateXvarConfig(final XvarService xvarService) throws DatatypeConfigurationException {

        logger.debug("Rimozione eventi esistenti");
        for (com.dranomex.weblogger.schema.xvar.Event existingEvent : xvarService.getAllEvents(false)) {
            xvarService.removeEvent(existingEvent);
        }

        logger.debug("Inserimento nuovi eventi");
        for (int i = 0; i < this.eventsModel.getSize(); i++) {
            xvarService.addEvent(this.eventModelAdapter.createXvarEvent((EventModel)this.eventsModel.getElementAt(i)));
        }
        return xvarService;
    }
}
