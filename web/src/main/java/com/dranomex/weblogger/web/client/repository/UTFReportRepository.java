/*
 * Queries UtfReport rows by globalId: by exact report date, highest record id, and count within a
 * date range.
 */
package com.dranomex.weblogger.web.client.repository;

import com.dranomex.weblogger.model.entity.UtfReport;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface UTFReportRepository extends CrudRepository<UtfReport, Long> {

	List<UtfReport> findByGlobalIdAndReportDate(String globalId, Date date);

	/**
	 * max over no rows is null, so an unknown globalId returns null.
	 */
	@Query("select max(u.utfRecordId) from UtfReport u where u.globalId = ?1")
	Long findLastReportId(String globalId);
	
	/**
	 * JPQL between includes both end dates.
	 */
	Long countByGlobalIdAndReportDateBetween(String globalId, Date dateStart, Date dateEnd);
	
}
