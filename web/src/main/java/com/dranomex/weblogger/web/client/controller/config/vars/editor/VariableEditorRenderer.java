/*
 * Renders the rows of the variable editor grid. A VariableEditorRowModel becomes a row of editors
 * and read-only cells, and a GroupEditorRow becomes a group header. Every edit writes into the row
 * model and then notifies each registered VariableEditorChangeListener in registration order.
 * Reading and logging checkboxes are created once per global id and cached with their row model,
 * so re-rendered rows reuse them and the select-all handlers can walk every row rendered so far.
 * addselectall, addlistglobalid and addwritableXvarService must be called before rendering or
 * clearstructure, because those paths dereference their fields without null checks.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.editor;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.PollingPriority;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.vars.data.GroupEditorRow;
import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableEditorRowModel;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Group;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class VariableEditorRenderer implements RowRenderer {
		
	private final static Logger logger = LoggerFactory.getLogger(VariableEditorRenderer.class);
	/**
	 * Kept free of null and duplicate entries by addChangeListener.
	 */
	private final List<VariableEditorChangeListener> changeListeners = new ArrayList<VariableEditorChangeListener>();
	/**
	 * Keyed by global id; each entry pairs the reading checkbox with its row model and is dropped
	 * by clearstructure, so the next render builds fresh checkboxes.
	 */
	private HashMap<String,UtilityClass> alreadyCreated= new HashMap<String,UtilityClass>(); // serve per tenere traccia di tutte le checkbox della colonna enable press property
	/**
	 * Same cache for the logging checkboxes, walked by the select-all logging image handler.
	 */
	private HashMap<String,UtilityClass> alreadyCreatedLogging= new HashMap<String,UtilityClass>();
	/**
	 * Set on the first select-all click; from then on new reading checkboxes copy the select-all
	 * state instead of the model's, and renderVariable stops unticking select-all.
	 */
	private boolean modified=false;
	/**
	 * While true, changeCheckboxlogging forces each checkbox it handles to statusSelectAllLogging.
	 */
	private boolean modifiedlogging=false;
	/**
	 * State applied by the logging image toggle; clearstructure sets it true only when every
	 * listed variable has DB logging enabled.
	 */
	private boolean statusSelectAllLogging=false;
	private Checkbox selectall;
	private XvarService writableXvarService;
	private List<String> listglobalId;
	
	public void addlistglobalid(List<String> listglobalId) {
		this.listglobalId=listglobalId;
	}

	public void addwritableXvarService(XvarService writableXvarService) {
		this.writableXvarService=writableXvarService;
	}
	
	/**
	 * Resets flags and caches, then derives both select-all states from the service. For example,
	 * with ids A (enabled) and B (disabled) the first loop unticks selectall at B and stops; an
	 * empty id list leaves both states true.
	 */
	public void clearstructure() {
		this.modified=false;
		this.modifiedlogging=false;
		alreadyCreated= new HashMap<String,UtilityClass>();
		alreadyCreatedLogging= new HashMap<String,UtilityClass>();
		this.selectall.setChecked(true);
		this.statusSelectAllLogging=true;
		for (String globalid: listglobalId) {
			if (writableXvarService.getItem(globalid).getXvarElement().isEnabled()==false) { 
				selectall.setChecked(false); 
				break;
			}
		}
		for (String globalid: listglobalId) {
			if (writableXvarService.getItem(globalid).getDbLogging().isEnabled()==false) { 
				statusSelectAllLogging=false; 
				break;
			}
		}
	}

	/**
	 * A listener already present (by equals) is not added again, so it is notified once per event.
	 */
	public void addChangeListener(VariableEditorChangeListener l) {
		if (l!=null && !changeListeners.contains(l)) {
			changeListeners.add(l);
		}
	}

	/**
	 * On check, both modified flags are set, the new state is written to every listed variable's
	 * xvar element, skipping missing items or elements, and then each cached checkbox is aligned
	 * and pushed through changeCheckbox.
	 */
	public void addselectall(final Checkbox selectall) {
		this.selectall=selectall;
		this.selectall.addEventListener("onCheck",  new EventListener() {
			public void onEvent(Event event) throws Exception {
				if (modified==false) modified=true;
				if (modifiedlogging==false) {modifiedlogging=true;}
				// This loop covers variables whose rows were never rendered; the cache loop below
				// only reaches rendered ones.
				for (String globalid: listglobalId) { 
					if (writableXvarService.getItem(globalid)!= null) {
						if (writableXvarService.getItem(globalid).getXvarElement()!=null) {
							writableXvarService.getItem(globalid).getXvarElement().setEnabled(selectall.isChecked());
						}	
					} 
				}
				for (UtilityClass ch: alreadyCreated.values()) {
					if (ch.getComponent()!= null) {
						Checkbox aux = (Checkbox) ch.getComponent();
						aux.setChecked(selectall.isChecked());  // allineo le altre checkbox allo stato di select all
						// changeCheckbox updates the model, refreshes that row's controls and
						// notifies listeners for each row.
						changeCheckbox(ch.getRow(), aux);
					}
				}
			} 
		});
	}
	
	/**
	 * Each click flips the state rather than reading a checkbox, e.g. false becomes true and
	 * enables DB logging for all listed variables before the cached logging checkboxes follow.
	 */
	public void addSelectAllLogs(Image loggingEnabled) {
		loggingEnabled.addEventListener("onClick",  new EventListener() {
			public void onEvent(Event event) throws Exception {
				statusSelectAllLogging= !statusSelectAllLogging;
		    	for (String globalid: listglobalId) { 
		    		writableXvarService.getItem(globalid).getDbLogging().setEnabled(statusSelectAllLogging);
		    	}
		    	for (UtilityClass ch: alreadyCreatedLogging.values()) {
		    		 Checkbox aux= (Checkbox)	ch.getComponent(); 
					 aux.setChecked(statusSelectAllLogging);  
		    		 changeCheckboxlogging(ch.getRow(), aux); 
		    	} 
			}
		});
		
	}

	public void removeChangeListener(VariableEditorChangeListener l) {
		changeListeners.remove(l);
	}

	@Override
	public void render(Row row, Object data) throws Exception {
		if (data instanceof VariableEditorRowModel) {
			renderVariable(row, (VariableEditorRowModel) data);
		} else if (data instanceof GroupEditorRow) {
			renderGroup(row, (GroupEditorRow) data);
		}
	}

	/**
	 * A null or blank block name hides the row; otherwise the row is cast to Group and labelled
	 * with the name.
	 */
	private void renderGroup(Row row, GroupEditorRow groupData) {
		String blockName = groupData.getBlockName();
		if (blockName==null || blockName.trim().isEmpty()) {
			row.setVisible(false);
		} else {
			Group group = (Group) row;
			group.setLabel(blockName);
		}
	}

	private void renderVariable(Row row, final VariableEditorRowModel rowData) {
		// The first render of a global id creates the checkbox; later renders reuse it, so its
		// checked state survives re-rendering.
		if(alreadyCreated.get(rowData.getGlobalId()) == null) {
			alreadyCreated.put(rowData.getGlobalId(),  new UtilityClass(createEnableReadingCheckbox(rowData), rowData));
		}
		if(alreadyCreatedLogging.get(rowData.getGlobalId()) == null) {
			alreadyCreatedLogging.put(rowData.getGlobalId(), new UtilityClass(createEnableLoggingCbx(rowData), rowData));
		}
		
		// Only applies before any select-all click; afterwards the select-all state stays as the
		// user set it.
		if(rowData.isReadingEnabled() == false && modified==false) {
			selectall.setChecked(false);  // inizialmente se una delle variabili non risulta abilitata inserisco la checkbox select all unchecked
		}
		// Cells are appended in a fixed order, one per grid column.
		row.appendChild(UIUtils.wrapInCell(alreadyCreated.get(rowData.getGlobalId()).getComponent())); // enable reading
		row.appendChild(UIUtils.wrapInCell(new Label(rowData.getGlobalId()))); // globalid
		row.appendChild(UIUtils.wrapInCell(createDescription(rowData))); // name/desc
		row.appendChild(UIUtils.wrapInCell(createPriorityCombobox(rowData))); // select priority
		row.appendChild(UIUtils.wrapInCell(createEventSelectionCombobox(rowData))); // select event
		row.appendChild(UIUtils.wrapInCell(createValueLabel(rowData), getValueCellId(rowData), "left")); // value
		row.appendChild(UIUtils.wrapInCell(createLastUpdateLabel(rowData))); //last update
		
		row.appendChild(UIUtils.wrapInCell(alreadyCreatedLogging.get(rowData.getGlobalId()).getComponent())); // enable logging
		row.appendChild(UIUtils.wrapInCell(createEnableAlarmCbx(rowData))); // enable alarms
		row.appendChild(UIUtils.wrapInCell(createAdvancedOptionsButton(rowData))); // button for advanced options
		
		// Runs after all cells are appended, because it finds the controls by id inside the row.
		updateRow(row, rowData);
	}
	
	/**
	 * Empty text until the variable has a valid update; the id lets updateRowValue refresh it
	 * later.
	 */
	private Component createLastUpdateLabel(final VariableEditorRowModel rowData) {
		Label label = new Label(rowData.getLastValidUpdateTime()!=null?rowData.getLastValidUpdateTime().toLocaleString():"");
		label.setId(getLastUpdateLabelId(rowData));
		return label;
	}

	/**
	 * Non-numeric variables get an empty label instead of a button.
	 */
	private Component createAdvancedOptionsButton(final VariableEditorRowModel rowData) {
		if(!rowData.isNumeric()) {
			return new Label();
		}
		final Button btt = new Button();
		btt.setLabel("...");
		btt.setStyle("font-weight: bold");
		btt.setTooltiptext(Labels.getLabel("config.xvar.advanced.tooltip"));
		btt.addEventListener("onClick", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				// The modal page receives the row model and a notifier; on OK the value cell is
				// refreshed and listeners get onVarChanged.
				Map<String,Object> args = new HashMap<String, Object>();
				args.put("rowData",rowData);
				args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
					public void onOkPressed() {
						for(VariableEditorChangeListener l: changeListeners) {
							updateRowValue(btt, rowData);
							l.onVarChanged(rowData);
						}
					};
				});
				Window window = (Window) Executions.createComponents("/config/installation/measures/advanced.zul",null,args);
				try {
					// A failure while showing the modal is logged and reported as a generic error
					// instead of propagating.
					window.doModal();
				} catch(Exception e) {
					logger.error("Errore durante l'apertura della finestra modale della configurazione avanzata variabile", e);
					MessageBoxUtil.showError("errMsg.genericError");
				}
			}
		});
		return btt;
	}

	/**
	 * Ids are a fixed prefix plus the global id, so each control is unique per variable and
	 * updateRow can find it with getFellowIfAny.
	 */
	private static String getDescriptionTextboxId(VariableEditorRowModel rowData) {
		return "descTextbox_"+rowData.getGlobalId();
	}
	
	private static String getComboboxEventSelectionId(VariableEditorRowModel rowData) {
		return "comboboxEventSelectionId_"+rowData.getGlobalId();	
	}

	private static String getComboboxCycleTimeId(VariableEditorRowModel rowData) {
		return "comboboxCycleTimeId_"+rowData.getGlobalId();	
	}

	/**
	 * onChange fires once the text is committed; the text is copied into the model before
	 * listeners are told.
	 */
	private Textbox createDescription(final VariableEditorRowModel rowData) {
		final Textbox editor = new Textbox();
		editor.setId(getDescriptionTextboxId(rowData));
		editor.setHflex("true");
		editor.setText(rowData.getDescription());
		editor.addEventListener("onChange", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				rowData.setDescription(editor.getText());
				for(VariableEditorChangeListener l: changeListeners) l.onVarChanged(rowData);
			}
		});
		return editor;
	}
	
	/**
	 * Item 0 is a placeholder meaning no watched event; each event item carries its Event as
	 * value. If no event id matches the model's watched event, the placeholder stays selected.
	 */
	private Combobox createEventSelectionCombobox(final VariableEditorRowModel rowData) {
		final Combobox watchedEventCombobox = new Combobox();
		watchedEventCombobox.setId(getComboboxEventSelectionId(rowData));
		watchedEventCombobox.setHflex("true");
		// Editable, so typed text may match no item; the listener's else branch handles that case.
		watchedEventCombobox.setReadonly(false);
		watchedEventCombobox.setStyle("background:transparent");
		
		final Comboitem it = new Comboitem(Labels.getLabel("config.devices.eventpolling.firstelement"));
		watchedEventCombobox.appendChild(it);
		watchedEventCombobox.setSelectedIndex(0);
		
		for (com.dranomex.weblogger.schema.xvar.Event ev : WebLoggerRegistry.get(XvarService.class).getAllEvents(false)) {
			Comboitem it1 = new Comboitem(ev.getName() + " - (evId:" + ev.getEventId() + ")");
			it1.setValue(ev);
			watchedEventCombobox.appendChild(it1);
			
			if (rowData.getWatchedEvent() != null && rowData.getWatchedEvent().intValue() == ev.getEventId()) {
				watchedEventCombobox.setSelectedItem(it1);
			}
		}
		
		watchedEventCombobox.addEventListener("onChange", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if (watchedEventCombobox.getSelectedItem() != null) {
					// Choosing the placeholder clears the watched event; choosing an event whose
					// condition references this row's own global id is rejected, shown as an error
					// and reset to the placeholder.
					if (watchedEventCombobox.getSelectedIndex() == 0) {
						rowData.setWatchedEvent(null);
					} else{
						com.dranomex.weblogger.schema.xvar.Event ev = (com.dranomex.weblogger.schema.xvar.Event) watchedEventCombobox.getSelectedItem().getValue();
						if (validateEventCondition(rowData, ev.getCondition())) {
							rowData.setWatchedEvent(ev.getEventId());
						} else {
							MessageBoxUtil.showError("config.devices.eventpolling.variableineventcondition");
							rowData.setWatchedEvent(null);
							watchedEventCombobox.setSelectedIndex(0);
						}
					}
					
					// Listeners are notified in every selected-item case, including a rejected
					// choice.
					for(VariableEditorChangeListener l: changeListeners){
						l.onVarChanged(rowData);
					}
				}
				else {
					// With no item selected, the item whose label equals the previous input value
					// is reselected and the model restored from it, without notifying listeners.
					for (Object itx : watchedEventCombobox.getItems()) {
						if (itx instanceof Comboitem && ((Comboitem) itx).getLabel().equals(((InputEvent) event).getPreviousValue())) {
							watchedEventCombobox.setSelectedItem((Comboitem) itx);
							// The placeholder carries no value, so ev is only read when the index
							// is not 0.
							com.dranomex.weblogger.schema.xvar.Event ev = (com.dranomex.weblogger.schema.xvar.Event) watchedEventCombobox.getSelectedItem().getValue();
							if (watchedEventCombobox.getSelectedIndex() != 0) {
								rowData.setWatchedEvent(ev.getEventId());
							}
							else{
								rowData.setWatchedEvent(null);
								watchedEventCombobox.setSelectedIndex(0);
							}
						}
					}
				}
			}
		});
		
		return watchedEventCombobox;
	}
	
	/**
	 * Returns true when the condition's referenced global ids do not include this row's global id.
	 */
	private boolean validateEventCondition(VariableEditorRowModel rowData, String condition) {
		Set<String> globalIds = JEXLExpressionManager.getReferencedGlobalIds(condition);
		if (globalIds.contains(rowData.getGlobalId())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Read-only, one item per PollingPriority constant labelled by its name; the map lets the
	 * model's priority select its item directly, and a null priority maps to no item.
	 */
	private Combobox createPriorityCombobox(final VariableEditorRowModel rowData) {
		final Combobox cicleTimeCombobox = new Combobox();
		cicleTimeCombobox.setId(getComboboxCycleTimeId(rowData));
		cicleTimeCombobox.setHflex("true");
		cicleTimeCombobox.setReadonly(true);
		cicleTimeCombobox.setStyle("background:transparent");
		HashMap<PollingPriority, Comboitem> comboItemHash= new HashMap<PollingPriority, Comboitem>();
		for (PollingPriority pollingPriority: PollingPriority.values()) {
			Comboitem comboitem= new Comboitem(pollingPriority.name());
			comboitem.setValue(pollingPriority);
			cicleTimeCombobox.appendChild(comboitem);
			comboItemHash.put(pollingPriority, comboitem);
		}
		cicleTimeCombobox.addEventListener("onChange", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				if (cicleTimeCombobox.getSelectedItem() != null) {
					rowData.setPollingPriority(((PollingPriority)cicleTimeCombobox.getSelectedItem().getValue()));
					for (VariableEditorChangeListener l: changeListeners){
						l.onVarChanged(rowData);
					}
				}
			}
		});
		// setto il valore dell'enum
		cicleTimeCombobox.setSelectedItem(comboItemHash.get(rowData.getPollingPriority()));
		return cicleTimeCombobox;
	}

	private static String getValueLabelId(VariableEditorRowModel rowData) {
		return "valueLabel_"+rowData.getGlobalId();
	}
	private static String getValueCellId(VariableEditorRowModel rowData) {
		return "valueCell_"+rowData.getGlobalId();
	}
	
	private static String getLastUpdateLabelId(VariableEditorRowModel rowData) {
		return "lastUpdateLabel_"+rowData.getGlobalId();
	}
	
	/**
	 * Starts empty; updateRowValue fills it in.
	 */
	private Component createValueLabel(VariableEditorRowModel rowData) {
		Label lbl = new Label();
		lbl.setId(getValueLabelId(rowData));
		return lbl;
	}

	private static String getEnableReadingCheckboxId(VariableEditorRowModel rowData) {
		return "enableReadingCbx_"+rowData.getGlobalId();
	}

	
	private Component createEnableReadingCheckbox(final VariableEditorRowModel rowData) {
		final Checkbox chk = new Checkbox();
		chk.setId(getEnableReadingCheckboxId(rowData));
		// devo risalire ai vari stati delle checkbox
		if (modified) {
			chk.setChecked(selectall.isChecked());
			rowData.setReadingEnabled(chk.isChecked());
		} else {
			chk.setChecked(rowData.isReadingEnabled());
		}
		chk.addEventListener("onCheck", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				// After applying the change, select-all is ticked only if every cached reading
				// checkbox is ticked, stopping at the first unticked one.
				changeCheckbox(rowData, chk);
				boolean allb=true;
				for (UtilityClass ch: alreadyCreated.values()) {
					Checkbox aux= (Checkbox)	ch.getComponent(); 
					if (aux.isChecked()==false) {
						allb=false;
						break;
					}
				}
				selectall.setChecked(allb);
			}
		});
		// Banner variables keep their reading state: the box is disabled and a tooltip explains
		// why.
		if (rowData.isBannerVariable()){
			chk.setTooltiptext(Labels.getLabel("config.xvar.star.tooltip"));
			chk.setDisabled(true);
		}
		return chk;
	}
	
	/**
	 * updateRow is called with the checkbox, so the id lookups run in the checkbox's id space;
	 * listeners get the cache and select-all box along with the model.
	 */
	public void changeCheckbox(final VariableEditorRowModel rowData, final Checkbox chk) {
		rowData.setReadingEnabled(chk.isChecked());
		updateRow(chk, rowData);
		for(VariableEditorChangeListener l: changeListeners) {
			l.onReadingEnableChanged(rowData, alreadyCreated, selectall);
		}
	}
	
	public void changeCheckboxlogging(final VariableEditorRowModel rowData, final Checkbox chk) {
		// After select-all use, the global logging state wins over the box, e.g. with
		// statusSelectAllLogging false the box ends unticked regardless of the click.
		if (modifiedlogging) {
			chk.setChecked(statusSelectAllLogging);
		}
		rowData.setLoggingEnabled(chk.isChecked());
		updateRow(chk, rowData);
		for(VariableEditorChangeListener l: changeListeners) {
			l.onLoggingEnableChanged(rowData);
		}
	}
	
	private static String getEnableAlarmCheckboxId(VariableEditorRowModel rowData) {
		return "enableAlarmCbx_"+rowData.getGlobalId();
	}

	/**
	 * Variables without alarms get an empty label, which updateRow does not find and so skips.
	 */
	private Component createEnableAlarmCbx(final VariableEditorRowModel rowData) {
		if (!rowData.hasAlarms()) {
			return new Label();
		}
		final Checkbox chk = new Checkbox();
		chk.setId(getEnableAlarmCheckboxId(rowData));
		chk.setChecked(rowData.isAlarmEnabled());
		chk.addEventListener("onCheck", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				rowData.setAlarmEnabled(chk.isChecked());
				for(VariableEditorChangeListener l: changeListeners) {
					l.onAlarmEnableChanged(rowData);
				}
			}
		});
		return chk;
	}

	private static String getEnableLoggingCheckboxId(VariableEditorRowModel rowData) {
		return "enableLoggingCbx_"+rowData.getGlobalId();
	}

	/**
	 * A click writes the model and notifies listeners; updateRow is not called here.
	 */
	private Checkbox createEnableLoggingCbx(final VariableEditorRowModel rowData) {
		final Checkbox chk = new Checkbox();
		chk.setId(getEnableLoggingCheckboxId(rowData));
		chk.setChecked(rowData.isLoggingEnabled());
		chk.addEventListener("onCheck", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				rowData.setLoggingEnabled(chk.isChecked());
				for(VariableEditorChangeListener l: changeListeners) {
					l.onLoggingEnableChanged(rowData);
				}
			}
		});
		return chk;
	}
	
	
	/**
	 * The reading checkbox decides whether the row is locked. If it is not found, disableRow stays
	 * true and every editor found is disabled. Each checkbox is first synced to the model, and
	 * only changed states are set. The event combobox is not among the controls disabled here.
	 */
	public void updateRow(Component parent, VariableEditorRowModel rowData) {
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		xmodService.getVariable(XcfgService.getDeviceXmodKey(xcfgService.getDevice(rowData.getDevId())), rowData.getVarId());
		boolean disableRow = true;
		Checkbox chk = (Checkbox) parent.getFellowIfAny(getEnableReadingCheckboxId(rowData));
		if (chk != null) {
			if (chk.isChecked()!=rowData.isReadingEnabled()) {
				chk.setChecked(rowData.isReadingEnabled());
			}
			// E.g. reading unticked gives disableRow true, which locks the logging and alarm
			// boxes, the description and the priority combobox.
			disableRow = !chk.isChecked();
		}
		chk = (Checkbox) parent.getFellowIfAny(getEnableLoggingCheckboxId(rowData));
		if (chk != null) {
			if (chk.isChecked()!=rowData.isLoggingEnabled()) {
				chk.setChecked(rowData.isLoggingEnabled());
			}
			chk.setDisabled(disableRow);
		}
		chk = (Checkbox) parent.getFellowIfAny(getEnableAlarmCheckboxId(rowData));
		if (chk != null) {
			if (chk.isChecked()!=rowData.isAlarmEnabled()) {
				chk.setChecked(rowData.isAlarmEnabled());
			}
			chk.setDisabled(disableRow);
		}
		Textbox txt = (Textbox) parent.getFellowIfAny(getDescriptionTextboxId(rowData));
		if (txt != null) {
			txt.setDisabled(disableRow);
		}
		
		Combobox combo = (Combobox) parent.getFellowIfAny(getComboboxCycleTimeId(rowData));
		
		if (combo != null) {
			combo.setDisabled(disableRow);
		}
		updateRowValue(parent, rowData);
	}
	
	@SuppressWarnings("deprecation")
	public void updateRowValue(Component parent, VariableEditorRowModel rowData) {
		Cell cell = (Cell) parent.getFellowIfAny(getValueCellId(rowData));
		Label lbl = (Label) parent.getFellowIfAny(getValueLabelId(rowData));
		Label updateLabel = (Label) parent.getFellowIfAny(getLastUpdateLabelId(rowData));
		if (updateLabel!=null) {
			updateLabel.setValue(rowData.getLastValidUpdateTime()!=null?rowData.getLastValidUpdateTime().toLocaleString():"");
		}
		if (cell == null || lbl == null) {
			return;
		}
		String globalId = rowData.getGlobalId();
		if (rowData.isReadingEnabled()) {
			if(rowData.isCurrentlyReadingEnabled()) {
				// Bad quality marks the whole cell with a style class.
				cell.setSclass(rowData.isQuality()?"":"tabDevice_detailSubset_qualityFalse");
				lbl.setValue(UIUtils.getFormattedVariableValue(globalId, rowData.getDeviceLoggedValue(), rowData.getLastValidUpdateTime(), rowData.getEngUnit()));
				// compareTo ignores decimal scale, so 1.00 counts as no scaling while 2.0 does.
				// With scaling or any offset, the label gets offsetApplied.
				boolean scaleApplied = rowData.getScaleFactor()!=null && rowData.getScaleFactor().compareTo(BigDecimal.ONE) != 0;
				lbl.setSclass(rowData.getOffset()==null && !scaleApplied?"":"offsetApplied");
			} else {
				cell.setSclass("");
				lbl.setValue("");
			}
		} else {
			cell.setSclass("");
			lbl.setValue("");
		}
	}
}
