package com.dranomex.weblogger.thingworx;

import com.dranomex.weblogger.dao.ThingworxDAO;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ThingworxOnDbOccupiedSpaceChecker.
 * Check occupied space of THINGWORX_log table. If the size is more than half of maxSize delete
 * the oldest elements maintaining the space low
 */
public class ThingworxOnDbOccupiedSpaceChecker implements Runnable {

    /** The logger. */
    protected static final Logger logger = LoggerFactory.getLogger(ThingworxOnDbOccupiedSpaceChecker.class);

    private int maxSize = 0;

    private int serviceId;

    private int OLD_MESSAGES_TO_DELETE = 20000;

    /**
     * Constructor
     *
     * @param serviceId
     *            the id of the thingworx service
     * @param maxSize
     *            the max allowed table size in MB
     */
    public ThingworxOnDbOccupiedSpaceChecker(int serviceId, int maxSize) {
        super();
        this.maxSize = maxSize;
        this.serviceId = serviceId;
    }

    /*
     * Check and if necessary delete oldest elements
     */
    @Override
    public void run() {
        try {
            int size = ThingworxDAO.getTableSize();
            logger.info("Cancello il log di Thingworx più vecchi dal database per il servizio " + serviceId);
            // A size of zero or less skips the check entirely.
            if (size > 0) {
                // Size is divided by 1048576 (one MiB) with integer division, and so is maxSize /
                // 2. With maxSize 100, deletion starts at 51 MiB.
                if (size / (1048576) > maxSize / 2) {
                    // At most 20000 rows are removed per run, however far the table is over the
                    // limit.
                    ThingworxDAO.deleteOldestElements(OLD_MESSAGES_TO_DELETE, this.serviceId);
                    logger.info("Cancellazione log riuscita per il servizio " + serviceId);
                }
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
        }
    }
}
