package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;

import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

/**
 * Renders one row of the rights selector popup as a variable, a custom alarm or an event,
 * depending on which popup zul is in use. Its checkbox listeners edit the shared AuthorizationSet
 * in place, and dirtyFlag is told before every edit.
 */
public class VariableRightsSelectorPopupRenderer implements RowRenderer {

	private String zulSource;
	private AuthorizationSet set;
	private EventListener dirtyFlag;

	public VariableRightsSelectorPopupRenderer(String zulSource, AuthorizationSet set, EventListener dirty) {
		this.zulSource = zulSource;
		this.set = set;
		this.dirtyFlag = dirty;
	}

	/**
	 * Renders the row as a variable, a custom alarm or an event depending on
	 * the configured popup zul
	 */
	@Override
	public void render(Row row, Object data) throws Exception {
		// The path is matched ignoring case. A zulSource that matches none of the three paths
		// leaves the row with no cells and raises no error. The cast must fit the popup, or a
		// ClassCastException is thrown.
		if (zulSource.equalsIgnoreCase("/config/cloud/variablesRightsSelectorPopupTelemetry.zul"))
			this.renderVariable(row, (GenericVariable) data);
		else if (zulSource.equalsIgnoreCase("/config/cloud/variablesRightsSelectorPopupAlarms.zul"))
			this.renderCustomAlarm(row, (CustomAlarm) data);
		else if (zulSource.equalsIgnoreCase("/config/cloud/variablesRightsSelectorPopupEvents.zul"))
			this.renderEvent(row, (Event) data);
	}

	@Deprecated
	private void renderVariable(final Row row, final GenericVariable rowData) {
		final GenericVariable var = rowData;

		final Label globalId = new Label(rowData.getGlobalId());
		// A variable whose description is null makes this throw a NullPointerException.
		final Label desc = new Label(rowData.getDescription().getValue());
		final Checkbox isActualReadable = new Checkbox();
		final Checkbox isMinReadable = new Checkbox();
		final Checkbox isMaxReadable = new Checkbox();
		final Checkbox isAverageReadable = new Checkbox();
		final Checkbox isStdDevReadable = new Checkbox();
		final Checkbox isWritable = new Checkbox();
		final Checkbox isAlarmable = new Checkbox();

		final XvarService service = WebLoggerRegistry.get(XvarService.class);
		// Any global id that contains the substring "TV" anywhere is taken as virtual. It is then
		// never numeric, and XvarService is not asked for its data type.
		final boolean isVirtual = var.getGlobalId().contains("TV");
		final boolean isNumeric = isVirtual ? false : service.getReturnDataType(rowData.getGlobalId()).compareTo(ReturnDataType.NUMERIC) == 0;

		/*
		 * Set the initial state of the checkboxes: do not activate the min,
		 * max, average or std dev if the variable data is not of numeric type
		 */
		isActualReadable.setChecked(set.getCustomStudiesActualValueEnabledList().contains(rowData.getGlobalId()));
		// For a non-numeric variable the study boxes always start unchecked. Any id already in
		// those lists stays there, because rendering never rewrites the set.
		isMinReadable.setChecked(isNumeric && set.getCustomStudiesMinValueEnabledList().contains(rowData.getGlobalId()));
		isMaxReadable.setChecked(isNumeric && set.getCustomStudiesMaxValueEnabledList().contains(rowData.getGlobalId()));
		isAverageReadable.setChecked(isNumeric && set.getCustomStudiesAverageValueEnabledList().contains(rowData.getGlobalId()));
		isStdDevReadable.setChecked(isNumeric && set.getCustomStudiesStdDevValueEnabledList().contains(rowData.getGlobalId()));

		// Disabling the boxes stops the user from adding a min, max, average or std dev study to a
		// non-numeric variable.
		isMinReadable.setDisabled(!isNumeric);
		isMaxReadable.setDisabled(!isNumeric);
		isAverageReadable.setDisabled(!isNumeric);
		isStdDevReadable.setDisabled(!isNumeric);

		/*
		 * If the variable is writable, initialize the state reading from the
		 * telemetry profile associated with the user, otherwize disable the
		 * fields
		 */
		if (var.isWritable())
			isWritable.setChecked(set.getWritablesList().contains(rowData.getGlobalId()));
		else
			isWritable.setDisabled(true);

		/*
		 * If the variable is alarmable, initialize the state reading from the
		 * telemetry profile associated with the user, otherwize disable the
		 * fields
		 */
		if (var.getAlarm() != null)
			isAlarmable.setChecked(set.getAlarmablesList().contains(rowData.getGlobalId()));
		else
			isAlarmable.setDisabled(true);

		/*
		 * Bind checkbox to event listeners which add/remove the variable id to
		 * the telemetry profile
		 * 
		 * If the actual checkbox is enabled or disabled updates the actual
		 * portion of the telemetry profile
		 */
		isActualReadable.addEventListener("onCheck", new EventListener() {

			// dirtyFlag is notified first, on every check change, even when the list ends up
			// unchanged.
			public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {

				dirtyFlag.onEvent(event);

				if (isActualReadable.isChecked()) {

					// The contains guard keeps each list free of duplicate ids.
					if (!set.getCustomStudiesActualValueEnabledList().contains(rowData.getGlobalId()))
						set.getCustomStudiesActualValueEnabledList().add(rowData.getGlobalId());

				} else {

					if (set.getCustomStudiesActualValueEnabledList().contains(rowData.getGlobalId())) {
						// The argument is a String, so List.remove(Object) is used rather than
						// remove(int). It drops the first entry equal to the id.
						set.getCustomStudiesActualValueEnabledList().remove(rowData.getGlobalId());
					}

				}

				/*
				 * If any of the fields is set then adds the variable to the
				 * global list of readables contained inside the telemetry
				 * profile, otherwise removes it
				 */
				if (isActualReadable.isChecked() || isMinReadable.isChecked() || isMaxReadable.isChecked() || isAverageReadable.isChecked() || isStdDevReadable.isChecked()) {

					// Readables is worked out from the checkboxes on screen, not from the study
					// lists. An id left in a study list behind an unchecked box therefore does not
					// keep the variable readable.
					if (!set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().add(rowData.getGlobalId());

				} else {

					if (set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().remove(rowData.getGlobalId());
				}

			}

		});

		/*
		 * If the min checkbox is enabled or disabled updates the min portion of
		 * the telemetry profile
		 */
		isMinReadable.addEventListener("onCheck", new EventListener() {

			public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {

				dirtyFlag.onEvent(event);

				if (isMinReadable.isChecked()) {

					if (!set.getCustomStudiesMinValueEnabledList().contains(rowData.getGlobalId())) {
						set.getCustomStudiesMinValueEnabledList().add(rowData.getGlobalId());
					}
				} else {

					if (set.getCustomStudiesMinValueEnabledList().contains(rowData.getGlobalId())) {
						set.getCustomStudiesMinValueEnabledList().remove(rowData.getGlobalId());
					}
				}

				/*
				 * If any of the fields is set then adds the variable to the
				 * global list of readables contained inside the telemetry
				 * profile, otherwise removes it
				 */
				if (isActualReadable.isChecked() || isMinReadable.isChecked() || isMaxReadable.isChecked() || isAverageReadable.isChecked() || isStdDevReadable.isChecked()) {

					if (!set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().add(rowData.getGlobalId());

				} else {

					if (set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().remove(rowData.getGlobalId());
				}

			}

		});

		/*
		 * If the max checkbox is enabled or disabled updates the max portion of
		 * the telemetry profile
		 */
		isMaxReadable.addEventListener("onCheck", new EventListener() {

			public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {

				dirtyFlag.onEvent(event);

				if (isMaxReadable.isChecked()) {

					if (!set.getCustomStudiesMaxValueEnabledList().contains(rowData.getGlobalId())) {
						set.getCustomStudiesMaxValueEnabledList().add(rowData.getGlobalId());
					}
				} else {

					if (set.getCustomStudiesMaxValueEnabledList().contains(rowData.getGlobalId())) {
						set.getCustomStudiesMaxValueEnabledList().remove(rowData.getGlobalId());
					}
				}

				/*
				 * If any of the fields is set then adds the variable to the
				 * global list of readables contained inside the telemetry
				 * profile, otherwise removes it
				 */
				if (isActualReadable.isChecked() || isMinReadable.isChecked() || isMaxReadable.isChecked() || isAverageReadable.isChecked() || isStdDevReadable.isChecked()) {

					if (!set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().add(rowData.getGlobalId());

				} else {

					if (set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().remove(rowData.getGlobalId());
				}

			}

		});

		/*
		 * If the average checkbox is enabled or disabled updates the average
		 * portion of the telemetry profile
		 */
		isAverageReadable.addEventListener("onCheck", new EventListener() {

			public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {

				dirtyFlag.onEvent(event);

				if (isAverageReadable.isChecked()) {

					if (!set.getCustomStudiesAverageValueEnabledList().contains(rowData.getGlobalId())) {
						set.getCustomStudiesAverageValueEnabledList().add(rowData.getGlobalId());
					}
				} else {

					if (set.getCustomStudiesAverageValueEnabledList().contains(rowData.getGlobalId())) {
						set.getCustomStudiesAverageValueEnabledList().remove(rowData.getGlobalId());
					}
				}

				/*
				 * If any of the fields is set then adds the variable to the
				 * global list of readables contained inside the telemetry
				 * profile, otherwise removes it
				 */
				if (isActualReadable.isChecked() || isMinReadable.isChecked() || isMaxReadable.isChecked() || isAverageReadable.isChecked() || isStdDevReadable.isChecked()) {

					if (!set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().add(rowData.getGlobalId());

				} else {

					if (set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().remove(rowData.getGlobalId());
				}

			}

		});

		/*
		 * If the std dev checkbox is enabled or disabled updates the std dev
		 * portion of the telemetry profile
		 */
		isStdDevReadable.addEventListener("onCheck", new EventListener() {

			public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {

				dirtyFlag.onEvent(event);

				if (isStdDevReadable.isChecked()) {

					if (!set.getCustomStudiesStdDevValueEnabledList().contains(rowData.getGlobalId())) {
						set.getCustomStudiesStdDevValueEnabledList().add(rowData.getGlobalId());
					}
				} else {

					if (set.getCustomStudiesStdDevValueEnabledList().contains(rowData.getGlobalId())) {
						set.getCustomStudiesStdDevValueEnabledList().remove(rowData.getGlobalId());
					}
				}

				/*
				 * If any of the fields is set then adds the variable to the
				 * global list of readables contained inside the telemetry
				 * profile, otherwise removes it
				 */
				if (isActualReadable.isChecked() || isMinReadable.isChecked() || isMaxReadable.isChecked() || isAverageReadable.isChecked() || isStdDevReadable.isChecked()) {

					if (!set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().add(rowData.getGlobalId());

				} else {

					if (set.getReadablesList().contains(rowData.getGlobalId()))
						set.getReadablesList().remove(rowData.getGlobalId());
				}

			}

		});

		/*
		 * If the writable checkbox is enabled or disabled updates the writables
		 * portion of the telemetry profile
		 */
		isWritable.addEventListener("onCheck", new EventListener() {

			// The writable and alarmable listeners never touch the readables list. Those rights
			// are independent of reading.
			public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {

				dirtyFlag.onEvent(event);

				if (isWritable.isChecked()) {

					if (!set.getWritablesList().contains(rowData.getGlobalId())) {
						set.getWritablesList().add(rowData.getGlobalId());
					}

				} else {

					if (set.getWritablesList().contains(rowData.getGlobalId())) {
						set.getWritablesList().remove(rowData.getGlobalId());
					}

				}
			}

		});

		/*
		 * If the alarmable checkbox is enabled or disabled updates the
		 * alarmables portion of the telemetry profile
		 */
		isAlarmable.addEventListener("onCheck", new EventListener() {

			public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {

				dirtyFlag.onEvent(event);

				if (isAlarmable.isChecked()) {

					if (!set.getAlarmablesList().contains(rowData.getGlobalId())) {
						set.getAlarmablesList().add(rowData.getGlobalId());
					}

				} else {

					if (set.getAlarmablesList().contains(rowData.getGlobalId())) {
						set.getAlarmablesList().remove(rowData.getGlobalId());
					}

				}

			}

		});

		// ZK matches row cells to grid columns by position. This order must follow the popup's
		// columns: id, description, actual, min, max, average, std dev, writable, alarmable.
		row.appendChild(UIUtils.wrapInCell(globalId));
		row.appendChild(UIUtils.wrapInCell(desc));
		row.appendChild(UIUtils.wrapInCell(isActualReadable));
		row.appendChild(UIUtils.wrapInCell(isMinReadable));
		row.appendChild(UIUtils.wrapInCell(isMaxReadable));
		row.appendChild(UIUtils.wrapInCell(isAverageReadable));
		row.appendChild(UIUtils.wrapInCell(isStdDevReadable));
		row.appendChild(UIUtils.wrapInCell(isWritable));
		row.appendChild(UIUtils.wrapInCell(isAlarmable));

	}

	/**
	 * Renders a custom alarm inside the table
	 */
	private void renderCustomAlarm(final Row row, final CustomAlarm rowData) {
		// Alarm ids are stored as decimal strings; for example, id 12 is kept as "12". Every
		// lookup below must use the same String.valueOf conversion, or it will never match.
		final Label alarm = new Label(String.valueOf(rowData.getAlarmId()));
		final Label desc = new Label(rowData.getName());

		final Checkbox isReadable = new Checkbox();
		/*
		 * Initialize the state reading from the profile associated with the
		 * user
		 */
		isReadable.setChecked(set.getCustomAlarmsList().contains(String.valueOf(rowData.getAlarmId())));

		// Custom alarms have a single read box and no readables bookkeeping.
		isReadable.addEventListener("onCheck", new EventListener() {

			public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {

				dirtyFlag.onEvent(event);

				if (isReadable.isChecked()) {

					if (!set.getCustomAlarmsList().contains(String.valueOf(rowData.getAlarmId()))) {
						set.getCustomAlarmsList().add(String.valueOf(rowData.getAlarmId()));
					}

				} else {

					if (set.getCustomAlarmsList().contains(String.valueOf(rowData.getAlarmId()))) {
						set.getCustomAlarmsList().remove(String.valueOf(rowData.getAlarmId()));
					}

				}
			}
		});

		row.appendChild(UIUtils.wrapInCell(alarm));
		row.appendChild(UIUtils.wrapInCell(desc));
		row.appendChild(UIUtils.wrapInCell(isReadable));
	}

	/**
	 * Renders an event inside the table
	 */
	private void renderEvent(final Row row, final Event rowData) {
		// Event ids use the same decimal string form as alarm ids, so every lookup must convert
		// them the same way.
		final Label eventId = new Label(String.valueOf(rowData.getEventId()));
		final Label desc = new Label(rowData.getName());

		final Checkbox isReadable = new Checkbox();
		/*
		 * Initialize the state reading from the profile associated with the
		 * user
		 */
		isReadable.setChecked(set.getEventsList().contains(String.valueOf(rowData.getEventId())));

		isReadable.addEventListener("onCheck", new EventListener() {

			public void onEvent(org.zkoss.zk.ui.event.Event event) throws Exception {

				dirtyFlag.onEvent(event);

				if (isReadable.isChecked()) {

					if (!set.getEventsList().contains(String.valueOf(rowData.getEventId()))) {
						set.getEventsList().add(String.valueOf(rowData.getEventId()));
					}

				} else {

					if (set.getEventsList().contains(String.valueOf(rowData.getEventId()))) {
						set.getEventsList().remove(String.valueOf(rowData.getEventId()));
					}

				}
			}
		});

		row.appendChild(UIUtils.wrapInCell(eventId));
		row.appendChild(UIUtils.wrapInCell(desc));
		row.appendChild(UIUtils.wrapInCell(isReadable));
	}

}
