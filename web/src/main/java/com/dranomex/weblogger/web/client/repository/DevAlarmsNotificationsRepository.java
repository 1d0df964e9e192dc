/*
 * Stores DevAlarmsNotifications by Long id and lists those tied to one device alarm.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.DevAlarmsNotifications;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface DevAlarmsNotificationsRepository extends CrudRepository<DevAlarmsNotifications, Long> {

	/**
	 * Spring Data derives the query from the method name; no match gives an empty list.
	 */
	List<DevAlarmsNotifications> findByDeviceAlarmsAlarmPk(Long id);

}
