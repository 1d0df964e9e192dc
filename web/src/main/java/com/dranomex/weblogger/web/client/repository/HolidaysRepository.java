/*
 * CRUD access to Holidays by Long id, with a query for entries on one date.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.Holidays;

import java.util.Date;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface HolidaysRepository extends CrudRepository<Holidays, Long> {

	List<Date> findByHolidayDate(Date date);

}
