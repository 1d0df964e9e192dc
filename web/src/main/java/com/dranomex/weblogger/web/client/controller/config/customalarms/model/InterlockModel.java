/*
 * Pairs an alarm id and name, taken from a CustomAlarmModel by create, with a checked flag.
 * openEditPopup sets that flag for ids already among the edited alarm's interlocks.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms.model;

/**
 * Modello di dato per interlock. Ossia un possibile altro allarme personalizzato
 * associabile all'allarme in esame
 * 
 * 
 */
public class InterlockModel {

	private final int alarmId;
	
	private boolean checked;

	private final String alarmName;

	public InterlockModel(int alarmId, String alarmName) {
		super();
		this.alarmId = alarmId;
		this.alarmName = alarmName;
	}
	
	public static InterlockModel create (CustomAlarmModel alarmModel) {
		return new InterlockModel(alarmModel.getAlarmId(), alarmModel.getName());
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public String getAlarmName() {
		return alarmName;
	}

	@Override
	public int hashCode() {
		// Hash and equals use only alarmId, so two entries with the same id but different names or
		// checked flags count as equal. For id 5 the hash is 31 * 1 + 5 = 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + alarmId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InterlockModel other = (InterlockModel) obj;
		if (alarmId != other.alarmId)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "InterlockModel [alarmId=" + alarmId + ", checked=" + checked + ", alarmName=" + alarmName + "]";
	}
}
