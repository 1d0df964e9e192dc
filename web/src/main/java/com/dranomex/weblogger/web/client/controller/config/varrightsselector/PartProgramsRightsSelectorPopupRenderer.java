/*
 * Renders rows of the variable selector with access-rights checkboxes added to each row. The
 * constructor keeps the authorization set, the dirty listener and the header checkbox map, and
 * builds one checkbox map. Every renderVariable call passes that same map to
 * VariableAndVirtualVariablesUtil.rowRenderer and then calls updateRow. getCheckboxList returns
 * the map after the rows have filled it.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.web.client.controller.config.varselector.VariableSelectorPopupRenderer;
import com.dranomex.weblogger.web.client.controller.config.varselector.data.VariableSelectorRow;

import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Row;

public class PartProgramsRightsSelectorPopupRenderer extends VariableSelectorPopupRenderer
{

  private HashMap<String, List<CustomCheckboxGlobalId>> checkboxMap;
  private AuthorizationSet set;
  private EventListener dirty;
  private HashMap<String, Checkbox> checkboxVar;
  String protocol;

  public PartProgramsRightsSelectorPopupRenderer(AuthorizationSet authorizationSet, EventListener dirtyListener, HashMap<String, Checkbox> checkboxVariable)
  {
    super();
    this.set = authorizationSet;
    this.dirty = dirtyListener;
    this.checkboxVar = checkboxVariable;
    this.checkboxMap = new HashMap<String, List<CustomCheckboxGlobalId>>();
    // The map is set up once here, so all rendered rows share it instead of each row starting an
    // empty map.
    VariableAndVirtualVariablesUtil.creaStrutturaCheckbox(checkboxMap);
  }

  @Override
  protected void renderVariable(Row row, VariableSelectorRow rowData)
  {
    VariableAndVirtualVariablesUtil.rowRenderer(row, rowData.getDescription(), rowData.getGlobalId(), set, dirty, this.checkboxMap, this.checkboxVar);
    updateRow(row, rowData, true);
  }

  @Override
  public void selected(VariableSelectorRow rowData)
  {

  }

  public HashMap<String, List<CustomCheckboxGlobalId>> getCheckboxList()
  {
    return this.checkboxMap;
  }
    
}
