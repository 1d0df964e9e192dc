/*
 * Thin service over an XlogDAO that passes most calls straight to it. Groups added or removed here
 * stay in memory until persist is called.
 */
package com.dranomex.weblogger.xml.xlog;

import com.dranomex.weblogger.schema.xlog.LoggingGroup;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XlogService {
    private final Logger logger = LoggerFactory.getLogger(XlogService.class);
    private final XlogDAO xlogDAO;

    public XlogService(XlogDAO xlogDAO) {
        this.xlogDAO = xlogDAO;
    }
    
    public Set<String> getAllGroupNames() {
        logger.debug("Recupero tutti i nomi dei gruppi di logging");
        
        // The HashSet keeps each distinct name once and in no fixed order, so callers must not
        // rely on the list's sequence.
        Set<String> groupNames = new HashSet<String>();
        for(LoggingGroup group : xlogDAO.getLoggingGroups()) {
            groupNames.add(group.getName());
        }
        
        return groupNames;
    }
    
    public LoggingGroup getLoggingGroup(String loggingGroupName) {
        return xlogDAO.getLoggingGroup(loggingGroupName);
    }
    
    public void deleteDAO() {
    }

    public void persist() throws InvalidXmlConfigException {
        xlogDAO.persist();
    }

    public List<LoggingGroup> getLoggingGroups() {
        return xlogDAO.getLoggingGroups();
    }

    public void addLoggingGroup(LoggingGroup loggingGroup) {
        xlogDAO.addLoggingGroup(loggingGroup);
    }

    public void removeLoggingGroup(String loggingGroupName) {
        xlogDAO.removeLoggingGroup(loggingGroupName);
    }

}
