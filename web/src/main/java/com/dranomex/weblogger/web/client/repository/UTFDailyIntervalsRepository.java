/*
 * Finds UtfDailyIntervals rows for an interval name whose daysMask includes a given day bit, with
 * or without a year filter.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.UtfDailyIntervals;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface UTFDailyIntervalsRepository extends CrudRepository<UtfDailyIntervals, Long>{

	/**
	 * bitand(daysMask, mask) = mask keeps rows that have every bit of mask set; e.g. daysMask 6
	 * and mask 2 give 2, a match, while mask 1 gives 0. FUNCTION passes bitand to the database
	 * unchanged.
	 */
	@Query("select u from UtfDailyIntervals u where FUNCTION('bitand', u.daysMask, :mask) = :mask and u.year = :year and u.intervalName = :fascia")
	List<UtfDailyIntervals> findByDaysMaskAndYearAndIntervalName(
			@Param("mask") int dayMask, @Param("year") String year, @Param("fascia") String utfIntervalName);
	
	/**
	 * Same bit test as above, ignoring the year.
	 */
	@Query("select u from UtfDailyIntervals u where FUNCTION('bitand', u.daysMask, :mask) = :mask and u.intervalName = :fascia")
	List<UtfDailyIntervals> findByDaysMaskAndIntervalName(
			@Param("mask") int dayMask, @Param("fascia") String utfIntervalName);
}
