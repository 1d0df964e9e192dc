/*
 * Writes a snapshot of the shared message deque to the file awsQuequeBackupFile_<serviceId> as a
 * sequence of serialized MqttMsg objects, the format that AwsMessagesQueue.restoreFromFile reads
 * back. The messages stay in the deque, and any existing file is replaced.
 */
package com.dranomex.weblogger.aws;

import com.dranomex.weblogger.services.mqtt.MqttMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsOnFileBackupper extends Thread{

	private Queue<MqttMsg> messagesToSave;

	protected static final Logger logger = LoggerFactory.getLogger(AwsOnFileBackupper.class);

	private int serviceId;

	public AwsOnFileBackupper(Queue<MqttMsg> messagesToSave, int serviceId){
		this.messagesToSave = messagesToSave;
		this.serviceId = serviceId;
	}

	@Override
	public void run() {
		String MQTT_QUEQUE_BACKUP_FILE = "awsQuequeBackupFile_" + serviceId;


		File file= new File(MQTT_QUEQUE_BACKUP_FILE);
		try {
			synchronized (file) {
				if (file.exists()){
					FileUtils.deleteQuietly(file);
				}
				file.createNewFile();
				FileOutputStream fos= new FileOutputStream(MQTT_QUEQUE_BACKUP_FILE, false);
				ObjectOutputStream oos= new ObjectOutputStream(fos);
				// Iterates without removing anything; the count logged afterwards is the deque
				// size at logging time.
				for(MqttMsg data : messagesToSave){
					oos.writeObject(data);
				}
				oos.close();
				fos.close();
				logger.info("Effettuato backup di "+ messagesToSave.size() + " per il servizio Aws con serviceId: " + serviceId);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}


	}

}
