/*
 * A background thread polls a remote credential server every five minutes, as long as the stored
 * active flag is true and a host, port and stored credential with username and password are all
 * configured. Each poll records whether the server is reachable. When it is, the poll rebuilds a
 * map from each offered credential bean to whether a password could be fetched for its target. It
 * then publishes that map in one assignment to a static field, which the static getters read from
 * any thread. After more than 24 hours of unbroken unreachability the published map is emptied.
 */
package com.dranomex.weblogger.wall4iot;

import com.dranomex.weblogger.dao.CredentialsDAO;
import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.dao.bean.Credential;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.wall4iot.beans.CredentialResponseBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Wall4IoTReachabilityMonitorTask extends Thread implements Runnable
{
	/**
	 * 5 × 60 × 1000 = 300,000 ms between polls.
	 */
	private int CHECK_INTERVAL_MILLIS = 5 * 60 * 1000; /* Wait 5 minutes */
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, which still fits in an int.
	 */
	private int MAX_OFFLINE_TIME_MILLIS = 24 * 60 * 60 * 1000; /* 24 hours */

	/* LOOP CONTROL FIELDS */
	private boolean stopped = false;
	/**
	 * Time of the first failed poll in the current outage; null while the link is up.
	 */
	private Date downLinkTimestamp = null;

	/* LIST U/P RELATED TARGETS, FOR INFO */
	private static volatile Map<CredentialResponseBean, Boolean> accountsMap = null;
	private static boolean linkStatus = false;
	
	public Wall4IoTReachabilityMonitorTask() 
	{
		// The map is static, so constructing any instance resets it to empty for every caller.
		accountsMap = new HashMap<CredentialResponseBean, Boolean>();
	}
	
	public void run()
	{
		Map<String, String> wallixProps = PropertiesDAO.retrieveProperties(
				Props.WALLIX_ACTIVE.name(),
				Props.WALLIX_HOSTNAME.name(),
				Props.WALLIX_PORT.name(),
				Props.WALLIX_CREDENTIAL_ID.name());
		
		Boolean serviceActive = wallixProps.containsKey(Props.WALLIX_ACTIVE.name()) ? Boolean.parseBoolean(wallixProps.get(Props.WALLIX_ACTIVE.name())) : false;
		String hostname = wallixProps.containsKey(Props.WALLIX_HOSTNAME.name()) ? wallixProps.get(Props.WALLIX_HOSTNAME.name()) : null;
		// A non-numeric stored port or credential id makes parseInt throw, which ends run before
		// polling.
		Integer port = wallixProps.containsKey(Props.WALLIX_PORT.name()) ? Integer.parseInt(wallixProps.get(Props.WALLIX_PORT.name())) : null;
		Integer credentialId = wallixProps.containsKey(Props.WALLIX_CREDENTIAL_ID.name()) ? Integer.parseInt(wallixProps.get(Props.WALLIX_CREDENTIAL_ID.name())) : null;
		
		String username = null;
		String password = null;
		
		if(credentialId != null)
		{
			Credential cred = CredentialsDAO.retrieveCredentialById(credentialId);
			if(cred != null)
			{
				username = cred.getUsername();
				password = cred.getPassword();
			}		
		}
		
		// If any setting is missing, the thread ends at once and the published map stays as the
		// constructor left it.
		if(serviceActive == null || StringUtils.isEmpty(hostname) || port == null || 
				StringUtils.isEmpty(username) || StringUtils.isEmpty(password))
			return;
		
		while(serviceActive && !stopped)
		{
			/* Refresh Wallix server availability and account list */
			linkStatus = Wall4iotRequests.wall4iotServerAvailable();
			if(linkStatus)
			{
				// A new map is filled target by target, then replaces the published one, so getters
				// never see a partial list.
				Map<CredentialResponseBean, Boolean> refreshedMap = new HashMap<CredentialResponseBean, Boolean>();
				downLinkTimestamp = null;
				
				List<CredentialResponseBean> wallixCredentialList = Wall4iotRequests.getAvailableWallixCredentials();	
				if(wallixCredentialList != null)
				{
					for(CredentialResponseBean wallixCred : wallixCredentialList)
					{
						String pwd = Wall4iotRequests.retrievePasswordFromWallixServer(wallixCred.getTarget());
						// A target counts as available only when the fetched password is
						// non-empty.
						refreshedMap.put(wallixCred, !StringUtils.isEmpty(pwd));
					}	
				}				
				accountsMap = refreshedMap;
			}
			else
			{
				/* Set timer for account cleanup, if not set yet */
				downLinkTimestamp = downLinkTimestamp != null ? downLinkTimestamp : new Date();
				
				// Example: with the first failure at 10:00 of one day, the map is cleared on the
				// first failed poll after 10:00 of the next day. The timer then restarts on the
				// next failure.
				if(Calendar.getInstance().getTimeInMillis() - downLinkTimestamp.getTime() > MAX_OFFLINE_TIME_MILLIS)
				{
					accountsMap = new HashMap<CredentialResponseBean, Boolean>();
					downLinkTimestamp = null;
				}
			}
			
			try
			{
				Thread.sleep(CHECK_INTERVAL_MILLIS);
			}
			catch(InterruptedException e)
			{
				// An interrupt sets the stop flag, so the loop condition fails and run returns.
				stopService();
			}
		}	
	}
	
	public static List<String> getAvailableTargets()
	{
		if(accountsMap != null)
		{
			List<String> toReturn = new ArrayList<String>();
			for(CredentialResponseBean bean : accountsMap.keySet())
			{
				toReturn.add(bean.getTarget());
			}
		
			return toReturn;
		}
		else
		{
			return null;
		}
	}
	
	public static List<CredentialResponseBean> getAvailableCredentials()
	{
		if(accountsMap != null)
		{
			return new ArrayList<CredentialResponseBean>(accountsMap.keySet());
		}
		else
		{
			return null;
		}
	}
	
	public static boolean checkAccountPasswordAvailability(String targetAccount)
	{
		if(accountsMap != null)
		{
			/* Accounts are keyed by credential bean: match on its target */
			for(Map.Entry<CredentialResponseBean, Boolean> entry : accountsMap.entrySet())
			{
				String target = entry.getKey().getTarget();
				if(target != null && target.equals(targetAccount))
				{
					// Returns the flag of the first entry whose target matches; an unknown target
					// gives false.
					return entry.getValue();
				}
			}
		}
		
		return false;
	}
	
	public void stopService()
	{
		stopped = true;
	}
	
	public static boolean isWallixServerReachable()
	{
		return linkStatus;
	}
}
