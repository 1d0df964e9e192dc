/*
 * Spring Data JPA repository for HonoMsgDAO keyed by Long, combining derived queries by service id
 * with native SQL on the HONOMSGDAO table for capped reads, counting, disk usage and bulk
 * deletion.
 */
package com.dranomex.weblogger.dao.repository;

import com.dranomex.weblogger.model.entity.HonoMsgDAO;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * Hono Messages Repository
 */
public interface HonoMessagesRepository extends JpaRepository<HonoMsgDAO, Long>
{
  void deleteById(Long id);

  Long countByServiceId(int serviceId);

  /**
   * The single ? binds serviceId; with no ORDER BY, which 100 rows are returned is up to the
   * database.
   */
  @Query(value = "SELECT * FROM HONOMSGDAO WHERE SERVICEID = ? LIMIT 100", nativeQuery = true)
  List<HonoMsgDAO> findAllHonoMessagesLimited100(int serviceId);

  /**
   * Capped read of up to 30000 rows over all service ids.
   */
  @Query(value = "SELECT * FROM HONOMSGDAO LIMIT 30000", nativeQuery = true)
  List<HonoMsgDAO> findAllHonoMessagesLimited30000();

  @Query(value = "SELECT count(*) FROM HONOMSGDAO WHERE SERVICEID = ?", nativeQuery = true)
  Long count(int serviceId);

  /**
   * Runs the DISK_SPACE_USED procedure for this table and maps its result to a long.
   */
  @Query(value = "CALL DISK_SPACE_USED('HONOMSGDAO')", nativeQuery = true)
  long diskSpace();

  @SuppressWarnings("unchecked")
  List<HonoMsgDAO> getByServiceId(int serviceId);

  /**
   * Paged variant of getByServiceId; the Pageable decides offset, page size and sort.
   */
  List<HonoMsgDAO> findByServiceId(int serviceId, Pageable pageable);

  List<HonoMsgDAO> deleteByServiceId(int serviceId);

  @Modifying
  @Query(value = "DELETE TOP 30000 FROM HONOMSGDAO;", nativeQuery = true)
  void deleteTop30000();

  @Modifying
  @Query(value = "DELETE TOP 100 FROM HONOMSGDAO;", nativeQuery = true)
  void deleteTop100();
}
