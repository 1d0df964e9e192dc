/*
 * Keeps a grid model of the alarms that are active right now and rebuilds it on every tick of a
 * timer. doAfterCompose sets up the timer, loads the model once, sorts it by the alarm date
 * column, and then registers the refresh listener. updateGridModel clears the model and walks
 * every configured alarm, keeping only those that AlarmStatus reports as alarmed. For each one,
 * createGridRowModel builds an ActiveAlarmDetail row from the alarm definition, the active alarm
 * detail, current buffer values, and variable and device descriptions.
 */
package com.dranomex.weblogger.web.client.controller.alarm;

import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Column;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.api.Timer;

@Controller
@ZkController(name = "alarmCtl")
public class ActiveAlarmController extends DLComposer {
	/** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(ActiveAlarmController.class);
    
    @ZkComponent
    private Timer reloadDataTimer;
    
	@Autowired
	private TimerUtil timerUtil;
    
    /**
     * The model the grid binds to; each refresh clears and refills this same instance instead of
     * replacing it.
     */
    @ZkModel private final ListModelList activeAlarmsModel = new BindingListModelList(new LinkedList(), true);
    
    @ZkComponent
    private Column alarmDateColumn;
    
    
    @Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The timer is set up before the onTimer listener is added further down.
		timerUtil.initTimer(reloadDataTimer);
		
		// Carico gli allarmi attivi
		updateGridModel();
		
		// Ordino il model secondo l'ordinamento della colonna data allarme
    	if (!"natural".equals(alarmDateColumn.getSortDirection()))
    	{
    		// A "natural" sort direction means no sort is requested. Only this first load is
    		// sorted; timer refreshes add rows in the order getAllAlarms returns them.
    		activeAlarmsModel.sort(
        			alarmDateColumn.getSortAscending(), 
        			"ascending".equals(alarmDateColumn.getSortDirection()));
    	}
		
		// Mi metto in ascolto sul ricaricamento allarmi
		logger.debug("Registrazione observer ricaricamento allarmi");

		reloadDataTimer.addEventListener("onTimer", new EventListener(){
			@Override
			public void onEvent(Event evt) throws Exception {
				logger.debug("Refresh lista allarmi");
				// Each tick rebuilds the whole list from the current alarm status.
				updateGridModel();
			}
		});
	}
    
	private void updateGridModel() {
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		AlarmStatus alarmStatus = WebLoggerRegistry.get(AlarmStatus.class);
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);

		// Clearing first makes alarms that are no longer active disappear from the grid.
		activeAlarmsModel.clear();
		
		for ( Alarm alarm : xvarService.getAllAlarms(true) )
		{
			// Inactive alarms are skipped, so the model holds only alarms AlarmStatus currently
			// reports.
			if ( alarmStatus.isAlarmed(alarm.getAlarmId()) )
			{
				// Recupero l'allarme attivo
				AlarmDetail activeAlarm = alarmStatus.getActiveAlarm(alarm.getAlarmId());
				logger.debug("L'allarme {} è attivo", alarm.getAlarmId());
				// Creo l'elemento per il model
				activeAlarmsModel.add(createGridRowModel(alarm, activeAlarm, xvarService, buffer));
			}
		}
		
	}

	private ActiveAlarmDetail createGridRowModel(Alarm alarm, AlarmDetail detail, XvarService xvarService, DataBuffer buffer) {
		ActiveAlarmDetail gridObj = new ActiveAlarmDetail();
		// The description comes from the alarm looked up by the detail's id, while the condition
		// below comes from the alarm passed in.
		Alarm alarm2 = xvarService.getAlarm(detail.getAlarmId());
		// The set of variable global ids referenced in the alarm condition drives the joined
		// columns and the single-variable branch below.
		Set<String> alarmedGlobalIds = JEXLExpressionManager.getReferencedGlobalIds(alarm.getCondition());
		gridObj.setAlarmEventId(detail.getAlarmEventId());
		gridObj.setAlarmDate(detail.getAlarmDate());
		gridObj.setAlarmDesc(alarm2.getValue());
		// The ids and their values are joined with "|" by iterating the same set, so positions
		// match; for example, ids A and B with values 12.5 and 3 give "A|B" and "12.5|3".
		gridObj.setGlobalId(StringUtils.join(alarmedGlobalIds, "|"));
		List<Object> listValues = new ArrayList<Object>();
		for (String globalId: alarmedGlobalIds) {
			listValues.add(buffer.getData(globalId).getValue());
		}
		gridObj.setMeasureValues(StringUtils.join(listValues, "|"));
		
		// The condition is evaluated again now, so this is the current value, not the value at
		// alarm time.
		Object alarmValue = JEXLExpressionManager.evaluate(alarm.getCondition());
		gridObj.setAlarmValue(alarmValue);

		// Block, variable and device descriptions are filled only when exactly one variable is
		// referenced; with several, they stay null.
		if (alarmedGlobalIds.size() == 1)
		{
			String globalId = alarmedGlobalIds.iterator().next();
			// Device variables take their descriptions from the xvar item and the device
			// configuration; other ids take their label from VirtualVariableUtils.
			if (VariableUtil.isDeviceVariable(globalId))
			{
				// Variabile singola
				gridObj.setBlockName(xvarService.getVariableBlockName(globalId));
				gridObj.setVariableDesc(xvarService.getItem(globalId).getXvarElement().getDescription());
	
				// Recupero il device
				XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
				// The device is resolved through the configuration service using the element's
				// device id.
				String deviceDescription = WebLoggerRegistry.get(XcfgService.class).
						getDevice(xvarElem.getDeviceId()).getDescription();
				gridObj.setDeviceDesc(deviceDescription);
			}
			else
			{
				// Variabile virtuale
				gridObj.setVariableDesc(VirtualVariableUtils.getLabel(globalId));
			}
		}

		return gridObj;
	}
}
