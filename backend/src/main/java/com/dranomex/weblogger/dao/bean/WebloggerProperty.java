/*
 * Mutable name and value pair with an optional description. The two-argument constructor delegates
 * to the three-argument one, so both build the object the same way.
 */
package com.dranomex.weblogger.dao.bean;

/**
 * A row of the PROPERTIES table: name (PROP_NAME), value (PROP_VALUE) and description
 * (PROP_DESC).
 */
public class WebloggerProperty
{
	private String name;
	private String value;
	private String description;

	public WebloggerProperty(String name, String value)
	{
		// Passing null leaves the description empty for properties created without one.
		this(name, value, null);
	}

	public WebloggerProperty(String name, String value, String description)
	{
		this.name = name;
		this.value = value;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public String toString()
	{
		// A null description prints as the text "null".
		return "WebloggerProperty [name=" + name + ", value=" + value + ", description=" + description + "]";
	}
}
