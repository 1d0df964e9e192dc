/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * company that owns a gateway, as sent by the cloud portal.
 */

package com.dranomex.remotecomm.common.entities;

public class OwnerCompany implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
