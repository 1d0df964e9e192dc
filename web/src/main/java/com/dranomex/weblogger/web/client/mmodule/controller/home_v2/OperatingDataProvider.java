/*
 * Supplies operating-state data for the home charts as two snapshot variables over the same
 * machine energy variable, one per event id, for operating and for idle. update() refreshes both
 * in one call to the base class and logs the boolean it returns along with the elapsed time.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperatingDataProvider extends DataProvider {

  private static final Logger logger = LoggerFactory.getLogger(OperatingDataProvider.class);

  private final SnapshotVariable operatingSnapshotVariable;
  private final SnapshotVariable idleSnapshotVariable;
  
  public OperatingDataProvider(String machineEnergyGlobalId, short opEventId, short idleEventId) {
    super();
    operatingSnapshotVariable = new SnapshotVariable(machineEnergyGlobalId, opEventId);
    idleSnapshotVariable = new SnapshotVariable(machineEnergyGlobalId, idleEventId);
  }

  /**
   * The start and end times bracket only the base update call, so the logged milliseconds cover
   * the cache refresh alone; SQL errors propagate to the caller.
   */
  @Override
  public void update() throws SQLException {
    logger.debug("Update cache machine pack operating");
    Date start = new Date();
    boolean updated = update(Arrays.asList(operatingSnapshotVariable, idleSnapshotVariable));
    Date end = new Date();
    logger.debug("Aggiornamento cache: {}. Completato in {} ms", updated, (end.getTime() - start.getTime()));
  }

  public SnapshotVariable getOperatingSnapshotVariable() {
    return operatingSnapshotVariable;
  }

  public SnapshotVariable getIdleSnapshotVariable() {
    return idleSnapshotVariable;
  }
  
}
