/*
 * Manages network bridges that forward external TCP and UDP ports to an internal address, by
 * starting one daemon per socket pair of a bridge configuration. Non-template configurations from
 * the Bridges store are kept in an in-memory queue, and running daemons are kept in two maps keyed
 * by the port they occupy. Linking starts the daemons, then marks the bridge active and persists
 * it; unlinking closes the daemons and clears the active flag. As an EventStatus observer, it
 * links the bridge tied to an event when that event turns on and unlinks it when it turns off. A
 * persisted flag blocks all external connections, and the ids it closed are remembered so
 * unblocking can relink them.
 */
package com.dranomex.weblogger.bridge;

import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.SysAlarmsDAO;
import com.dranomex.weblogger.fileconfig.Bridges;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.constants.LicensePropertiesEnum;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SocketPair;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.BindException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BridgeManager implements Observer{
	private static final Logger logger = LoggerFactory.getLogger(BridgeManager.class);
	/**
	 * Running TCP daemons keyed by the port each reports through getOccupiedSocket;
	 * checkPortsAvailable and isBridgeAlreadyLinked look these keys up by a pair's external port.
	 */
	private Map<Integer, TCPBridgeDaemon> boundedTCPBridges;
	private Map<Integer, UDPBridgeDaemon> boundedUDPBridges;
	/**
	 * Cache of every non-template bridge configuration, filled from Bridges.getAll in the
	 * constructor and in refreshBridgesCache; all lookups by id, event or device scan this queue,
	 * not the store.
	 */
	private LinkedBlockingQueue<ABridgeConfiguration> bridgesConfigurations;
	private boolean blockExternalConnections = false;
	/**
	 * Ids of bridges closed by blockAllLinkedBridges, added once per closed daemon, so a bridge
	 * with two socket pairs appears twice; the second linkBridge call then finds it already linked
	 * and does nothing.
	 */
	private List<Long> blockedBridges;
	/**
	 * Bridges are licensed only if the BRIDGES_COUNT feature exists and is above zero; this is
	 * read once per instance, and linkBridge and linkAllEnabledActivatedEthernetBridges do nothing
	 * while it is false.
	 */
	private boolean areBridgesLicensed = LicenseManager.getIntegerLicenseFeature(LicensePropertiesEnum.BRIDGES_COUNT.getLicenseDataPropertyName()) != null && 
											LicenseManager.getIntegerLicenseFeature(LicensePropertiesEnum.BRIDGES_COUNT.getLicenseDataPropertyName()) > 0;
	
	public BridgeManager(){
		boundedTCPBridges = new HashMap<>();
		boundedUDPBridges = new HashMap<>();
		bridgesConfigurations = new LinkedBlockingQueue<>();
		
		for(ABridgeConfiguration config : Bridges.getAll()){
			if(!config.isTemplateBridge())
				bridgesConfigurations.add(config);
		}
		
		//Register the manager as observer of event status
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);		
				
		//Get the properties about the bridges blocked or not
		Boolean blocked = null;
		// Reads the persisted block flag; when the property does not exist yet, the flag stays
		// false and FALSE is written so later starts find it.
		blocked = Properties.exists(Props.BRIDGES_BLOCKED.name())? Properties.getBooleanProperty(Props.BRIDGES_BLOCKED.name()) : null;
		if(blocked != null)
			blockExternalConnections = blocked;
		else{
			try{
				Properties.save(Props.BRIDGES_BLOCKED.name(), Boolean.FALSE);
			}catch(IOException eIO){
				logger.error("Error while blocking bridges");
			}
		}
		
		//Instantiate the list that will hold the bridges blocked (changed to blocked external connections)
		blockedBridges = new ArrayList<>();
		
	}
	
	public boolean hasExternalConnectionsBlocked(){
		return this.blockExternalConnections;
	}
	
	/**
	 * Sets and persists the block flag before closing the daemons, so that any linkBridge call
	 * made afterwards is refused by its flag check.
	 */
	public void blockExternalConnections(){
		blockExternalConnections = true;
		try{
			Properties.save(Props.BRIDGES_BLOCKED.name(), Boolean.TRUE);
		}catch(IOException eIO){
			logger.error("Error while blocking bridges");
		}
		
		//Block all linked bridges
		blockAllLinkedBridges();
	}
	
	/**
	 * Clears and persists the block flag first, because linkBridge refuses to link while the flag
	 * is set.
	 */
	public void unblockExternalConnections(){
		blockExternalConnections = false;
		try{
			Properties.save(Props.BRIDGES_BLOCKED.name(), Boolean.FALSE);
		}catch(IOException eIO){
			logger.error("Error while blocking bridges");
		}
		
		//Link all blocked bridges to sockets
		for(Long id : blockedBridges){
			try{
				// An id whose configuration is gone from the cache makes this throw; the exception
				// is logged and the loop moves on to the next id.
				if(getBridgeById(id).isEventActivated()){ //On change bridges and event driven bridge must be linked only when an event trigger them 
					//One or more events are active, then verify wich one trigger a bridge
					for(Integer eventId : WebLoggerRegistry.get(EventStatus.class).getActiveEvents())
						WebLoggerRegistry.get(BridgeManager.class).update(null, eventId);
				}else
					linkBridge(id);
			}catch(Exception e){
				logger.error(e.getMessage());
			}
		}
		// Emptied after the replay, so a later block starts a fresh list.
		blockedBridges.clear();
	}

	/**
	 * With enabledOnly a new mutable list of enabled bridges is built; otherwise an immutable
	 * snapshot of the whole cache is returned, so callers cannot change the queue through it.
	 */
	public List<ABridgeConfiguration> getAllBridges(boolean enabledOnly){
		if(enabledOnly){
			List<ABridgeConfiguration> enabledOnlyList = new ArrayList<>();
			for(ABridgeConfiguration config : bridgesConfigurations)
				if(config.isEnabled())
					enabledOnlyList.add(config);
			return enabledOnlyList;
		}else
			return ImmutableList.copyOf(this.bridgesConfigurations);
	}
	
	/**
	 * Reads the store rather than the cache, because template bridges are never put in the cache.
	 */
	public List<ABridgeConfiguration> getTemplateBridges(){
		List<ABridgeConfiguration> templateBridges = new ArrayList<>();
		for(ABridgeConfiguration bridge : Bridges.getAll()){
			if(bridge.isTemplateBridge())
				templateBridges.add(bridge);
		}
		return templateBridges;
	}
	
	/**
	 * Returns the first template whose xmod id matches, or null; the null check keeps the unboxing
	 * comparison from throwing on bridges without an xmod id.
	 */
	public ABridgeConfiguration getTemplateBridgeByXmodIdIfExists(long xmodId){
		for(ABridgeConfiguration bridge : Bridges.getAll()){
			if(bridge.isTemplateBridge() && bridge.getXmodId() != null && bridge.getXmodId() == xmodId)
				return bridge;
		}
		return null;
	}
	
	/**
	 * Every template with this UUID triggers a delete by id; a failed delete is only logged.
	 */
	public void deleteTemplateBridge(long id){
		for(ABridgeConfiguration bridge : Bridges.getAll()){
			if(bridge.isTemplateBridge() && bridge.getUUID() == id)
				try {
					Bridges.delete(id);
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
		}
	}
	
	public void deleteTemplateBridgeByXmodId(long xmodId){
		for(ABridgeConfiguration bridge : Bridges.getAll()){
			if(bridge.isTemplateBridge() && bridge.getXmodId() != null && bridge.getXmodId() == xmodId)
				try {
					Bridges.delete(bridge);
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
		}
	}
	
	/**
	 * Matches by object identity, so only the same instance that Bridges.getAll returns is
	 * deleted.
	 */
	public void deleteTemplateBridge(ABridgeConfiguration bridge){
		for(ABridgeConfiguration bridgeConfig : Bridges.getAll()){
			if(bridgeConfig.isTemplateBridge() && bridgeConfig == bridge)
				try {
					Bridges.delete(bridge);
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
		}
	}
	
	/**
	 * Templates are forced inactive and disabled before saving, so they can never pass the enabled
	 * check in linkBridge.
	 */
	public void saveTemplateBridge(ABridgeConfiguration bridge){
		bridge.setTemplateBridge(true);
		bridge.setActive(false);
		bridge.setEnabled(false);
		
		try {
			Bridges.save(bridge);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	/**
	 * Rebuilds the cache from the store; the daemon maps are left untouched, so running bridges
	 * keep their ports.
	 */
	public void refreshBridgesCache(){
		bridgesConfigurations.clear();
		
		for(ABridgeConfiguration bridge : Bridges.getAll())
			if(!bridge.isTemplateBridge())
				bridgesConfigurations.add(bridge);
	}

	/**
	 * Persists first and then replaces the cached entry, moving it to the tail of the queue; a
	 * failed save is only logged and the cache is still updated.
	 */
	public void saveBridge(ABridgeConfiguration bridge){
		logger.info("Saving bridge " + bridge.getDescription());
		try{
			Bridges.save(bridge);
		}catch(IOException e){
			logger.error(e.getMessage());
		}
		
		// contains and remove rely on ABridgeConfiguration equality, so an edited copy replaces
		// the cached one only if it compares equal.
		if(bridgesConfigurations.contains(bridge))
			bridgesConfigurations.remove(bridge);
		bridgesConfigurations.add(bridge);
	}


	/**
	 * Runs only for an enabled, active bridge. Unlinking first frees its ports and clears its
	 * active flag, otherwise checkPortsAvailable would reject its own ports and
	 * isBridgeAlreadyLinked would skip the link.
	 */
	public void relink(long bridgeId){
		if(isBridgeActive(bridgeId)){
			try {
				logger.info("Relinking bridge " + bridgeId);
				logger.info("Relinking bridge " + bridgeId + " - Unlinking...");
				unlinkBridge(bridgeId);
				logger.info("Relinking bridge " + bridgeId + " - Linking...");
				linkBridge(bridgeId);
			} catch (Exception e) {
				logger.error("Error during re-linking of bridge " + bridgeId);
			}
		}
	}
	
	/**
	 * Unlinking must come before the cache removal, because unlinkBridge finds the configuration
	 * through the cache and would close nothing once it is gone.
	 */
	public void removeBridge(ABridgeConfiguration bridge){
		logger.info("Removing bridge " + bridge.getUUID());
		try {
			//Unlink before delete bridge/s
			logger.info("Unlinking before remove bridge " + bridge.getUUID());
			unlinkBridge(bridge.getUUID());
		} catch (IOException | SQLException e1) {
			logger.error("Error during bridge " + bridge.getUUID() + " - "  + bridge.getDescription() + " unlinking");
		}
		
		try{
			Bridges.delete(bridge);
		}catch(IOException e){
			logger.error(e.getMessage());
		}
		logger.info("Bridge " + bridge.getUUID() + " deleted");

		if(bridgesConfigurations.contains(bridge))
			bridgesConfigurations.remove(bridge);					
	}
	
	public void removeBridgeById(long id){
		logger.info("Removing bridge " + id);
		try{
			//Unlink before delete bridge/s
			logger.info("Unlinking before remove bridge " + id);
			unlinkBridge(id);
		}catch(IOException | SQLException e){
			logger.error("Error during bridge " +id + " unlinking");
		}
		
		try{
			Bridges.delete(id);
		}catch(IOException e){
			logger.error(e.getMessage());
		}
		logger.info("Bridge " + id + " deleted");
		
		// The configuration is still found here because only the store entry has been deleted so
		// far.
		ABridgeConfiguration config = getBridgeById(id);
		if(config != null && bridgesConfigurations.contains(config))
			bridgesConfigurations.remove(config);					
	}
	
	/**
	 * Linear scan of the cache returning the first bridge with this UUID, or null.
	 */
	public ABridgeConfiguration getBridgeById(long bridgeId){
		for(ABridgeConfiguration bridgeConfig : bridgesConfigurations)
			if(bridgeConfig.getUUID() == bridgeId)
				return bridgeConfig;
		return null;
	}
	
	/**
	 * Returns only the first bridge bound to the event, so at most one bridge is linked or
	 * unlinked per event.
	 */
	public ABridgeConfiguration getBridgeConfigurationByAssociatedEvent(long eventId){
		for(ABridgeConfiguration bridgeConfig : bridgesConfigurations)
			if(bridgeConfig.getEventId() != null && bridgeConfig.getEventId()==eventId)
				return bridgeConfig;
		return null;
	}
	
	/**
	 * Compares the int value of the stored device id against the given long.
	 */
	public ABridgeConfiguration getBridgeByAssociatedDeviceId(long deviceId){
		for(ABridgeConfiguration bridgeConfig : bridgesConfigurations)
			if(bridgeConfig.getDeviceId() != null && bridgeConfig.getDeviceId().intValue()==deviceId)
				return bridgeConfig;
		return null;
	}
	
	/**
	 * Check all sockets pairs if occupied
	 * @param sockets
	 * @throws BindException
	 */
	private void checkPortsAvailable(List<SocketPair> sockets) throws BindException{
		// Fails on the first pair whose external port is already a key in the map for its
		// protocol; for example, a TCP pair on 502 while boundedTCPBridges holds 502 throws. Only
		// ports held by this manager are checked.
		for(SocketPair sock : sockets)
			if(	sock.getTransportProtocol().compareTo(SocketPair.TransportProtocol.TCP) == 0 && 
					boundedTCPBridges.keySet().contains(sock.getExternalSocket()))
					throw new BindException("Error during check of available ports for bridge linking: TCP port " + sock.getExternalSocket() + " already occupied");
			else if(sock.getTransportProtocol().compareTo(SocketPair.TransportProtocol.UDP) == 0 &&
					boundedUDPBridges.keySet().contains(sock.getExternalSocket()))
				throw new BindException("Error during check of available ports for bridge linking: UPD port " + sock.getExternalSocket() + " already occupied");
	}
	
	/**
	 * Every cached bridge is offered to linkBridge, which itself skips disabled, non-Ethernet or
	 * already linked ones; a failure on one bridge is logged and the loop continues with the next.
	 */
	public void linkAllEnabledActivatedEthernetBridges() throws BindException{
		if(areBridgesLicensed && !blockExternalConnections && bridgesConfigurations != null){
			//Relink all enabled and active bridges
			Iterator<ABridgeConfiguration> it = bridgesConfigurations.iterator();
			while(it.hasNext()){
				ABridgeConfiguration bridge = it.next();
				// Locks on the configuration object, so only one thread links a given
				// configuration at a time through this path.
				synchronized(bridge){
					try{
						linkBridge(bridge.getUUID());
						logger.info("Bridge " + bridge.getDescription() + " with id " + bridge.getUUID() + " is linked");
					}catch(Exception e){
						logger.error("Error during creation of bridge Threads: " + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void linkBridge(long bridgeId) throws Exception{
		if(areBridgesLicensed && !blockExternalConnections){
			ABridgeConfiguration bridge = getBridgeById(bridgeId);
			// Only enabled Ethernet bridges that are not fully linked are handled; anything else
			// returns without error.
			if(bridge != null && bridge.getBridgeType().compareTo(ABridgeConfiguration.BridgeType.ETHERNET) == 0 && bridge.isEnabled() && !isBridgeAlreadyLinked(bridge.getUUID())){
				//In case of error while linking an exception is thrown, so un-bindind the pairs of sockets should be reverted!! 
				try{
					// Without socket pairs or a configured internal address nothing is started and
					// the bridge stays inactive.
					if(bridge.getSocketsPairs() != null && !bridge.getSocketsPairs().isEmpty() && !StringUtils.isEmpty(((EthernetBridgeConfiguration)bridge).getInternalAddress())){
						//Check occupied port before try to link
						this.checkPortsAvailable(bridge.getSocketsPairs());
						for(SocketPair socket : bridge.getSocketsPairs()){
							//If both socket and internal address are available
							//The Bridge is a custom bridge ot has a correspondence in WebLogger devices?
							String internalAddr = bridge.isCustomBridge() || bridge.getDeviceId() == null? ((EthernetBridgeConfiguration)bridge).getInternalAddress() : WebLoggerRegistry.get(XcfgService.class).getDevice(bridge.getDeviceId().intValue()).getConfig().getIpAddress();
							if(!StringUtils.isEmpty(internalAddr) && socket.getTransportProtocol().compareTo(SocketPair.TransportProtocol.TCP) == 0){
								TCPBridgeDaemon bridgeThread = new TCPBridgeDaemon(bridge.getUUID(), socket.getInternalSocket(), socket.getExternalSocket(), internalAddr);
								// Each daemon is started before it is put in the map, so if start
								// throws, that daemon is not recorded and the unlink in the catch
								// does not close it.
								bridgeThread.start();
								boundedTCPBridges.put(bridgeThread.getOccupiedSocket(), bridgeThread);
								logger.info("Bridge " + bridge.getDescription() + " with id " + bridge.getUUID() + " is linked to TCP port " + bridgeThread.getOccupiedSocket());
							} else if(!StringUtils.isEmpty(internalAddr) && socket.getTransportProtocol().compareTo(SocketPair.TransportProtocol.UDP) == 0){
								UDPBridgeDaemon bridgeThread = new UDPBridgeDaemon(bridge.getUUID(), socket.getInternalSocket(), socket.getExternalSocket(), internalAddr);
								bridgeThread.start();	
								boundedUDPBridges.put(bridgeThread.getOccupiedSocket(), bridgeThread);
								logger.info("Bridge " + bridge.getDescription() + " with id " + bridge.getUUID() + " is linked to UDP port " + bridgeThread.getOccupiedSocket());
							}
						}						

						//Changing bridge status
						bridge.setActive(true);
						saveBridge(bridge);

						logger.info("Bridge " + bridge.getDescription() + " with id " + bridge.getUUID() + " is linked");
					}
				}catch(Exception e){
					//Some internal socket can be linked, then un-bind it!
					logger.error("Error during creation of bridge Threads: " + e.getMessage() + ". Revert unlinking sockets already linked...");
					// Closes the daemons of this bridge that were already recorded, then rethrows
					// so callers such as update can raise an alarm.
					this.unlinkBridge(bridgeId);
					throw e;
				}
			}
		}		
	}
	
	/**
	 * Closes every daemon in both maps whose bridge id matches, removing it through the iterator
	 * to avoid ConcurrentModificationException. The configuration is saved once per closed daemon;
	 * if no daemon matches, its active flag is left as it was.
	 */
	public void unlinkBridge(long bridgeId) throws IOException, SQLException{
		ABridgeConfiguration bridgeConfig = getBridgeById(bridgeId);
		if(bridgeConfig != null){
			Iterator<TCPBridgeDaemon> it = boundedTCPBridges.values().iterator();
			while(it.hasNext()){
				TCPBridgeDaemon linked = it.next();
				if(linked.getBridgeId() == bridgeId){
					linked.closeSocket();
					bridgeConfig.setActive(false);
					it.remove();
					try{
						Bridges.save(bridgeConfig);
					}catch(IOException e){
						logger.error(e.getMessage());
					}
					
					logger.info("Bridge " + bridgeConfig.getDescription() + " with id " + bridgeConfig.getUUID() + " is unlinked from port " + linked.getOccupiedSocket());
				}
			}		
			Iterator<UDPBridgeDaemon> it2 = boundedUDPBridges.values().iterator();
			while(it2.hasNext()){
				UDPBridgeDaemon linked = it2.next();
				if(linked.getBridgeId() == bridgeId){
					linked.closeSocket();
					bridgeConfig.setActive(false);
					it2.remove();
					try{
						Bridges.save(bridgeConfig);
					}catch(IOException e){
						logger.error(e.getMessage());
					}
					logger.info("Bridge " + bridgeConfig.getDescription() + " with id " + bridgeConfig.getUUID() + " is unlinked from port " + linked.getOccupiedSocket());
				}
			}	
		}

	}
	
	/**
	 * Same as unlinkBridge, but the configuration is found through its associated device id.
	 */
	public void unlinkBridgeByDeviceId(long deviceId) throws IOException, SQLException{
		ABridgeConfiguration bridgeConfig = getBridgeByAssociatedDeviceId(deviceId);
		if(bridgeConfig != null){
			Iterator<TCPBridgeDaemon> it = boundedTCPBridges.values().iterator();
			while(it.hasNext()){
				TCPBridgeDaemon linked = it.next();
				if(bridgeConfig.getUUID().longValue() == linked.getBridgeId()){
					linked.closeSocket();
					bridgeConfig.setActive(false);
					it.remove();
					try{
						Bridges.save(bridgeConfig);
					}catch(IOException e){
						logger.error(e.getMessage());
					}
					
					logger.info("Bridge " + bridgeConfig.getDescription() + " with id " + bridgeConfig.getUUID() + " is unlinked from port " + linked.getOccupiedSocket());
				}
			}		
			Iterator<UDPBridgeDaemon> it2 = boundedUDPBridges.values().iterator();
			while(it2.hasNext()){
				UDPBridgeDaemon linked = it2.next();
				if(bridgeConfig.getUUID().longValue() == linked.getBridgeId()){
					linked.closeSocket();
					bridgeConfig.setActive(false);
					it2.remove();
					try{
						Bridges.save(bridgeConfig);
					}catch(IOException e){
						logger.error(e.getMessage());
					}
					logger.info("Bridge " + bridgeConfig.getDescription() + " with id " + bridgeConfig.getUUID() + " is unlinked from port " + linked.getOccupiedSocket());
				}
			}	
		}

	}
	

	/**
	 * Closes every daemon of both protocols, marks its bridge inactive and saves it; the maps are
	 * cleared only at the end, so if any step throws, the rest is skipped, including the clearing,
	 * and the error is logged.
	 */
	public void unlinkAllLinkedBridges(){
		try{
			Iterator<TCPBridgeDaemon> it = boundedTCPBridges.values().iterator();
			while(it.hasNext()){
				TCPBridgeDaemon linked = it.next();
				ABridgeConfiguration bridgeConfig = getBridgeById(linked.getBridgeId());
				linked.closeSocket();
				bridgeConfig.setActive(false);
				
				//Before remove the thread, be sure remove also the reference in the bridges configurations on file
				try{
					Bridges.save(bridgeConfig);
				}catch(IOException e){
					logger.error(e.getMessage());
				}
				logger.info("Bridge " + bridgeConfig.getDescription() + " with id " + bridgeConfig.getUUID() + " is unlinked from port " + linked.getOccupiedSocket());
			}		
			Iterator<UDPBridgeDaemon> it2 = boundedUDPBridges.values().iterator();
			while(it2.hasNext()){
				UDPBridgeDaemon linked = it2.next();
				ABridgeConfiguration bridgeConfig = getBridgeById(linked.getBridgeId());
				linked.closeSocket();
				bridgeConfig.setActive(false);
				//Before remove the thread, be sure remove also the reference in the bridges configurations on file
				try{
					Bridges.save(bridgeConfig);
				}catch(IOException e){
					logger.error(e.getMessage());
				}
				logger.info("Bridge " + bridgeConfig.getDescription() + " with id " + bridgeConfig.getUUID() + " is unlinked from port " + linked.getOccupiedSocket());
			}	
			
			this.boundedTCPBridges.clear();
			this.boundedUDPBridges.clear();
		}catch(Exception e){
			logger.error(e.getMessage());
		}
	}

	/**
	 * Does the same as unlinkAllLinkedBridges but also records each bridge id in blockedBridges so
	 * unblockExternalConnections can restore them.
	 */
	public void blockAllLinkedBridges(){
		try{
			Iterator<TCPBridgeDaemon> it = boundedTCPBridges.values().iterator();
			while(it.hasNext()){
				TCPBridgeDaemon linked = it.next();
				ABridgeConfiguration bridgeConfig = getBridgeById(linked.getBridgeId());
				linked.closeSocket();
				bridgeConfig.setActive(false);
				
				//Before remove the thread, be sure remove also the reference in the bridges configurations on file
				try{
					Bridges.save(bridgeConfig);
				}catch(IOException e){
					logger.error(e.getMessage());
				}
				this.blockedBridges.add(bridgeConfig.getUUID());
				logger.info("Bridge " + bridgeConfig.getDescription() + " with id " + bridgeConfig.getUUID() + " is unlinked from port " + linked.getOccupiedSocket());
			}		
			Iterator<UDPBridgeDaemon> it2 = boundedUDPBridges.values().iterator();
			while(it2.hasNext()){
				UDPBridgeDaemon linked = it2.next();
				ABridgeConfiguration bridgeConfig = getBridgeById(linked.getBridgeId());
				linked.closeSocket();
				bridgeConfig.setActive(false);
				//Before remove the thread, be sure remove also the reference in the bridges configurations on file
				try{
					Bridges.save(bridgeConfig);
				}catch(IOException e){
					logger.error(e.getMessage());
				}
				this.blockedBridges.add(bridgeConfig.getUUID());
				logger.info("Bridge " + bridgeConfig.getDescription() + " with id " + bridgeConfig.getUUID() + " is unlinked from port " + linked.getOccupiedSocket());
			}	
			
			this.boundedTCPBridges.clear();
			this.boundedUDPBridges.clear();
		}catch(Exception e){
			logger.error(e.getMessage());
		}
	}

	/**
	 * True when a cached bridge is tied to this device, whether or not it is enabled.
	 */
	public boolean hasBridge(int deviceId){
		ABridgeConfiguration config = getBridgeByAssociatedDeviceId(deviceId);
		
		if(config != null && config.getDeviceId() != null && config.getDeviceId().intValue()==deviceId){
			return true;
		}else
			return false;
	}
	
	public boolean hasBridgeEnabled(int deviceId){
		ABridgeConfiguration config = getBridgeByAssociatedDeviceId(deviceId);
		if(config != null && config.getDeviceId() != null && config.getDeviceId().intValue()==deviceId && config.isEnabled())
			return true;
		else
			return false;
	}
	
	/**
	 * Reads the cached flags only; it does not check whether any daemon is running.
	 */
	public boolean isBridgeActive(long bridgeId){
		ABridgeConfiguration config = getBridgeById(bridgeId);
		if(config != null && config.isEnabled() && config.isActive())
			return true;
		else
			return false;
	}
	
	/**
	 * True only for an enabled, active bridge whose every pair has its external port held in the
	 * map for its protocol; with TCP 502 and UDP 161, a missing 161 gives false. An empty pair
	 * list gives true.
	 */
	public boolean isBridgeAlreadyLinked(long bridgeId){
		ABridgeConfiguration config = getBridgeById(bridgeId);
		if(config != null && config.isEnabled() && config.isActive() && config.getSocketsPairs() != null){
			for(SocketPair pair : config.getSocketsPairs()){
				if(pair.getTransportProtocol().compareTo(SocketPair.TransportProtocol.TCP) == 0 && 
						!boundedTCPBridges.containsKey(pair.getExternalSocket()))
					return false;
				else if(pair.getTransportProtocol().compareTo(SocketPair.TransportProtocol.UDP) == 0 && 
						!boundedUDPBridges.containsKey(pair.getExternalSocket()))
					return false;
			}
		}else
			return false;
		
		return true;
	}

	@Override
	public void update(Observable o, Object arg) {
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		// The argument must be an Integer event id; EventStatus notifications and the replay in
		// unblockExternalConnections both pass one.
		int eventId = (Integer) arg;
		//Verifying if an event is triggering or finish to associated bridges!
		if(!xvarService.isOnChangeEvent(eventId) && eventStatus.isEventOn(eventId)){ 
			//An event is triggered, verifying associated bridges made by WebLogger 
			ABridgeConfiguration bridge = getBridgeConfigurationByAssociatedEvent(eventId);
			if(bridge != null && bridge.isEnabled()){
				try{
					logger.info("Event associated to bridge " + bridge.getUUID() + " is fired. Linking bridge...");
					//Bridges associated with event are only from type Ethernet
					this.linkBridge(bridge.getUUID());
					logger.info("Event activated bridge " + bridge.getUUID() + " is linked");
				}catch(Exception e){
					//Some internal socket can be linked, then un-bind it!
					logger.error("Error during creation of bridge Threads: " + e.getMessage() + ". Revert unlinking sockets already linked...");
					try{
						this.unlinkBridge(bridge.getUUID());
					}catch(Exception e1){
						logger.error(e1.getMessage());
					}
					
					//Generate a system alarm, a bridge cannot be enabled
					try{
						// Records a system alarm so the failed activation is visible beyond the
						// log.
						SysAlarmsDAO.insertAlarm(SysAlarmCodes.CANNOT_ACTIVATE_BRIDGE, new Date(), 
								SysAlarmCodes.getDescMessage(SysAlarmCodes.CANNOT_ACTIVATE_BRIDGE, bridge.getDescription()));
					}catch(SQLException e1){
						logger.error(e.getMessage());
					}
				}
			}
		}else if(!xvarService.isOnChangeEvent(eventId) && !eventStatus.isEventOn(eventId)){
			// The event has ended, so the enabled bridge tied to it is unlinked and its ports are
			// released.
			ABridgeConfiguration bridge = getBridgeConfigurationByAssociatedEvent(eventId);
			if(bridge != null && bridge.isEnabled()){
				try{
					logger.info("Event associated to bridge " + bridge.getUUID() + " is reentered. Unlinking bridge...");
					this.unlinkBridge(bridge.getUUID());
					logger.info("Event activated bridge " + bridge.getUUID() + " is unlinked");
				}catch(Exception e){
					logger.error(e.getMessage());
				}
			}
		}
	}
}
