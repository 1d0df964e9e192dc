/*
 * Contract for an element with a name and a comment; its equals overload takes another
 * FanucElement and does not override Object.equals.
 */
package com.dranomex.weblogger.fanuc.beans;

/**
 * The Interface FanucElement.
 */
public interface FanucElement {
	
	public abstract String getName();
	public abstract void setName(String name);
	public abstract String getComment();
	public abstract void setComment(String comment);
	
	public boolean equals(FanucElement otherElement);
	
}
