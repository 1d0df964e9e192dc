/*
 * Spring Data JPA repository for MongodbMsgDAO keyed by Long; derived methods filter by service id
 * through the entity mapping, and native SQL on the MongodbMsgDAO table handles capped reads,
 * counts, disk usage and bulk deletes.
 */
package com.dranomex.weblogger.dao.repository;

import com.dranomex.weblogger.model.entity.MongodbMsgDAO;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * Mongodb Messages Repository
 */
public interface MongodbMessagesRepository extends JpaRepository<MongodbMsgDAO, Long> {

    void deleteById(Long id);

    Long countByServiceId(int serviceId);

    /**
     * ? binds serviceId; LIMIT 100 without ORDER BY returns an unspecified subset when more rows
     * exist.
     */
    @Query(value = "SELECT * FROM MongodbMsgDAO WHERE SERVICEID = ? LIMIT 100", nativeQuery = true)
    List<MongodbMsgDAO> findAllMongodbMessagesLimited100(int serviceId);

    /**
     * Returns up to 30000 rows regardless of service id.
     */
    @Query(value = "SELECT * FROM MongodbMsgDAO LIMIT 30000", nativeQuery = true)
    List<MongodbMsgDAO> findAllMongodbMessagesLimited30000();

    @Query(value = "SELECT count(*) FROM MongodbMsgDAO WHERE SERVICEID = ?", nativeQuery = true)
    Long count(int serviceId);

    /**
     * The table name passed to DISK_SPACE_USED is a string literal, so it must match the table
     * name exactly as the database stores it.
     */
    @Query(value = "CALL DISK_SPACE_USED('MongodbMsgDAO')", nativeQuery = true)
    long diskSpace();

    @SuppressWarnings("unchecked")
    List<MongodbMsgDAO> getByServiceId(int serviceId);

    /**
     * Loads one page of a service's rows as set by the Pageable, instead of the full list that
     * getByServiceId returns.
     */
    List<MongodbMsgDAO> findByServiceId(int serviceId, Pageable pageable);

    /**
     * Derived delete returning the removed entities; it needs a surrounding transaction.
     */
    List<MongodbMsgDAO> deleteByServiceId(int serviceId);

    @Modifying
    @Query(value = "DELETE TOP 30000 FROM MongodbMsgDAO;", nativeQuery = true)
    void deleteTop30000();

    @Modifying
    @Query(value = "DELETE TOP 100 FROM MongodbMsgDAO;", nativeQuery = true)
    void deleteTop100();
}
