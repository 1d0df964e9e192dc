/*
 * Spring Data repository for UrbanaMsgDAO rows keyed by Long. It combines queries derived from
 * method names on serviceUUID with native SQL for bulk deletes, capped reads, a count and the
 * table's disk usage.
 */
package com.dranomex.weblogger.dao.repository;

import com.dranomex.weblogger.model.entity.UrbanaMsgDAO;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * Repository che gestisce UrbanaMsgDAO.
 * 
 * Estendendo JpaRepository sono disponibili le query JPA create a partire 
 * dal nome del metodo, oltre ad alcune query native.
 */
public interface UrbanaMessagesRepository extends JpaRepository<UrbanaMsgDAO, Long> {

	void deleteById(Long id);
	
	List<UrbanaMsgDAO> getByServiceUUID(String serviceUUID);
	
	/**
	 * The Pageable bounds how many of a service's messages are loaded at once.
	 */
	List<UrbanaMsgDAO> findByServiceUUID(final String serviceUUID, Pageable pageable); 
	
	@Modifying
	@Query(
			value = "DELETE TOP 30000 FROM URBANAMSGDAO;",
			nativeQuery = true 
	)
	public void deleteTop30000();
	
	@Modifying
	@Query(
			value = "DELETE TOP 100 FROM URBANAMSGDAO;",
			nativeQuery = true 
	)
	public void deleteTop100();
	
	/**
	 * A derived delete loads the matching entities, removes them and returns them, so it also
	 * needs a transaction.
	 */
	List<UrbanaMsgDAO> deleteByServiceUUID(final String serviceUUID);
	
	/**
	 * The ? is bound from serviceUUID. At most 100 rows come back, in no defined order.
	 */
	@Query(
			  value = "SELECT * FROM URBANAMSGDAO WHERE SERVICEUUID = ? LIMIT 100", 
			  nativeQuery = true)
	List<UrbanaMsgDAO> findAllUrbanaMessagesLimited100(String serviceUUID);
	
	@Query(
			  value = "SELECT * FROM URBANAMSGDAO LIMIT 30000", 
			  nativeQuery = true)
	List<UrbanaMsgDAO> findAllUrbanaMessagesLimited30000();
	
	/**
	 * Native count of one service's rows. It gives the same number as the derived
	 * countByServiceUUID below.
	 */
	@Query(
			  value = "SELECT count(*) FROM URBANAMSGDAO WHERE SERVICEUUID = ?", 
			  nativeQuery = true)
	Long count(String serviceUUID);

	Long countByServiceUUID(String serviceUUID);
	
	/**
	 * Spazio su disco occupato dalla tabella URBANAMSGDAO.
	 */
	@Query(
			  value = "CALL DISK_SPACE_USED('URBANAMSGDAO')",
			  nativeQuery = true)
	long diskSpace();
	
}
