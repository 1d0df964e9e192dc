package com.dranomex.weblogger.protocol.acousticinsight.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @summary Controls a device and provides an interface between it and the
 *          weblogger
 * 
 */
public class AcousticinsightProtocolController extends ProtocolController {

	// Get static logger instance from SLF4J
	private static final Logger logger = LoggerFactory.getLogger(AcousticinsightProtocolController.class);

	//Targeted device variables (to be set by end user)
	private static int REC_VARIABLE_ID = 1;
	
	//Corresponding devices' variables
	private static int ACTUAL_REC_FILE_VARIABLE_ID = 2;
	/**
	 * IDs 2 to 8 are answered from the observer or the mic config, not from the data buffer.
	 */
	private static int LAST_REC_FILE_VARIABLE_ID = 3;
	private static int LAST_REC_START_TIME = 4;
	private static int LAST_REC_END_TIME = 5;
	private static int LAST_REC_SAMPLERATE = 6;
	private static int LAST_REC_DEPTH = 7;
	private static int LAST_REC_CHANNELS = 8;
	
	
	//observer of the recording command variable
	private RecordingCommandObserver recObserver;
	
	//checks used size on disk in a separate thread
	private AcousticInsightSizeOnDiskChecker cleaner;

	/**
	 * @param portSettings
	 * @param device
	 * @param requestDelay
	 * @summary Constructor for a Protocol controller: calls superclass
	 *          constructor, starts the size on disk checker and registers
	 *          the recording command observer
	 */
	public AcousticinsightProtocolController(Port portSettings, Device device, int requestDelay) {
		// Starting here also starts the cleaner thread. That thread runs until shutdown or
		// onWebloggerRestart stops it.
		super(portSettings, device, requestDelay);

		// Declare a reference to the device configuration
		this.deviceConfig = device;
		
		//Start size on disk checker
		this.cleaner = new AcousticInsightSizeOnDiskChecker(device.getConfig().getMicConfig().getMaxOccupiedSpaceOnHDinMB());
		this.cleaner.start();
		
		// Add the recording command observer to the device recording variable
		this.recObserver = new RecordingCommandObserver(device);
		// A failed registration is only logged. The controller still serves reads, but recording
		// commands will not start or stop recording.
		try {
			WebLoggerRegistry.get(DataBuffer.class).addDataObserver(GlobalIdUtil.createGlobalId(device.getDeviceId(), REC_VARIABLE_ID),
					recObserver);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

	}

	@Override
	public void init() throws ProtocolInitException {
	}

	@Override
	public void cleanup() {
	}

	/**
	 * Returns one DeviceData per requested variable, in request order, each stamped with the
	 * current time.
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		// Declare return list
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		
		//Databuffer ref
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
		
		for (Variable var : variablesToRead) {
			if (var.getVariableId() == LAST_REC_FILE_VARIABLE_ID) {
				returnData
						.add(new DeviceData(var.getVariableId(), new Date(), this.recObserver.getLastRecordedFileEndpoint()));
			}else if (var.getVariableId() == ACTUAL_REC_FILE_VARIABLE_ID) {
				returnData
				.add(new DeviceData(var.getVariableId(), new Date(), this.recObserver.getActualRecordingFileEndpoint()));
			}else if (var.getVariableId() == LAST_REC_START_TIME) {
				returnData
				.add(new DeviceData(var.getVariableId(), new Date(), this.recObserver.getRecStartTime()));
			}else if (var.getVariableId() == LAST_REC_END_TIME) {
				returnData
				.add(new DeviceData(var.getVariableId(), new Date(), this.recObserver.getRecEndTime()));
			}else if (var.getVariableId() == LAST_REC_SAMPLERATE) {
				// Sample rate, depth and channels are read from the config at read time.
				returnData
				.add(new DeviceData(var.getVariableId(), new Date(), this.deviceConfig.getConfig().getMicConfig().getSampleRate()));
			}else if (var.getVariableId() == LAST_REC_DEPTH) {
				returnData
				.add(new DeviceData(var.getVariableId(), new Date(), this.deviceConfig.getConfig().getMicConfig().getSampleSizeInBits()));
			}else if (var.getVariableId() == LAST_REC_CHANNELS) {
				returnData
				.add(new DeviceData(var.getVariableId(), new Date(), this.deviceConfig.getConfig().getMicConfig().getChannels()));
			}
			else
			{
				// Other IDs come from the data buffer. An unknown ID (IllegalArgumentException) or
				// missing data still adds an entry with a null value, so the output always matches
				// the input size.
				Data data=null;
				try{data = buffer.getData(GlobalIdUtil.createGlobalId(deviceConfig.getDeviceId(), var.getVariableId()));
				}
				catch(IllegalArgumentException e){}
				if( data != null)
					returnData.add(new DeviceData(var.getVariableId(), new Date(), data.getValue()));
				else
					returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
			}
		}
		return returnData;
	}

	@Override
	public void shutdown() {
		// Shutdown and restart share the same teardown.
		onWebloggerRestart();
	}

	/**
	 * This stops the cleaner and detaches the observer. A recording in progress is not stopped
	 * here.
	 */
	@Override
	public void onWebloggerRestart() {
		//interrupt size checker
		cleaner.stopCleaner();
		//Remove observer
		if (recObserver != null)
			WebLoggerRegistry.get(DataBuffer.class).removeDataObserver(GlobalIdUtil.createGlobalId(deviceConfig.getDeviceId(), REC_VARIABLE_ID),
					recObserver);
	}

}
