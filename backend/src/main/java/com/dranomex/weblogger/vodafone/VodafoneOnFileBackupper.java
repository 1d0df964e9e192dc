/*
 * Writes a snapshot of a service's message queue to that service's backup file on a separate
 * thread; the queue's constructor reads this file back at start-up. Any previous file is deleted
 * first, and each message is written as a serialized object in queue order.
 */
package com.dranomex.weblogger.vodafone;

import com.dranomex.weblogger.services.thingworx.ThingMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VodafoneOnFileBackupper extends Thread{

	protected static final Logger logger = LoggerFactory.getLogger(VodafoneOnFileBackupper.class);
	private Queue<ThingMessage> messagesToSave;
	private int serviceId;
	
	public VodafoneOnFileBackupper(Queue<ThingMessage> messagesToSave, int serviceId) {
		this.messagesToSave = messagesToSave;
		this.serviceId = serviceId;
	}
	
	@Override
	public void run() {
		
		String VODAFONE_QUEQUE_BACKUP_FILE = "vodafoneQuequeBackupFile_"+serviceId;
		File file = new File(VODAFONE_QUEQUE_BACKUP_FILE);
		
		try {
			FileOutputStream fos;
			ObjectOutputStream oos;
			synchronized (file) {
					if(file.exists()) {
						FileUtils.deleteQuietly(file);
					}
					file.createNewFile();
				
					fos = new FileOutputStream(VODAFONE_QUEQUE_BACKUP_FILE, false);
					oos = new ObjectOutputStream(fos);
					// Iteration over the deque passed in by the queue is weakly consistent.
					// Messages added or removed by other threads during the write therefore do not
					// throw, and the logged count may differ from what was written.
					for(ThingMessage data : messagesToSave) {
						oos.writeObject(data);
					}
					oos.close();
					fos.close();


					logger.info("Effettuato backup di "+messagesToSave.size()+" per il servizio VODAFONE con serviceId: "+serviceId);
					
			}
			
			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
	
	}
}
