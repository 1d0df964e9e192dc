/*
 * Mutable bean holding an alarm's id, description and trigger condition. It is filled through
 * setters after the no-argument constructor, which leaves all three null.
 */
package com.dranomex.weblogger.beans;

/**
 * Il bean che modella la configurazione di un allarme
 * 
 */
public class AlarmConfiguration implements VariableBean {

	/** L'identificativo dell'allarme */
	private Integer id;

	/** La descrizione dell'allarme */
	private String description;

	/** La condizione (espressione) di scatto dell'allarme */
	private String condition;

	public AlarmConfiguration() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		// The condition is kept as raw text; nothing here parses or checks it.
		this.condition = condition;
	}
}
