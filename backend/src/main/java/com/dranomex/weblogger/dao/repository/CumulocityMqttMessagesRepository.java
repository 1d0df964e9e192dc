/*
 * Spring Data JPA repository for MqttMsgDAO keyed by Long; derived methods work through the
 * MqttMsgDAO entity mapping, while the native queries address the CUMULOCITYMQTTMSGDAO table
 * directly for capped reads, counting, disk usage and bulk deletes.
 */
package com.dranomex.weblogger.dao.repository;

import com.dranomex.weblogger.model.entity.MqttMsgDAO;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * Repository for CUMULOCITYMQTTMSGDAO table
 */
public interface CumulocityMqttMessagesRepository extends JpaRepository<MqttMsgDAO, Long>
{

	void deleteById(Long id);

	Long countByServiceId(int serviceId);

	/**
	 * ?1 binds serviceId; LIMIT 100 has no ORDER BY, so which 100 rows come back is up to the
	 * database.
	 */
	@Query(value = "SELECT * FROM CUMULOCITYMQTTMSGDAO mqtt WHERE mqtt.SERVICEID = ?1 LIMIT 100", nativeQuery = true)
	List<MqttMsgDAO> findAllMqttMessagesLimited100(int serviceId);

	/**
	 * Reads at most 30000 rows across every service id.
	 */
	@Query(value = "SELECT * FROM CUMULOCITYMQTTMSGDAO LIMIT 30000", nativeQuery = true)
	List<MqttMsgDAO> findAllMqttMessagesLimited30000();

	/**
	 * Native count for one service id; the plain ? binds the single serviceId argument.
	 */
	@Query(value = "SELECT count(*) FROM CUMULOCITYMQTTMSGDAO mqtt WHERE mqtt.SERVICEID = ?", nativeQuery = true)
	Long count(int serviceId);

	/**
	 * Calls the database procedure DISK_SPACE_USED with this table name and maps its single result
	 * to a long.
	 */
	@Query(value = "CALL DISK_SPACE_USED('CUMULOCITYMQTTMSGDAO')", nativeQuery = true)
	long diskSpace();

	@SuppressWarnings("unchecked")
	List<MqttMsgDAO> getByServiceId(int serviceId);

	/**
	 * Paged read where the Pageable supplies offset, size and sort, unlike getByServiceId which
	 * loads every matching row.
	 */
	List<MqttMsgDAO> findByServiceId(int serviceId, Pageable pageable);

	/**
	 * Derived delete that returns the removed entities; like the native deletes below it must run
	 * inside a transaction.
	 */
	List<MqttMsgDAO> deleteByServiceId(int serviceId);

	@Modifying
	@Query(value = "DELETE TOP 30000 FROM CUMULOCITYMQTTMSGDAO;", nativeQuery = true)
	void deleteTop30000();

	@Modifying
	@Query(value = "DELETE TOP 100 FROM CUMULOCITYMQTTMSGDAO;", nativeQuery = true)
	void deleteTop100();
}
