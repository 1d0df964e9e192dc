/*
 * Counts exchanged messages per service type and service id against a subscription license's
 * message threshold, within a 30-day billing window. The constructor restores the window start and
 * the counters from stored properties, or creates and stores fresh ones, then derives the window
 * end and the threshold flag. Callers feed counts through add, which can start a restart hook once
 * the threshold is met. A single-thread scheduler saves the counters every five minutes and, once
 * the window has passed, clears them and opens a new window.
 */
package com.dranomex.weblogger.lv;

import com.dranomex.weblogger.WebLoggerRestartHook;
import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.dao.services.PropertiesService;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangedDataCounter {
	private static final Logger logger = LoggerFactory.getLogger(ExchangedDataCounter.class);
	
	/**
	 * Outer key is the service type and inner key is the service id, so the same id can be counted
	 * under several types.
	 */
	public Map<ServiceType, Map<String, Long>> totalCounters; 
	
	private Date initialBillingPeriod;
	private Date finalBillingPeriod;
	private long maxMessagesThreshold;
	
	private long totalCounter = 0;
	private boolean thresholdReached = false;
	
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	/**
	 * Any exception, including the license checks failing, is only logged, so later fields keep
	 * their defaults and no save task is scheduled.
	 */
	public ExchangedDataCounter() {
		try {
			//Checks that the license provides a messages threshold and an expiration date.
			checkLicenseValidAndData();
			//If exists, we populate initialBillingPeriod variable, or get it from database.
			Long millis = PropertiesService.getLongProperty(PropertiesDAO.DaoProps.SUBSCRIPTION_LICENSE_INITIAL_COUNTING_DATE.name());
			// A missing stored date means counting starts now, and that start is stored so
			// restarts keep the same window.
			if(millis == null) {
				initialBillingPeriod = new Date();
				PropertiesService.saveProperty(PropertiesDAO.DaoProps.SUBSCRIPTION_LICENSE_INITIAL_COUNTING_DATE.name(), initialBillingPeriod.getTime());
			} else
				initialBillingPeriod = new Date(millis);
			
			//Since we are the first, we must check if there are already counted datas (ie restart occurrence). Otherwise set the HashMap to 0.
			String jsonCounters = PropertiesService.getStringProperty(PropertiesDAO.DaoProps.SUBSCRIPTION_LICENSE_CURRENT_COUNTED_DATAS.name());
			// A null string means nothing was stored yet, and an empty map is stored at once so
			// the property exists from then on.
			if(jsonCounters == null) {
				totalCounters = new HashMap<ServiceType, Map<String, Long>>();
				totalCounter = 0;
				PropertiesService.saveProperty(PropertiesDAO.DaoProps.SUBSCRIPTION_LICENSE_CURRENT_COUNTED_DATAS.name(), this.serialize(totalCounters));
			} else {
				totalCounters = this.deserialize(jsonCounters);
				totalCounter = countAll();
			}
			
			//Add to the initialBillingPeriod a month (30 days)
			finalBillingPeriod = new Date(initialBillingPeriod.getTime() + 2592000000L);
			
			//We get the maximum message data
			maxMessagesThreshold = LicenseManager.getMaxMessagesThresholdForSubscriptionLicense().intValue();
			
			// Restored counts can already meet the threshold, for example 1200 stored against a
			// threshold of 1000.
			thresholdReached = totalCounter >= maxMessagesThreshold;
			
			// The task receives the same map instance as totalCounters, so it sees every later add
			// and every in-place reset.
			scheduler.scheduleWithFixedDelay(new DataCounterSaverAndResetter(totalCounters), 5, 5, TimeUnit.MINUTES);
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	public String serialize(Map<ServiceType, Map<String, Long>> toSerialize) {
		return new Gson().toJson(toSerialize);
	}
	
	/**
	 * The TypeToken carries the generic key and value types that Gson cannot recover from the raw
	 * Map class.
	 */
	public Map<ServiceType, Map<String, Long>> deserialize(String json) {
		Gson gson = new Gson();
		TypeToken<Map<ServiceType, Map<String, Long>>> typeToken = new TypeToken<Map<ServiceType, Map<String, Long>>>(){};
		Map<ServiceType, Map<String, Long>> deserializedData = gson.fromJson(json, typeToken.getType());
		return deserializedData;
	}
	
	/**
	 * Null inner maps are skipped, and the per-id Long values are summed into an int.
	 */
	public int countAll() {
		int counter = 0;
		for(ServiceType type : totalCounters.keySet()) {
			Map<String, Long> singleTypedServiceCounters = totalCounters.get(type);
			if(singleTypedServiceCounters != null) {
				for(Long c : singleTypedServiceCounters.values())
					counter += c;
			}
		}
		return counter;
	}
	
	/**
	 * Clears in place rather than assigning a new map, because the scheduled task keeps its own
	 * reference to this map.
	 */
	public void resetCounters() {
		for(ServiceType type : totalCounters.keySet()) {
			totalCounters.get(type).clear();
		}
		totalCounters.clear();
		totalCounter = 0;
		PropertiesService.saveProperty(PropertiesDAO.DaoProps.SUBSCRIPTION_LICENSE_CURRENT_COUNTED_DATAS.name(), this.serialize(totalCounters));
	}
	
	/**
	 * 2592000000 ms is 30 × 86,400,000 ms, one day each.
	 */
	public void resetDates() {
		initialBillingPeriod = new Date();
		PropertiesService.saveProperty(PropertiesDAO.DaoProps.SUBSCRIPTION_LICENSE_INITIAL_COUNTING_DATE.name(), initialBillingPeriod.getTime());
		finalBillingPeriod = new Date(initialBillingPeriod.getTime() + 2592000000L);
	}
	
	/**
	 * New type and id keys start at the given amount, and existing ids are increased, for example
	 * 40 plus 5 gives 45.
	 */
	public void add(ServiceType type, String serviceId, long amount) {
		if(!totalCounters.containsKey(type))
			totalCounters.put(type, new HashMap<String, Long>());
		if(!totalCounters.get(type).containsKey(serviceId))
			totalCounters.get(type).put(serviceId, amount);
		else {
			long alreadyPresent = totalCounters.get(type).get(serviceId);
			totalCounters.get(type).put(serviceId, alreadyPresent + amount);
		}
		totalCounter += amount;
		thresholdReached = totalCounter >= maxMessagesThreshold;
		
		// The flag stays true after the threshold is met, so every later add saves the counters
		// and starts the hook again.
		if(thresholdReached) {
			PropertiesService.saveProperty(PropertiesDAO.DaoProps.SUBSCRIPTION_LICENSE_CURRENT_COUNTED_DATAS.name(), this.serialize(totalCounters));
			WebLoggerRestartHook restartHook = new WebLoggerRestartHook();
			restartHook.start();
		}
	}
	
	public boolean isThresholdReached() {
		return thresholdReached;
	}
	
	/**
	 * Runs before the threshold is read, so the intValue call in the constructor never sees null.
	 */
	public void checkLicenseValidAndData() throws Exception {
		if(LicenseManager.getMaxMessagesThresholdForSubscriptionLicense() == null)
			throw new Exception("This subscription license doesn't provide a maximum messages threshold");
		if(LicenseManager.getLicenseExpirationDate() == null)
			throw new Exception("This subscription license doesn't provide an expiration date");
	}
	
	public int countByServiceType(ServiceType type) {
		int counter = 0;
		Map<String, Long> singleTypedServiceCounters = totalCounters.get(type);
		if(singleTypedServiceCounters != null) {
			for(Long c : singleTypedServiceCounters.values())
				counter += c;
		}
		return counter;
	}
	
	/**
	 * Returns the first match found across the service types, or 0 when the id is absent.
	 */
	public long countByServiceId(String serviceId) {
		long counter = 0;
		for(ServiceType type : totalCounters.keySet()){
			Map<String, Long> singleTypedServiceCounters = totalCounters.get(type);
			if(singleTypedServiceCounters != null) {
				for(String service : singleTypedServiceCounters.keySet()) {
					if(service.equals(serviceId))
						return singleTypedServiceCounters.get(service);
				}
			}
		}
		return counter;
	}
	
	private class DataCounterSaverAndResetter implements Runnable {
		private Map<ServiceType, Map<String, Long>> counters;

		public DataCounterSaverAndResetter(Map<ServiceType, Map<String, Long>> counters) {
			this.counters = counters;
		}

		@Override
		public void run() {
			try {
				// Once the window has passed, the counters are cleared before the dates move, and
				// the save below then stores the empty map.
				if(new Date().after(finalBillingPeriod)) {
					resetCounters();
					resetDates();
				}
				PropertiesService.saveProperty(PropertiesDAO.DaoProps.SUBSCRIPTION_LICENSE_CURRENT_COUNTED_DATAS.name(), serialize(counters));
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}

	public Date getFinalBillingPeriod() {
		return finalBillingPeriod;
	}
	
	public long getMaxMessagesThreshold() {
		return maxMessagesThreshold;
	}
}
