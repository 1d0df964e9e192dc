package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;

import java.util.List;

/**
 * Contiene la configurazione specifica per un servizio di tipo OPCUA.
 *
 */
public class OpcuaServiceConfiguration extends ServiceConfiguration {

	/**
	 * 4840 survives only with the two-argument constructor. The full constructor overwrites it,
	 * even with null.
	 */
	private Integer portId = new Integer(4840);
	/**
	 * Unlike AdvancedServiceConfiguration, samplingNumber starts at 0 here, and timerUpdate also
	 * starts at 0.
	 */
	private int samplingNumber;
	private int timerUpdate;
	private String publicIPAddress;
	private boolean Authentication;

	/**
	 * Crea un OpcuaServiceConfiguration con i valori di default.
	 * @param serviceId id del servizio
	 * @param serviceType tipo del servizio
	 */
	public OpcuaServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);

	}

	/**
	 * Crea il OpcuaServiceConfiguration con i valori specificati.
	 * @param serviceId id del servizio
	 * @param serviceType tipo del servizio
	 * @param portId porta di connessione (default 4840)
	 * @param Authentication se autenticata o no
	 *
	 */
	public OpcuaServiceConfiguration(int serviceId, ServiceType serviceType, Integer portId, boolean Authentication ) {
		super(serviceId, serviceType);

		this.portId = portId;
		this.Authentication = Authentication;
	}

	public String getPublicIpAddress() {
		return publicIPAddress;
	}

	public void setPublicIpAddress(String publicIpAddress) {
		this.publicIPAddress = publicIpAddress;
	}
	public Integer getPort() {
		return portId;
	}

	public void setPort(Integer portId) {
		this.portId = portId;
	}

	public void setAuthentication(boolean Authentication) {
		this.Authentication = Authentication;
	}

	public boolean getAuthentication() {
		return this.Authentication;
	}

	public int getTimerUpdate() {
		return timerUpdate;
	}

	public void setTimerUpdate(int timerUpdate) {
		this.timerUpdate = timerUpdate;
	}

	public int getSamplingNumber() {
		return samplingNumber;
	}

	public void setSamplingNumber(int samplingNumber) {
		this.samplingNumber = samplingNumber;
	}
	/**
	 * This int overload is boxed into the same portId field used by setPort(Integer).
	 */
	public void setPort(int port) {
		this.portId = port;
	}

	/**
	 * The authorization set must be set first, or this throws NullPointerException. It returns
	 * true when all five custom-study lists are null, or all five are non-null and empty. A mix of
	 * null and empty lists returns false.
	 */
	public boolean isEmpty() {

		AuthorizationSet authorizationSet = super.getAuthorizationSet();
		if(authorizationSet.getCustomStudiesActualValueEnabledList()==null
				&& authorizationSet.getCustomStudiesAverageValueEnabledList()==null
				&& authorizationSet.getCustomStudiesMaxValueEnabledList()==null
				&& authorizationSet.getCustomStudiesMinValueEnabledList()==null
				&& authorizationSet.getCustomStudiesStdDevValueEnabledList()==null)
			return true;
		else if(ListIsEmpty(authorizationSet.getCustomStudiesActualValueEnabledList())
				&& ListIsEmpty(authorizationSet.getCustomStudiesAverageValueEnabledList())
				&& ListIsEmpty(authorizationSet.getCustomStudiesMaxValueEnabledList())
				&& ListIsEmpty(authorizationSet.getCustomStudiesMinValueEnabledList())
				&& ListIsEmpty(authorizationSet.getCustomStudiesStdDevValueEnabledList()))
			return true;
		else
			return false;
	}

	/**
	 * Returns false for null, so this is not a null-or-empty test.
	 */
	public boolean ListIsEmpty(List<String> list) {
		if(list != null && list.size() ==0)
			return true;
		else
			return false;
	}

}
