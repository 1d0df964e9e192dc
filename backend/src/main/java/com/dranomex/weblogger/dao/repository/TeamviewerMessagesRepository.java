/*
 * Spring Data JPA repository for TeamviewerMsgDAO keyed by Long; derived methods query by service
 * id through the entity, and native SQL on the TEAMVIEWERMSGDAO table covers capped reads, counts,
 * disk usage and bulk deletes.
 */
package com.dranomex.weblogger.dao.repository;

import com.dranomex.weblogger.model.entity.TeamviewerMsgDAO;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * Repository for Teamviewer Messages table
 */
public interface TeamviewerMessagesRepository extends JpaRepository<TeamviewerMsgDAO, Long>
{

	void deleteById(Long id);

	Long countByServiceId(int serviceId);

	/**
	 * ? binds serviceId; LIMIT 100 has no ORDER BY, so the subset returned is chosen by the
	 * database.
	 */
	@Query(value = "SELECT * FROM TEAMVIEWERMSGDAO WHERE SERVICEID = ? LIMIT 100", nativeQuery = true)
	List<TeamviewerMsgDAO> findAllTeamviewerMessagesLimited100(int serviceId);

	/**
	 * Reads at most 30000 rows, ignoring service id.
	 */
	@Query(value = "SELECT * FROM TEAMVIEWERMSGDAO LIMIT 30000", nativeQuery = true)
	List<TeamviewerMsgDAO> findAllTeamviewerMessagesLimited30000();

	/**
	 * Native count for one service id, bound through the single ? placeholder.
	 */
	@Query(value = "SELECT count(*) FROM TEAMVIEWERMSGDAO WHERE SERVICEID = ?", nativeQuery = true)
	Long count(int serviceId);

	/**
	 * Calls the DISK_SPACE_USED procedure for this table and maps its result to a long.
	 */
	@Query(value = "CALL DISK_SPACE_USED('TEAMVIEWERMSGDAO')", nativeQuery = true)
	long diskSpace();

	@SuppressWarnings("unchecked")
	List<TeamviewerMsgDAO> getByServiceId(int serviceId);

	/**
	 * Returns one page of a service's rows as described by the Pageable, rather than the full
	 * list.
	 */
	List<TeamviewerMsgDAO> findByServiceId(int serviceId, Pageable pageable);

	/**
	 * Derived delete returning the removed entities; it must run inside a transaction.
	 */
	List<TeamviewerMsgDAO> deleteByServiceId(int serviceId);

	@Modifying
	@Query(value = "DELETE TOP 30000 FROM TEAMVIEWERMSGDAO;", nativeQuery = true)
	void deleteTop30000();

	/**
	 * Same as deleteTop30000 but removes at most 100 rows.
	 */
	@Modifying
	@Query(value = "DELETE TOP 100 FROM TEAMVIEWERMSGDAO;", nativeQuery = true)
	void deleteTop100();
}
