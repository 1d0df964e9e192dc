/*
 * Spring Data JPA repository for MqttMsgDAO keyed by Long, pairing derived queries by service id
 * with native SQL on the MQTTMSGDAO table for capped reads, counting, disk usage and bulk
 * deletion.
 */
package com.dranomex.weblogger.dao.repository;

import com.dranomex.weblogger.model.entity.MqttMsgDAO;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * Repository for MQTTMSGDAO table
 */
public interface MqttMessagesRepository extends JpaRepository<MqttMsgDAO, Long>
{

	void deleteById(Long id);

	Long countByServiceId(int serviceId);

	/**
	 * The positional ? binds serviceId; without ORDER BY, which 100 rows are returned is not
	 * defined.
	 */
	@Query(value = "SELECT * FROM MQTTMSGDAO WHERE SERVICEID = ? LIMIT 100", nativeQuery = true)
	List<MqttMsgDAO> findAllMqttMessagesLimited100(int serviceId);

	/**
	 * Capped read of at most 30000 rows from every service.
	 */
	@Query(value = "SELECT * FROM MQTTMSGDAO LIMIT 30000", nativeQuery = true)
	List<MqttMsgDAO> findAllMqttMessagesLimited30000();

	@Query(value = "SELECT count(*) FROM MQTTMSGDAO WHERE SERVICEID = ?", nativeQuery = true)
	Long count(int serviceId);

	/**
	 * Runs DISK_SPACE_USED on the MQTTMSGDAO table and maps its single result to a long.
	 */
	@Query(value = "CALL DISK_SPACE_USED('MQTTMSGDAO')", nativeQuery = true)
	long diskSpace();

	@SuppressWarnings("unchecked")
	List<MqttMsgDAO> getByServiceId(int serviceId);

	/**
	 * Pageable chooses offset, size and sort, so a service's rows can be read page by page.
	 */
	List<MqttMsgDAO> findByServiceId(int serviceId, Pageable pageable);

	/**
	 * Derived delete returning the removed entities; callers must provide a transaction.
	 */
	List<MqttMsgDAO> deleteByServiceId(int serviceId);

	@Modifying
	@Query(value = "DELETE TOP 30000 FROM MQTTMSGDAO;", nativeQuery = true)
	void deleteTop30000();

	@Modifying
	@Query(value = "DELETE TOP 100 FROM MQTTMSGDAO;", nativeQuery = true)
	void deleteTop100();
}
