/*
 * Turns each kind of remote request into its reply message. Every handler is static and builds a
 * RemoteMessage from this system's name, the requester's source and the request's own message id,
 * so the reply goes back to the asker and can be matched to the request. The work is delegated to
 * DataGenerator, MessagesUtils, the task classes or ISCServiceSchedulator. Every handler except
 * the status one turns an exception into an AckPayloadV1 holding false, a fixed summary and the
 * exception message, instead of throwing it.
 */
package com.dranomex.weblogger.sitemanager;

import com.dranomex.remotecomm.mqtt.basemessages.IPayload;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.AckPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.DeviceConfigurationPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.FilePayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.GatewayStatusPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.ServicesListPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.TelemetryPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.beans.DeviceConfigurationBeanV1;
import com.dranomex.remotecomm.mqtt.payloads.beans.ServiceInfoV1;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.sitemanager.proxy.datagenerator.DataGenerator;
import com.dranomex.weblogger.sitemanager.proxy.datagenerator.MessagesUtils;
import com.dranomex.weblogger.sitemanager.tasks.BackupTask;
import com.dranomex.weblogger.sitemanager.tasks.DeleteLicenseTask;
import com.dranomex.weblogger.sitemanager.tasks.InstallLicenseTask;
import com.dranomex.weblogger.sitemanager.tasks.RestoreBackupTask;
import com.dranomex.weblogger.sitemanager.tasks.RetrieveLogsTask;
import com.dranomex.weblogger.util.SystemUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che gestisce l'elaborazione di un messaggio giunto dal broker mqtt
 */
public class MqttIncomingMessagesManager {

	protected static final Logger logger = LoggerFactory.getLogger(MqttIncomingMessagesManager.class);
	
	/**
	 * There is no try block here, so an exception from MessagesUtils.getLocalGatewayInfos reaches
	 * the caller instead of becoming an error reply.
	 */
	public static RemoteMessage manageStatusMessage(RemoteMessage incoming) {
		GatewayStatusPayloadV1 payload = MessagesUtils.getLocalGatewayInfos();
		RemoteMessage response = new RemoteMessage(
				SystemUtils.getSystemName(), 
				incoming.getSource(), 
				incoming.getMessageId(), 
				payload);
		return response;
	}
	
	/**
	 * RemoteTelemetrySender also calls this with a request it builds locally, so the reply's
	 * addressing comes from whatever source that request carries.
	 */
	public static RemoteMessage manageDeviceTelemetryMessage(RemoteMessage incoming) {
		RemoteMessage response = null;
		try {
			// On success the telemetry object itself is the payload; on failure it is an
			// AckPayloadV1, so the payload type tells the two outcomes apart.
			TelemetryPayloadV1 telemetry = DataGenerator.getTelemetry();
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					telemetry);
		} catch (Exception e) {
			logger.error("Error while retrieving telemetry:" + e.getMessage());
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					new AckPayloadV1(false, "Error while retrieving telemetry", e.getMessage()));
		}
		return response;
	}
	
	public static RemoteMessage manageDevicesConfigurationMessage(RemoteMessage incoming) {
		RemoteMessage response = null;
		try {
			// The list from DataGenerator is wrapped as it is; only an exception produces the
			// error ack.
			List<DeviceConfigurationBeanV1> configurations = DataGenerator.getDeviceConfiguration();
			DeviceConfigurationPayloadV1 payload = new DeviceConfigurationPayloadV1(configurations);
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					payload);
		} catch (Exception e) {
			logger.error("Error while retrieving configuration:" + e.getMessage());
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					new AckPayloadV1(false, "Error while retrieving configuration", e.getMessage()));
		}
		return response;
	}
	
	public static RemoteMessage manageLicenseInstallMessage(RemoteMessage incoming) {
		RemoteMessage response = null;
		try {
			// A request with any other payload type fails this cast, and the ClassCastException
			// ends in the error ack below.
			FilePayloadV1 payload = (FilePayloadV1) incoming.getPayload();
			// Only the last element of the sent file name is kept: a/b/license.lic is written as
			// license.lic relative to the process working directory, replacing any file with that
			// name.
			File licenseFile = new File(new File(payload.getFileName()).getName());
			FileUtils.writeByteArrayToFile(licenseFile, payload.getFile());
			InstallLicenseTask task = new InstallLicenseTask(licenseFile);
			// The task runs on the calling thread before the reply is built; a null Boolean would
			// fail to unbox in the if and end in the error ack.
			Boolean result = task.call();
			if (result) {
				response = new RemoteMessage(
						SystemUtils.getSystemName(), 
						incoming.getSource(), 
						incoming.getMessageId(), 
						new AckPayloadV1(true, "License installed", null));
			} else {
				response = new RemoteMessage(
						SystemUtils.getSystemName(), 
						incoming.getSource(), 
						incoming.getMessageId(), 
						new AckPayloadV1(false, "Failed to install license", null));
			}
		} catch (Exception e) {
			// Any failure, including writing the file, is reported as an error ack that carries
			// the exception message.
			logger.error("Error while installing license" + e.getMessage());
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					new AckPayloadV1(false, "Error while installing license", e.getMessage()));
		}
		return response;
	}
	
	public static RemoteMessage manageLicenseDeleteMessage(RemoteMessage incoming) {
		RemoteMessage response = null;
		try {
			// The request payload is not read; only the source and the message id are used for the
			// reply.
			DeleteLicenseTask task = new DeleteLicenseTask();
			Boolean result = task.call();
			if (result) {
				response = new RemoteMessage(
						SystemUtils.getSystemName(), 
						incoming.getSource(), 
						incoming.getMessageId(), 
						new AckPayloadV1(true, "License deleted", null));
			} else {
				response = new RemoteMessage(
						SystemUtils.getSystemName(), 
						incoming.getSource(), 
						incoming.getMessageId(), 
						new AckPayloadV1(false, "Failed to delete license", null));
			}
		} catch (Exception e) {
			logger.error("Error while deleting license:" + e.getMessage());
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					new AckPayloadV1(false, "Error while deleting license", e.getMessage()));
		}
		return response;
	}
	
	public static RemoteMessage manageBackupMessage(RemoteMessage incoming) {
		RemoteMessage response = null;
		try {
			BackupTask task = new BackupTask();
			// A non-null file is sent back as a FilePayloadV1; null means the task produced no
			// backup and gives a failure ack.
			File backupFile = task.call();
			if (backupFile != null) {
				response = new RemoteMessage(
						SystemUtils.getSystemName(), 
						incoming.getSource(), 
						incoming.getMessageId(), 
						new FilePayloadV1(backupFile));
			} else {
				response = new RemoteMessage(
						SystemUtils.getSystemName(), 
						incoming.getSource(), 
						incoming.getMessageId(), 
						new AckPayloadV1(false, "Failed to create backup", null));
			}
		} catch (Exception e) {
			logger.error("Error while creating backup:" + e.getMessage());
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					new AckPayloadV1(false, "Error while creating backup", e.getMessage()));
		}
		return response;
	}
	
	public static RemoteMessage manageRestoreMessage(RemoteMessage incoming) {
		RemoteMessage response = null;
		try {
			FilePayloadV1 payload = (FilePayloadV1) incoming.getPayload();
			// The file is handled as for license install: the name is cut to its last element and
			// the bytes are written to the working directory before RestoreBackupTask reads them.
			File backupFile = new File(new File(payload.getFileName()).getName());
			FileUtils.writeByteArrayToFile(backupFile, payload.getFile());
			RestoreBackupTask task = new RestoreBackupTask(backupFile);
			Boolean result = task.call();
			if (result) {
				response = new RemoteMessage(
						SystemUtils.getSystemName(), 
						incoming.getSource(), 
						incoming.getMessageId(), 
						new AckPayloadV1(true, "Backup restored", null));
			} else {
				// A false result uses the same summary text as the exception case but no detail,
				// so only the third field tells the two apart.
				response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					new AckPayloadV1(false, "Error while restoring backup", null));
			}
		} catch (Exception e) {
			logger.error("Error while restoring backup:" + e.getMessage());
			response = new RemoteMessage(
				SystemUtils.getSystemName(), 
				incoming.getSource(), 
				incoming.getMessageId(), 
				new AckPayloadV1(false, "Error while restoring backup", e.getMessage()));
		}
		return response;
	}
	
	public static RemoteMessage manageLogsMessage(RemoteMessage incoming) {
		RemoteMessage response = null;
		try {
			RetrieveLogsTask task = new RetrieveLogsTask();
			File logsFile = task.call();
			// Unlike the backup handler, the payload is chosen first and one reply is built for
			// both outcomes.
			IPayload payload = null;
			if (logsFile != null) {
				payload = new FilePayloadV1(logsFile);
			} else {
				payload = new AckPayloadV1(false, "Failed to create logs", null);
			}
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					payload);
		} catch (Exception e) {
			logger.error("Error while creating logs:" + e.getMessage());
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					new AckPayloadV1(false, "Error while creating logs", e.getMessage()));
		}
		return response;
	}
	
	public static RemoteMessage listTasksMessage(RemoteMessage incoming) {
		RemoteMessage response = null;
		try {
			ServicesListPayloadV1 payload = new ServicesListPayloadV1();
			// Each scheduled task is copied field by field into a ServiceInfoV1, with enum values
			// sent by name; no tasks gives a payload with an empty services list.
			for (ISCTask task: ISCServiceSchedulator.get().getAllTasks()) {
				ServiceInfoV1 info = new ServiceInfoV1();
				info.setTaskId(task.getTaskId());
				info.setServiceType(task.getServiceType().name());
				info.setStatus(task.getStatus().name());
				info.setLastRun(task.getLastRun());
				info.setLastRunningTime(task.getLastRunningTime());
				// The task's delay is what fills the frequency field.
				info.setFrequencyMillis(task.getDelay());
				info.setStartTime(task.getStartTime());
				info.setAttributes(task.getAttributes());
				payload.getServices().add(info);
			
			}
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					payload);
		} catch (Exception e) {
			// An exception from any task drops the whole list, including entries already
			// collected, in favour of the error ack.
			logger.error("Error while retrieving services list:" + e.getMessage());
			response = new RemoteMessage(
					SystemUtils.getSystemName(), 
					incoming.getSource(), 
					incoming.getMessageId(), 
					new AckPayloadV1(false, "Error while retrieving services list", e.getMessage()));
		}
		return response;
	}
	
	
}
