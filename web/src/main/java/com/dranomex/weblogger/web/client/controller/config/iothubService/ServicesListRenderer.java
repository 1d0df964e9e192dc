/*
 * Renders each scheduler task as one grid row and later refreshes that row's status cells. render
 * builds the row for an ISCTask: an expandable detail with counts and error text, an enable
 * checkbox, type and id labels, four status cells tagged with ids built from the service id, and
 * buttons that open the type's settings page or delete the service. The checkbox and delete
 * handlers pick a config store by the configuration's runtime type, save or delete through it,
 * then notify the ISCServiceSchedulator. updateStatus finds the tagged cells by the same ids and
 * refills them from the scheduler's current task, so render must have run first.
 */
package com.dranomex.weblogger.web.client.controller.config.iothubService;

import com.dranomex.weblogger.fileconfig.AWSCFG;
import com.dranomex.weblogger.fileconfig.HONOCFG;
import com.dranomex.weblogger.fileconfig.IOTCENTRALCFG;
import com.dranomex.weblogger.fileconfig.IOTHUBCFG;
import com.dranomex.weblogger.fileconfig.MONGODBCFG;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.fileconfig.SPLUNKCFG;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.fileconfig.TEAMVIEWERCFG;
import com.dranomex.weblogger.fileconfig.THINGWORXCFG;
import com.dranomex.weblogger.fileconfig.VODAFONECFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTask.TaskStatus;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.SplunkServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zkoss.util.resource.Labels;
import org.zkoss.zhtml.Textarea;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Detail;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

public class ServicesListRenderer implements RowRenderer {
	
	private ServicesController ctl;
	/**
	 * Shared by the start-time and last-run cells; the pattern gives day/month/two-digit year with
	 * 24-hour hours, minutes and seconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
	
	public ServicesListRenderer(ServicesController ctl) {
		this.ctl = ctl;
	}

	@Override
	public void render(Row row, Object data) throws Exception {
		// The grid model must hold ISCTask elements, since any other element type fails this cast.
		ISCTask task = (ISCTask) data;
		Checkbox enabledCheck = new Checkbox();
		enabledCheck.setChecked(task.isEnabled());
		// The handler captures the task and checkbox from render time, so it acts on that task
		// object rather than looking it up again.
		enabledCheck.addEventListener("onCheck", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				ServiceConfiguration conf = task.getServiceConfiguration();
				// The flag is set on the configuration before the save below, so the store writes
				// the new enabled state.
				conf.setServiceEnabled(enabledCheck.isChecked());
				// The first matching instanceof picks the store. A configuration of none of these
				// types is not saved, but the scheduler is still notified below.
				if (conf instanceof IothubServiceConfiguration) {
					IOTHUBCFG.save(conf);
				} else if (conf instanceof HonoServiceConfiguration) {
					HONOCFG.save(conf);
				} else if (conf instanceof MqttServiceConfiguration) {
					MQTTCFG.save(conf);
				} else if (conf instanceof SqlServiceConfiguration) {
					SQLCFG.save(conf);
				} else if (conf instanceof ThingworxServiceConfiguration) {
					THINGWORXCFG.save(conf);
				} else if (conf instanceof VodafoneServiceConfiguration) {
					VODAFONECFG.save(conf);
				} else if (conf instanceof MongodbServiceConfiguration) {
					MONGODBCFG.save(conf);
				} else if (conf instanceof AwsServiceConfiguration) {
					AWSCFG.save(conf);
				} else if (conf instanceof SplunkServiceConfiguration) {
					SPLUNKCFG.save(conf);
				} else if (conf instanceof IotCentralServiceConfiguration) {
					IOTCENTRALCFG.save(conf);
				} else if (conf instanceof TeamviewerServiceConfiguration) {
					TEAMVIEWERCFG.save(conf);
				}
				// Runs after the save, so the scheduler is told about a configuration whose new
				// state has already been written.
				ISCServiceSchedulator.get().notifyConfigSaved(conf);
			}
		});
		Label serviceType = new Label(task.getServiceType().name());
		// Shows the task id, while the cell ids below are built from the configuration's service
		// id.
		Label name = new Label(String.valueOf(task.getTaskId()));
		Button options = new Button("...");
		options.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				redirectToServiceWindow(task);
			}			
		});
		Button delete = new Button(Labels.getLabel("delete"));
		delete.addEventListener("onClick", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				ServiceConfiguration conf = task.getServiceConfiguration();
				// Same runtime-type dispatch as the enable handler, but each store deletes the
				// configuration instead of saving it.
				if (conf instanceof IothubServiceConfiguration) {
					IOTHUBCFG.delete(conf);
				} else if (conf instanceof HonoServiceConfiguration) {
					HONOCFG.delete(conf);
				} else if (conf instanceof MqttServiceConfiguration) {
					MQTTCFG.delete(conf);
				} else if (conf instanceof SqlServiceConfiguration) {
					SQLCFG.delete(conf);
				} else if (conf instanceof ThingworxServiceConfiguration) {
					THINGWORXCFG.delete(conf);
				} else if (conf instanceof VodafoneServiceConfiguration) {
					VODAFONECFG.delete(conf);
				} else if (conf instanceof MongodbServiceConfiguration) {
					MONGODBCFG.delete(conf);
				} else if (conf instanceof AwsServiceConfiguration) {
					AWSCFG.delete(conf);
				} else if (conf instanceof SplunkServiceConfiguration) {
					SPLUNKCFG.delete(conf);
				} else if (conf instanceof IotCentralServiceConfiguration) {
					IOTCENTRALCFG.delete(conf);
				} else if (conf instanceof TeamviewerServiceConfiguration) {
					TEAMVIEWERCFG.delete(conf);
				}
				ISCServiceSchedulator.get().notifyConfigDeleted(conf);
				// Redirecting to null reloads the current page, so the grid is rebuilt without the
				// deleted service.
				Executions.sendRedirect(null);
			}			
		});
		
		// The detail labels are computed once here, and updateStatus does not refresh them.
		Detail dtl = new Detail();
		Label delayTime = new Label("Intervallo di inoltro:" +ISCTaskHelper.getDelayTimeString(task.getTaskId()));
		Label readableCount = new Label("Variabili abilitate per la lettura: "+ISCTaskHelper.getReadableVariablesCount(task.getTaskId()));
		Label writableCount = new Label("Variabili abilitate per la scrittura: "+ISCTaskHelper.getWritableVariablesCount(task.getTaskId()));
		Label alarmableCount = new Label("Allami abilitati: "+ISCTaskHelper.getAlarmsCount(task.getTaskId()));
		Label eventsCount = new Label("Eventi abilitati: "+ISCTaskHelper.getEventsCount(task.getTaskId()));
		Textarea textArea = getErrorTextArea(task);
		textArea.setId(getErrorTextAreaId(task));
		Hbox box = new Hbox();
		box.setHflex("true");
		box.appendChild(delayTime);
		box.appendChild(readableCount);
		box.appendChild(writableCount);
		box.appendChild(alarmableCount);
		box.appendChild(eventsCount);
		box.appendChild(getErrorTextArea(task));
		dtl.appendChild(box);
		// The order of these appends sets the cell order in the row: detail, checkbox, type, id,
		// status, start time, last run, duration, options, delete.
		row.appendChild(dtl);
		row.appendChild(enabledCheck);
		row.appendChild(serviceType);
		row.appendChild(name);
		Cell statusCell = new Cell();
		Cell startTimeCell = new Cell();
		Cell lastRunCell = new Cell();
		Cell lastAmountCell = new Cell();
		statusCell.setValign("middle");
		// Each status cell gets an id derived from the service id so updateStatus can find it; for
		// example, service id 7 gives "status_image_conf_7".
		statusCell.setId(getStatusImageId(task));
		statusCell.appendChild(getStatusImage(task));
		statusCell.appendChild(getStatusLabel(task));
		startTimeCell.setValign("middle");
		startTimeCell.setId(getStartTimeId(task));
		startTimeCell.appendChild(getStartTimeLabel(task));
		lastRunCell.setValign("middle");
		lastRunCell.setId(getLastRunLabelId(task));
		lastRunCell.appendChild(getLastRunLabel(task));
		lastAmountCell.setValign("middle");
		lastAmountCell.setId(getLastRunningAmountId(task));
		lastAmountCell.appendChild(getLastRunningAmountLabel(task));
		row.appendChild(statusCell);
		row.appendChild(startTimeCell);
		row.appendChild(lastRunCell);
		row.appendChild(lastAmountCell);
		row.appendChild(options);	
		row.appendChild(delete);
	}

	private void redirectToServiceWindow(ISCTask task) {
		// Each known service type maps to its own settings page with the task id as a query
		// parameter; for example, an MQTT task with id 3 goes to
		// "/config/cloud/mqttServicePopup.zul?taskId=3". Any other type falls to default and the
		// page stays as it is.
		switch (task.getServiceType()) {
		case IOTHUB:
			Executions.sendRedirect("/config/cloud/iothubServicePopup.zul?taskId="+task.getTaskId());
			break;
		case MQTT:
			Executions.sendRedirect("/config/cloud/mqttServicePopup.zul?taskId="+task.getTaskId());
			break;
		case SQL:
			Executions.sendRedirect("/config/cloud/sqlServicePopup.zul?taskId="+task.getTaskId());
			break;
		case VODAFONE_INVENT:
			Executions.sendRedirect("/config/cloud/vodafoneServicePopup.zul?taskId="+task.getTaskId());
			break;
		case THINGWORX:
			Executions.sendRedirect("/config/cloud/thingworxServicePopup.zul?taskId="+task.getTaskId());
			break;
		case HONO:
			Executions.sendRedirect("/config/cloud/honoServicePopup.zul?taskId="+task.getTaskId());
			break;
		case MONGODB:
			Executions.sendRedirect("/config/cloud/mongodbServicePopup.zul?taskId="+task.getTaskId());
			break;
		case AWS:
			Executions.sendRedirect("/config/cloud/awsServicePopup.zul?taskId="+task.getTaskId());
			break;
		case SPLUNK:
			Executions.sendRedirect("/config/cloud/splunkServicePopup.zul?taskId="+task.getTaskId());
			break;
		case IOTCENTRAL:
			Executions.sendRedirect("/config/cloud/iotcentralServicePopup.zul?taskId="+task.getTaskId());
			break;
		case TEAMVIEWER:
			Executions.sendRedirect("/config/cloud/teamviewerServicePopup.zul?taskId="+task.getTaskId());
			break;
		default:
			break;
		}
	}

	/**
	 * Walks every model element, fetches the scheduler's current task for it, and swaps the
	 * contents of that row's four status cells. This avoids re-rendering whole rows.
	 */
	public void updateStatus(final Grid servicesGrid) {
		List<TaskStatus> greenStatuses = new ArrayList<>();
		greenStatuses.add(TaskStatus.RUNNING);
		ListModel lm = servicesGrid.getModel();
		for (int i = 0; i < lm.getSize(); i++) {
			// Looks the task up again by service id so the cells show the scheduler's live state
			// rather than the model's possibly stale object.
			int serviceId = ((ISCTask)lm.getElementAt(i)).getServiceConfiguration().getServiceId();
			ISCTask tsk = ISCServiceSchedulator.get().getISCTask(serviceId);
			// Relies on render having given this cell the same id within the grid's ID space.
			Cell statusCell = (Cell) servicesGrid.getFellowIfAny(getStatusImageId(tsk));
			// Children are cleared first so the refreshed image and label replace the old ones
			// instead of being added after them.
			statusCell.getChildren().clear();
			statusCell.appendChild(getStatusImage(tsk));
			statusCell.appendChild(getStatusLabel(tsk));
			Cell startTimeCell = (Cell) servicesGrid.getFellowIfAny(getStartTimeId(tsk));
			startTimeCell.getChildren().clear();
			startTimeCell.appendChild(getStartTimeLabel(tsk));
			Cell lastRunCell = (Cell) servicesGrid.getFellowIfAny(getLastRunLabelId(tsk));
			lastRunCell.getChildren().clear();
			lastRunCell.appendChild(getLastRunLabel(tsk));
			Cell lastRunAmountCell = (Cell) servicesGrid.getFellowIfAny(getLastRunningAmountId(tsk));
			lastRunAmountCell.getChildren().clear();
			lastRunAmountCell.appendChild(getLastRunningAmountLabel(tsk));
		}
	}
	
	/**
	 * The five id builders share one scheme: a fixed prefix plus the service id. Render and update
	 * both call them, so the cells line up as long as both use the same builder.
	 */
	private String getStatusImageId(ISCTask tsk) {
		return "status_image_conf_" + tsk.getServiceConfiguration().getServiceId();
	}
	
	private String getStartTimeId(ISCTask tsk) {
		return "start_time_conf_" + tsk.getServiceConfiguration().getServiceId();
	}
	
	private String getLastRunLabelId(ISCTask tsk) {
		return "last_run_label_conf_" + tsk.getServiceConfiguration().getServiceId();
	}
	
	private String getLastRunningAmountId(ISCTask tsk) {
		return "last_running_amount_conf_" + tsk.getServiceConfiguration().getServiceId();
	}
	
	private String getErrorTextAreaId(ISCTask tsk) {
		return "error_text_area_conf_" + tsk.getServiceConfiguration().getServiceId();
	}

	/**
	 * Only RUNNING counts as online; every other status gets the offline image.
	 */
	private Image getStatusImage(ISCTask tsk) {
		List<TaskStatus> greenStatuses = new ArrayList<>();
		greenStatuses.add(TaskStatus.RUNNING);
		Image statusImage = greenStatuses.contains(tsk.getStatus()) ? new Image("/images/online.png") : new Image("/images/offline.png");
		return statusImage;
	}

	private Label getStatusLabel(ISCTask tsk) {
		// Shows the status enum's constant name as the text.
		return new Label(tsk.getStatus().name());
	}
	
	/**
	 * The last-run time is treated as epoch milliseconds and shown only while the task is RUNNING;
	 * otherwise the cell is blank.
	 */
	private Label getLastRunLabel(ISCTask tsk) {
		List<TaskStatus> greenStatuses = new ArrayList<>();
		greenStatuses.add(TaskStatus.RUNNING);
		return new Label(greenStatuses.contains(tsk.getStatus()) ? sdf.format(new Date(tsk.getLastRun())) : "");
	}
	
	/**
	 * Shown in the same way as the last run: formatted only for a RUNNING task, blank for any
	 * other status.
	 */
	private Label getStartTimeLabel(ISCTask tsk) {
		List<TaskStatus> greenStatuses = new ArrayList<>();
		greenStatuses.add(TaskStatus.RUNNING);
		return new Label(greenStatuses.contains(tsk.getStatus()) ? sdf.format(new Date(tsk.getStartTime())) : "");
	}
	
	/**
	 * Appends a milliseconds suffix, so a value of 42 shows as "42 ms"; a task that is not running
	 * gets a blank cell.
	 */
	private Label getLastRunningAmountLabel(ISCTask tsk) {
		List<TaskStatus> greenStatuses = new ArrayList<>();
		greenStatuses.add(TaskStatus.RUNNING);
		return new Label(greenStatuses.contains(tsk.getStatus()) ? tsk.getLastRunningTime()+" ms" : "");
	}

	/**
	 * Stays empty while the task is RUNNING; for any other status it holds the helper's error
	 * message for the task id.
	 */
	private Textarea getErrorTextArea(ISCTask tsk) {
		List<TaskStatus> greenStatuses = new ArrayList<>();
		greenStatuses.add(TaskStatus.RUNNING);
		return new Textarea(greenStatuses.contains(tsk.getStatus()) ? "" : ISCTaskHelper.getErrorMessage(tsk.getTaskId()));
	}

}
