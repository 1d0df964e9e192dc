/*
 * Holds pending variable writes grouped by device id, keeping arrival order within each device,
 * and picks the write queue that matches a variable's protocol type. Entries go in through add and
 * come out oldest first through poll, one device at a time, while getQueuedDeviceIds,
 * getQueuedVariableIds, isInQueue and size let callers see what is still pending. All state lives
 * in a single synchronized multimap per instance. The subclasses add no members, so they differ
 * only by class. getQueueFromTypeVariable uses that class as the key when it fetches an instance
 * from WebLoggerRegistry.
 */
package com.dranomex.weblogger.writer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.protocol.acousticinsight.schema.xmod.AcousticinsightVariable;
import com.dranomex.weblogger.protocol.ceia.schema.xmod.CeiaVariable;
import com.dranomex.weblogger.protocol.cigiemme.schema.xmod.CigiemmeVariable;
import com.dranomex.weblogger.protocol.cli.schema.xmod.CliVariable;
import com.dranomex.weblogger.protocol.codenet.schema.xmod.CodenetVariable;
import com.dranomex.weblogger.protocol.comau.schema.xmod.ComauVariable;
import com.dranomex.weblogger.protocol.daqnavi.schema.xmod.DaqnaviVariable;
import com.dranomex.weblogger.protocol.db.schema.xmod.DbVariable;
import com.dranomex.weblogger.protocol.ethernetip.schema.xmod.EthernetipVariable;
import com.dranomex.weblogger.protocol.euromap63.schema.xmod.Euromap63Variable;
import com.dranomex.weblogger.protocol.fanuc.schema.xmod.FanucVariable;
import com.dranomex.weblogger.protocol.file.schema.xmod.FileVariable;
import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsVariable;
import com.dranomex.weblogger.protocol.focas.schema.xmod.FocasVariable;
import com.dranomex.weblogger.protocol.heidenhain.schema.xmod.HeidenhainVariable;
import com.dranomex.weblogger.protocol.idecon.schema.xmod.IdeconVariable;
import com.dranomex.weblogger.protocol.irc5.schema.xmod.Irc5Variable;
import com.dranomex.weblogger.protocol.isac.schema.xmod.IsacVariable;
import com.dranomex.weblogger.protocol.lasit.schema.xmod.LasitVariable;
import com.dranomex.weblogger.protocol.magazzino.schema.xmod.MagazzinoVariable;
import com.dranomex.weblogger.protocol.meldas.schema.xmod.MeldasVariable;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecVariable;
import com.dranomex.weblogger.protocol.mitsubishidnc.schema.xmod.MitsubishidncVariable;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.protocol.mqtt.schema.xmod.MqttVariable;
import com.dranomex.weblogger.protocol.nemesis.schema.xmod.NemesisVariable;
import com.dranomex.weblogger.protocol.newdb.schema.xmod.NewdbVariable;
import com.dranomex.weblogger.protocol.ngc.schema.xmod.NgcVariable;
import com.dranomex.weblogger.protocol.nidaqmx.schema.xmod.NidaqmxVariable;
import com.dranomex.weblogger.protocol.nissei.schema.xmod.NisseiVariable;
import com.dranomex.weblogger.protocol.okuma.schema.xmod.OkumaVariable;
import com.dranomex.weblogger.protocol.opc.schema.xmod.OpcVariable;
import com.dranomex.weblogger.protocol.opcda.schema.xmod.OpcdaVariable;
import com.dranomex.weblogger.protocol.pvi.schema.xmod.PviVariable;
import com.dranomex.weblogger.protocol.remsoft.schema.xmod.RemsoftVariable;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.protocol.sermac.schema.xmod.SermacVariable;
import com.dranomex.weblogger.protocol.siemens.schema.xmod.SiemensVariable;
import com.dranomex.weblogger.protocol.slm500.schema.xmod.Slm500Variable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;

import java.util.List;
import java.util.Set;

public class ProtocolControllerWriteQueue {
	/**
	 * Device id maps to a list of writes in insertion order. The synchronized wrapper locks single
	 * calls, but walking a view such as get(deviceId) still needs an explicit synchronized block
	 * on this object, as the inspection methods below do. A device key exists only while it has at
	 * least one entry.
	 */
	private final ListMultimap<Integer, VariableWriteData> queueByDevice = 
			Multimaps.synchronizedListMultimap(LinkedListMultimap.create());

	/**
	 * Appends to the end of the device's list and keeps duplicates. For example, writing variable
	 * 5 twice for device 1 leaves two entries, which poll returns in the order they were added.
	 * The value is stored as given, null included.
	 */
	public void add(int deviceId, int variableId, Object variableValue) {
		queueByDevice.put(deviceId, new VariableWriteData(variableId, variableValue));
	}
	
	/**
	 * Counts every queued entry across all devices, not the number of devices. For example, two
	 * writes for device 1 plus one for device 2 give 3.
	 */
	public int size() {
		return queueByDevice!=null? queueByDevice.size(): 0;
	}
	
	/**
	 * Returns the multimap's live key view, not a copy. A device drops out of it once poll has
	 * removed its last entry.
	 */
	public Set<Integer> getQueuedDeviceIds() {
		return queueByDevice.keySet();
	}
	
	/**
	 * Copies the ids into a fresh list while holding the lock, so the result stays fixed after
	 * later adds or polls. Order and duplicates follow the queue, and a device with nothing queued
	 * yields an empty list.
	 */
	public List<Integer> getQueuedVariableIds(int deviceId) {
		List<Integer> variableIdsToWrite = Lists.newLinkedList();
		
		synchronized (queueByDevice) {
			for (VariableWriteData writeData : queueByDevice.get(deviceId)) {
				variableIdsToWrite.add(writeData.getVariableId());
			}
		}
		
		return variableIdsToWrite;
	}
	
	/**
	 * Returns the oldest pending write for the device and removes it, or null when none is queued.
	 */
	public VariableWriteData poll(int deviceId) {
		// For a device with no entries, get returns an empty live view rather than null, so the
		// isEmpty check below is enough.
		List<VariableWriteData> writeData = queueByDevice.get(deviceId);
		
		if (writeData.isEmpty()) {
			return null; // Queue is empty!
		}

		// Removing from the view list also removes the entry from the multimap. This shrinks
		// size(), and when it was the device's last entry, the device id leaves
		// getQueuedDeviceIds.
		return writeData.remove(0);
	}
	
	/**
	 * Linear scan of the device's pending writes under the lock. It stops at the first entry whose
	 * variable id matches and ignores the queued value.
	 */
	public boolean isInQueue(int deviceId, int variableId) {
		synchronized (queueByDevice) {
			for (VariableWriteData data : queueByDevice.get(deviceId)) {
				if (data.getVariableId()==variableId) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Tests the variable against each protocol type in turn, and the first matching branch wins. A
	 * variable class that is a subtype of more than one tested type therefore gets the earliest
	 * queue. A null argument, or a type listed in no branch, falls through and returns null, so
	 * callers must handle a missing queue.
	 */
	public static ProtocolControllerWriteQueue getQueueFromTypeVariable(Variable xmodVariable) {
		ProtocolControllerWriteQueue writeQueue = null;
		
		if (xmodVariable instanceof ModbusVariable) {
			writeQueue = WebLoggerRegistry.get(ModbusWriteQueue.class);
		} else if (xmodVariable instanceof SiemensVariable) {
			writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
		} else if (xmodVariable instanceof FanucVariable) {
			writeQueue = WebLoggerRegistry.get(FanucWriteQueue.class);
		} else if (xmodVariable instanceof EthernetipVariable) {
			writeQueue = WebLoggerRegistry.get(EthernetipWriteQueue.class);
		} else if (xmodVariable instanceof HeidenhainVariable) {
			writeQueue = WebLoggerRegistry.get(HeidenhainWriteQueue.class);
		} else if (xmodVariable instanceof S7Variable) {
			writeQueue = WebLoggerRegistry.get(S7WriteQueue.class);
		} else if (xmodVariable instanceof Euromap63Variable) {
			writeQueue = WebLoggerRegistry.get(Euromap63WriteQueue.class);
		} else if (xmodVariable instanceof MelsecVariable) {
			writeQueue = WebLoggerRegistry.get(MelsecWriteQueue.class);
		} else if (xmodVariable instanceof FinsVariable) {
			writeQueue = WebLoggerRegistry.get(FinsWriteQueue.class);
		} else if (xmodVariable instanceof OpcVariable) {
			writeQueue = WebLoggerRegistry.get(OpcWriteQueue.class);
		} else if (xmodVariable instanceof AcousticinsightVariable) {
			writeQueue = WebLoggerRegistry.get(AcousticinsightWriteQueue.class);
		} else if (xmodVariable instanceof OpcdaVariable) {
			writeQueue = WebLoggerRegistry.get(OpcdaWriteQueue.class);
		} else if (xmodVariable instanceof DaqnaviVariable) {
			writeQueue = WebLoggerRegistry.get(DaqnaviWriteQueue.class);
		} else if (xmodVariable instanceof MitsubishidncVariable) {
			writeQueue = WebLoggerRegistry.get(MitsubishidncWriteQueue.class);
		} else if (xmodVariable instanceof MagazzinoVariable) {
			// MagazzinoVariable resolves to SiemensWriteQueue, so its writes share one queue with
			// SiemensVariable writes.
			writeQueue = WebLoggerRegistry.get(SiemensWriteQueue.class);
		} else if (xmodVariable instanceof FocasVariable) {
			writeQueue = WebLoggerRegistry.get(FocasWriteQueue.class);
		} else if (xmodVariable instanceof PviVariable) {
			writeQueue = WebLoggerRegistry.get(PviWriteQueue.class);
		} else if (xmodVariable instanceof NemesisVariable) {
			writeQueue = WebLoggerRegistry.get(NemesisWriteQueue.class);
		} else if (xmodVariable instanceof MqttVariable) {
			writeQueue = WebLoggerRegistry.get(MqttWriteQueue.class);
		} else if (xmodVariable instanceof CodenetVariable) {
			writeQueue = WebLoggerRegistry.get(CodenetWriteQueue.class);
		} else if (xmodVariable instanceof ComauVariable) {
			writeQueue = WebLoggerRegistry.get(ComauWriteQueue.class);
		} else if (xmodVariable instanceof OkumaVariable) {
			writeQueue = WebLoggerRegistry.get(OkumaWriteQueue.class);
		} else if (xmodVariable instanceof FileVariable) {
			writeQueue = WebLoggerRegistry.get(FileWriteQueue.class);
		} else if (xmodVariable instanceof DbVariable) {
			writeQueue = WebLoggerRegistry.get(DBWriteQueue.class);
		} else if (xmodVariable instanceof NisseiVariable) {
			writeQueue = WebLoggerRegistry.get(NisseiWriteQueue.class);
		} else if (xmodVariable instanceof CeiaVariable) {
			writeQueue = WebLoggerRegistry.get(CeiaWriteQueue.class);
		} else if (xmodVariable instanceof SermacVariable) {
			writeQueue = WebLoggerRegistry.get(SermacWriteQueue.class);
		} else if (xmodVariable instanceof CliVariable) {
			writeQueue = WebLoggerRegistry.get(CliWriteQueue.class);
		} else if (xmodVariable instanceof LasitVariable) {
			writeQueue = WebLoggerRegistry.get(LasitWriteQueue.class);
		} else if (xmodVariable instanceof Slm500Variable) {
			writeQueue = WebLoggerRegistry.get(Slm500WriteQueue.class);
		} else if (xmodVariable instanceof RemsoftVariable) {
			writeQueue = WebLoggerRegistry.get(RemsoftWriteQueue.class);
		} else if (xmodVariable instanceof IsacVariable) {
			writeQueue = WebLoggerRegistry.get(IsacWriteQueue.class);
		} else if (xmodVariable instanceof Irc5Variable) {
			writeQueue = WebLoggerRegistry.get(Irc5WriteQueue.class);
		} else if (xmodVariable instanceof NidaqmxVariable) {
			writeQueue = WebLoggerRegistry.get(NidaqmxWriteQueue.class);
		} else if (xmodVariable instanceof NewdbVariable) {
			writeQueue = WebLoggerRegistry.get(NewDBWriteQueue.class);
		} else if (xmodVariable instanceof IdeconVariable) {
			writeQueue = WebLoggerRegistry.get(IdeconWriteQueue.class);
		} else if (xmodVariable instanceof CigiemmeVariable) {
			writeQueue = WebLoggerRegistry.get(CigiemmeWriteQueue.class);
		} else if (xmodVariable instanceof MeldasVariable) {
			writeQueue = WebLoggerRegistry.get(MeldasWriteQueue.class);
		} else if (xmodVariable instanceof NgcVariable) {
			writeQueue = WebLoggerRegistry.get(NgcWriteQueue.class);
		} else if (xmodVariable instanceof XmodVirtualVariable) {
			// XmodVirtualVariable is the last type tested, so it is only reached when none of the
			// protocol types above matched.
			writeQueue = WebLoggerRegistry.get(VirtualVariableWriteQueue.class);
		} 
		
		return writeQueue;
	}
}
