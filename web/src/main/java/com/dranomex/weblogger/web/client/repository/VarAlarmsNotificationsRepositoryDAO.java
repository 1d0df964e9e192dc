/*
 * Spring service that holds the injected VarAlarmsNotificationsRepository and hands it out through
 * a getter.
 */
package com.dranomex.weblogger.web.client.repository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VarAlarmsNotificationsRepositoryDAO {

	@Autowired
	private VarAlarmsNotificationsRepository notificationsRepository;

	/**
	 * Returns the injected field itself.
	 */
	public VarAlarmsNotificationsRepository getNotificationsRepository() {
		return notificationsRepository;
	}


}
