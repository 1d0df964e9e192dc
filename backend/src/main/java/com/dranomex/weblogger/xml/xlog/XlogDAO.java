/*
 * Keeps the logging groups of an XML configuration file, read from the LoggingGroups root that
 * getRoot() inherits from BaseXfileDAO. Lookups, additions and removals all locate groups by name
 * through indexOfLoggingGroup and change the root's list in place. Saving is left to the inherited
 * persist.
 */
package com.dranomex.weblogger.xml.xlog;

import com.dranomex.weblogger.schema.xlog.LoggingGroup;
import com.dranomex.weblogger.schema.xlog.LoggingGroups;
import com.dranomex.weblogger.xml.BaseXfileDAO;
import com.dranomex.weblogger.xml.exception.InvalidXmlConfigException;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XlogDAO extends BaseXfileDAO<LoggingGroups> {
    private final transient Logger logger = LoggerFactory.getLogger(XlogDAO.class);
    
    public XlogDAO(String xlogFilePath) throws InvalidXmlConfigException {
        super(xlogFilePath);
    }

    /**
     * Returns an immutable snapshot: a null group list yields an empty list, and later adds or
     * removes do not show up in a list already returned.
     */
    public List<LoggingGroup> getLoggingGroups() {
        return ImmutableList.copyOf(getRoot().getLoggingGroup() == null ? new ArrayList<LoggingGroup>() : getRoot().getLoggingGroup());
    }
    
    /**
     * Scans from last to first, so if two groups share a name the later one is found; -1 means
     * there is no list or no match.
     */
    private int indexOfLoggingGroup(String loggingGroupName) {
        if(getRoot().getLoggingGroup() == null)
            return -1;
        
        for(int i = getRoot().getLoggingGroup().size() - 1; i >= 0; i--) {
            LoggingGroup group = getRoot().getLoggingGroup().get(i);
            if(group.getName().equals(loggingGroupName))
                return i;
        }
        
        return -1;
    }
    
    public LoggingGroup getLoggingGroup(String loggingGroupName) {
        logger.debug("Recupero il gruppo di logging {}", loggingGroupName);
        
        int i = indexOfLoggingGroup(loggingGroupName);
        if(i < 0)
            throw new IllegalArgumentException("Gruppo di logging inesistente");
        
        return getRoot().getLoggingGroup().get(i);
    }

    /**
     * Names stay unique: a name already present is rejected before the group is appended to the
     * end of the list.
     */
    public void addLoggingGroup(LoggingGroup loggingGroup) {
        if(indexOfLoggingGroup(loggingGroup.getName()) >= 0)
            throw new IllegalArgumentException("Il gruppo di logging "+loggingGroup.getName()+" esiste già");
        
        getRoot().getLoggingGroup().add(loggingGroup);
    }
    
    public void removeLoggingGroup(String loggingGroupName) {
        int i = indexOfLoggingGroup(loggingGroupName);
        if(i < 0)
            return; //silently fail!
        
        getRoot().getLoggingGroup().remove(i);
    }
}
