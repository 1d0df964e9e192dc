/*
 * Runs as a background thread that keeps the acoustic sample folder under a size cap. Every 30
 * minutes it measures the whole folder, and while that total is above the cap it deletes the file
 * with the oldest modification time and subtracts its length from the total. The folder sits under
 * the WEBLOGGER_HOME system property, which is where RecordingCommandObserver writes new
 * recordings. stopCleaner ends the loop by clearing the flag and waking the sleep.
 */
package com.dranomex.weblogger.protocol.acousticinsight.protocolcontroller;

import java.io.File;
import java.nio.file.FileSystems;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcousticInsightSizeOnDiskChecker extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(AcousticInsightSizeOnDiskChecker.class);
	
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms between checks.
	 */
	private int sleepTime = 30 * 60 * 1000; //check occupied space every 30 minutes
	private long maxSizeOnDiskInBytes;
	private File acousticInsightFolder;
	/**
	 * Loop flag for run; set by stopCleaner or when the sleep is interrupted.
	 */
	private boolean interrupted;
	
	public AcousticInsightSizeOnDiskChecker(int maxSizeOnDiskInMB) {
		super();
		this.interrupted = false;
		acousticInsightFolder = new File(System.getProperty("WEBLOGGER_HOME") + FileSystems.getDefault().getSeparator() + "acousticInsight_samples");
		logger.info("AcousticInsight working folder: " + acousticInsightFolder.getAbsolutePath());
		if (!acousticInsightFolder.exists()) {
			logger.error("AcousticInsight working folder doesn't exists: creating it...");
			acousticInsightFolder.mkdir();
		}
		// The 1024L makes this a long product, so 4096 MB gives 4,294,967,296 bytes without int
		// overflow.
		maxSizeOnDiskInBytes = maxSizeOnDiskInMB * 1024L * 1024;
		//Hard minimum is 500 MB, below this the system is not granted to work properly
		if (maxSizeOnDiskInBytes < (500 * 1024 * 1024)) {
			// Values under 524,288,000 bytes are raised to it, so a 100 MB setting becomes
			// 524,288,000.
			maxSizeOnDiskInBytes = (500 * 1024 * 1024);
		}
		logger.info("AcousticInsight: max size occupied on disk set to: " + maxSizeOnDiskInBytes + " bytes");
	}

	@Override
	public void run() {
		while (!this.interrupted) {
			try {
				// Measured recursively once per cycle, and the loop below counts down from this
				// figure instead of measuring again.
				long occupiedSpace = FileUtils.sizeOfDirectory(acousticInsightFolder);
				logger.info("Acoustic Insight: Actual occupied size on disk: " + occupiedSpace);
				while (occupiedSpace > maxSizeOnDiskInBytes) {
					logger.warn("Occupied space exceeded max space available");
					File[] files = acousticInsightFolder.listFiles();
					File toDelete = getOldestFile(files);
					if (toDelete != null) {
						logger.warn("Deleting oldest file " + toDelete.getAbsolutePath());
						// The length is read before deleting, because length returns 0 once the
						// file is gone.
						occupiedSpace -= toDelete.length();
						FileUtils.deleteQuietly(toDelete);
					}
				}
				Thread.sleep(sleepTime);
			}catch (InterruptedException e) {
				// An interrupt during the sleep, as sent by stopCleaner, ends the outer loop.
				this.interrupted = true;
			}catch (Exception e) {
				// Any other failure is only logged, and the next cycle still runs.
				logger.error(e.getMessage());
			}
		}
	}
	
	/**
	 * Keeps the file with the smallest lastModified, so on a tie the earlier array entry wins; a
	 * null or empty array gives null.
	 */
	private File getOldestFile(File[] files) {
		if (files != null && files.length > 0) {
			File oldest = files[0];
			for (File file : files)
				if (file.lastModified() < oldest.lastModified())
					oldest = file;
			return oldest;
		}else
			return null;
	}
	
	public void stopCleaner() {
		this.interrupted = true;
		// Wakes the thread from its sleep so stopping does not wait up to 30 minutes.
		interrupt();
	}
	
}
