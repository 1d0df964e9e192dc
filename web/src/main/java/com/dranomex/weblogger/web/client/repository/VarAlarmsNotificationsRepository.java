/*
 * Stores VarAlarmsNotifications by Long id and lists those tied to one alarm.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.VarAlarmsNotifications;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface VarAlarmsNotificationsRepository extends CrudRepository<VarAlarmsNotifications, Long> {

	/**
	 * Spring Data derives the query from the method name; no match gives an empty list.
	 */
	List<VarAlarmsNotifications> findByAlarmsAlarmPk(Long id);

}
