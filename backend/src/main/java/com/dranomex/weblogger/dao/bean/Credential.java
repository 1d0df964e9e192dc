/*
 * Mutable value holder for one credential row, built through its all-arguments constructor. equals
 * and hashCode are not overridden, so two instances compare by identity.
 */
package com.dranomex.weblogger.dao.bean;

/**
 * A row of the CREDENTIALS table: id, username and (decrypted) password.
 */
public class Credential
{
	private int id;
	private String username;
	/**
	 * Held as plain text in memory; toString is the only place that keeps it out of the output.
	 */
	private String password;

	public Credential(int id, String username, String password)
	{
		this.id = id;
		this.username = username;
		this.password = password;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	@Override
	public String toString()
	{
		// The password is left out on purpose.
		return "Credential [id=" + id + ", username=" + username + "]";
	}
}
