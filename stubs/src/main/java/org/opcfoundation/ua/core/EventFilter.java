/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * the fields of the events to report (the where clause is not applied).
 */

package org.opcfoundation.ua.core;

public class EventFilter {

	private SimpleAttributeOperand[] selectClauses;
	private Object whereClause;

	public EventFilter() {
	}

	public EventFilter(SimpleAttributeOperand[] selectClauses, Object whereClause) {
		this.selectClauses = selectClauses;
		this.whereClause = whereClause;
	}

	public SimpleAttributeOperand[] getSelectClauses() {
		return selectClauses;
	}

	public void setSelectClauses(SimpleAttributeOperand[] selectClauses) {
		this.selectClauses = selectClauses;
	}

	public Object getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(Object whereClause) {
		this.whereClause = whereClause;
	}

}
