/*
 * CRUD access to EnergyReadings, whose identifier is a String rather than a number.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.EnergyReadings;

import org.springframework.data.repository.CrudRepository;

public interface EnergyReadingsRepository extends CrudRepository<EnergyReadings, String> {

}
