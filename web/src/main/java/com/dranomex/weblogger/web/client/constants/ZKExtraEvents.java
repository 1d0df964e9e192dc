/*
 * Collects event-name strings in ZK's on-prefixed style, so code that posts an event and code that
 * listens for it share one spelling.
 */
package com.dranomex.weblogger.web.client.constants;

public class ZKExtraEvents {

  public static final String ON_BINDING_VALIDATE = "onBindingValidate";
  public static final String ON_BINDING_SAVE = "onBindingSave";
  public static final String ON_DETACH = "onDetach";
  public static final String ON_OPEN_GROUP = "onOpenGroup";
  public static final String ON_DELETE_DEVICE = "onDeleteDevice";
  public static final String ON_DELETE_VIRTUAL_VARIABLE_COMPONENT = "onDeleteVirtualVariableComponent";
  public static final String ON_MODIFIED_VARIABLE = "onModifiedVariable";

}
