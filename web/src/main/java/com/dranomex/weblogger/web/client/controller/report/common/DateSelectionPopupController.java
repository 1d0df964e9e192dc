/*
 * ZK controller for a modal popup where the user picks either a single day or a month of a year,
 * then reports the choice to whoever opened it. On composition it reads a close notifier and a
 * month-mode flag from the creation arguments, shows the matching input area and preselects the
 * current date. Saving wraps the chosen date in a map for the notifier; cancelling only notifies.
 * Both paths detach the popup, and both call the notifier, so the opener must supply one.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zkplus.databind.BindingListModelSet;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelSet;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "dateSelectionPopupCtl")
public class DateSelectionPopupController extends DLComposer {
	
	private static final Logger logger = LoggerFactory.getLogger(DateSelectionPopupController.class);
	
	private PopupCloseNotifier popupCloseNotifier;
	
	@ZkComponent
	private Listbox monthListBox;

	@ZkComponent
	private Listbox yearListBox;

	@ZkModel
	private final ListModelSet yearListBoxModel = new BindingListModelSet(new TreeSet<Integer>(Collections.reverseOrder()), true);

	@ZkModel
	private final ListModelList monthListBoxModel = new BindingListModelList(MonthListitemDataFactory.getMonths(), false);

	@ZkComponent
	private Datebox dailyDateBox;
	
	@ZkComponent
	private Window root;

	@ZkComponent
	private Component dayContainer;

	@ZkComponent
	private Component monthContainer;
	
	private boolean isMonth;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");

		@SuppressWarnings("unchecked") final
		Map<String, Object> args = Executions.getCurrent().getArg();

		popupCloseNotifier = (PopupCloseNotifier)args.get(DateSelectionPopupConstants.POPUP_CLOSE_NOTIFIER);
		
		// Only a Boolean TRUE selects month mode. A missing key, null or any other value falls
		// back to day mode.
		isMonth = Boolean.TRUE.equals(args.get(DateSelectionPopupConstants.IS_MONTH));
		
		dayContainer.setVisible(!isMonth);
		monthContainer.setVisible(isMonth);
		
		init();
		
	}

	private void init() {
		Calendar cal = Calendar.getInstance();
		// years offered from 2012 up to the current one
		for (int year = 2012; year <= cal.get(Calendar.YEAR); year++) {
			yearListBoxModel.add(year);
		}
		yearListBoxModel.addSelection(cal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, like the list order, so index 0 picks the item for month
		// 0.
		monthListBoxModel.addSelection(monthListBoxModel.get(cal.get(Calendar.MONTH)));
		dailyDateBox.setValue(cal.getTime());
	}
	
	@ZkEvents(events = { @ZkEvent(id = "saveButton"), @ZkEvent(event = "onOK") })
	public void onSave() {
		logger.debug("onSave");
		final Map<String, Object> returnParams = new HashMap<>();
		// getDate needs a selection in both list boxes when in month mode.
		returnParams.put(DateSelectionPopupConstants.RESULT_DATE, getDate());
		popupCloseNotifier.onOkPressed(returnParams);
		self.detach();
	}
	
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel") })
	public void onCancel() {
		logger.debug("onCancel");
        popupCloseNotifier.onCancelPressed();
        self.detach();
	}
	
	/**
	 * In month mode it returns the first day of the selected month and year, keeping the current
	 * time of day. Setting the day to 1 first means choosing February on the 31st resolves to
	 * February 1 rather than rolling into March. In day mode it returns the datebox value as
	 * entered.
	 */
	private Date getDate() {
		if (isMonth) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.YEAR, (Integer)yearListBox.getSelectedItem().getValue());
			c.set(Calendar.MONTH, ((MonthListitemData)monthListBox.getSelectedItem().getValue()).getMonthNum());
			return c.getTime();
		} else return dailyDateBox.getValue();
	}
	
}
