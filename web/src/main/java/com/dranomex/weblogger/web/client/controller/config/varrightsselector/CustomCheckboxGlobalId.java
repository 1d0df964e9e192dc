package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import org.zkoss.zul.Checkbox;

/**
 * given a checkbox and a global id creates a single object used to know if it the checkbox in the right cell has been already selected
 */
public class CustomCheckboxGlobalId
{
  /**
   * Entries are matched by globalId only, so the checkbox stored first for an id is the one reused
   * by later renders of that id.
   */
  private Checkbox checkbox;
  private String   globalId;

  /**
   * pairs the checkbox with its globalId
   *
   * @param checkbox
   * @param globalId
   */
  public CustomCheckboxGlobalId(Checkbox checkbox, String globalId)
  {
    this.checkbox = checkbox;
    this.globalId = globalId;
  }

  public Checkbox getCheckbox()
  {
    return checkbox;
  }

  public String getGlobalId()
  {
    return globalId;
  }

  public void setCheckbox(Checkbox checkbox)
  {
    this.checkbox = checkbox;
  }

  public void setGlobalId(String globalId)
  {
    this.globalId = globalId;
  }
}
