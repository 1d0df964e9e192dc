/*
 * Stores SysAlarmsNotifications by Long id and lists those tied to one system alarm.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.SysAlarmsNotifications;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface SysAlarmsNotificationsRepository extends CrudRepository<SysAlarmsNotifications, Long> {

	/**
	 * Spring Data derives the query from the method name; no match gives an empty list.
	 */
	List<SysAlarmsNotifications> findBySysAlarmsSysAlarmPk(Long id);

}
