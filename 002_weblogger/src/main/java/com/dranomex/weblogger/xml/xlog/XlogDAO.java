/*
 * Reads and edits the logging groups of an xlog file through the root object from BaseXfileDAO.
 * Each group is identified by its name, and lookup, addition and removal all rely on one name
 * search.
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

	public List<LoggingGroup> getLoggingGroups() {
		// An absent list reads as empty, and the copy is immutable, so callers cannot change the
		// file's groups through it.
		return ImmutableList.copyOf(getRoot().getLoggingGroup() == null ? new ArrayList<LoggingGroup>() : getRoot().getLoggingGroup());
	}

	private int indexOfLoggingGroup(String loggingGroupName) {
		if (getRoot().getLoggingGroup() == null)
			return -1;
		// Scanning from the end returns the last group with this name; -1 means the list is absent
		// or no name matches.
		for (int i = getRoot().getLoggingGroup().size() - 1; i >= 0; i--) {
			LoggingGroup group = getRoot().getLoggingGroup().get(i);
			if (group.getName().equals(loggingGroupName))
				return i;
		}
		return -1;
	}

	public LoggingGroup getLoggingGroup(String loggingGroupName) {
		logger.debug("Recupero il gruppo di logging {}", loggingGroupName);
		int i = indexOfLoggingGroup(loggingGroupName);
		if (i < 0)
			throw new IllegalArgumentException("Gruppo di logging inesistente");
		return getRoot().getLoggingGroup().get(i);
	}

	public void addLoggingGroup(LoggingGroup loggingGroup) {
		// Adding a group whose name already exists throws, which keeps names unique at insertion.
		if (indexOfLoggingGroup(loggingGroup.getName()) >= 0)
			throw new IllegalArgumentException("Il gruppo di logging " + loggingGroup.getName() + " esiste già");
		getRoot().getLoggingGroup().add(loggingGroup);
	}

	public void removeLoggingGroup(String loggingGroupName) {
		int i = indexOfLoggingGroup(loggingGroupName);
		// Removing an absent name does nothing, whereas getLoggingGroup throws for one.
		if (i < 0)
			return;
		getRoot().getLoggingGroup().remove(i);
	}

}
