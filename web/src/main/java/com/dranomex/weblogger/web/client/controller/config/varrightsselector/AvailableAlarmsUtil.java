package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;

/**
 * Class up to manage the visualization of the variables, the checkboxes of values which must be disabled
 * au begin etc. Here has been implemented all the logic of sorting
 */
public class AvailableAlarmsUtil
{
  public static ArrayList<String> globalId_already_inserted = new ArrayList<String>();

  /**
   * List of alarmable
   */
  public static final String ALARMABLE_LIST = "isAlarmableList";

  /**
   * Allows to define the visualization of the variables in the popup of the rights of access relative to the alarms. In
   * the start the list checkboxMap contains all the static checkboxes; every time you insert a checkbox in this list create a subscription property where
   * creating the method 'creaStrutturaCheckbox ()' with the key of the list. So basically this method allows to realize all the rows which must be
   * visualized in the right cell. Important: attribute the below variables just the first time to have the unique checkbox; instead every checkbox created
   * and placed in the Cell must be different
   *
   * @param row
   * @param description
   * @param globalId
   * @param set
   * @param dirty
   * @param checkboxMap
   * @param checkboxHeader
   */
  public static void rowRenderer(Row row, String description, String globalId, AuthorizationSet set, EventListener dirty, final HashMap<String, List<CustomCheckboxGlobalId>> checkboxMap, HashMap<String, Checkbox> checkboxHeader)
  {
    // Throws NullPointerException if no variable exists for globalId, because var is dereferenced
    // below without a check.
    GenericVariable var = VariablesBunch.getGenericVariable(globalId);
    Label globalIdLabel = new Label(globalId);
    Label desc = new Label(description);

    final Checkbox isAlarmable = new Checkbox();

    XvarService service = WebLoggerRegistry.get(XvarService.class);

    // is not possible to get a ReturnType of the Virtual variable
    boolean isVirtual = var.getGlobalId().contains("TV");
    // Ids containing "TV" skip the service lookup and count as non-numeric.
    boolean isNumeric = isVirtual ? false : (service.getReturnDataType(globalId).compareTo(ReturnDataType.NUMERIC) == 0);

    // senza ALARMS va disabilitato
    if(!(var.getAlarm() != null))
    {
      // A variable without alarms gets a disabled, unchecked box, which isAllElementsChecked then
      // leaves out of the header count.
      isAlarmable.setDisabled(true);
    }
    else
    {
      // The box starts checked exactly when globalId is already in the set's alarmables list.
      isAlarmable.setChecked(set.getAlarmablesList().contains(globalId)); // setto il giusto valore di visibilità
    }
    // ZK has already toggled the box when onCheck fires. The list is updated before the header is
    // recomputed, so the header reads the new state.
    isAlarmable.addEventListener("onCheck", new EventListener() { //Making list of all chekced checkboxes
      @Override
      public void onEvent(Event event) throws Exception
      {
        dirty.onEvent(event);
        insertIntoOrRemoveFromList(globalId, isAlarmable, set.getAlarmablesList(), null);
        checkIfAllSelected(checkboxMap, checkboxHeader);
      }
    });

    {
      // The list must have been created by creaStrutturaCheckbox. Otherwise this is null and
      // list.size() throws.
      List<CustomCheckboxGlobalId> list = checkboxMap.get(ALARMABLE_LIST);
      // under verify if that variable (globalId) is been already been inserted into the list
      boolean equals = false;

      // The loop stops at the first match, so index still points at the matching entry when cells
      // are added.
      for(int index = 0; (!equals) && index < list.size(); index++)
      {
        equals = list.get(index).getGlobalId().equals(globalId);

        if(equals)
        {
          row.appendChild(UIUtils.wrapInCell(globalIdLabel));
          row.appendChild(UIUtils.wrapInCell(desc));
          // On a repeat render the stored checkbox is reused, and the isAlarmable just built, with
          // its listener, is discarded. This keeps one checkbox per globalId.
          row.appendChild(UIUtils.wrapInCell(checkboxMap.get(ALARMABLE_LIST).get(index).getCheckbox()));
        }
      }

      if(!equals)
      {
        row.appendChild(UIUtils.wrapInCell(globalIdLabel));
        row.appendChild(UIUtils.wrapInCell(desc));
        row.appendChild(UIUtils.wrapInCell(isAlarmable));
        // Only the first render of a globalId registers its checkbox, so isAllElementsChecked
        // counts each variable once.
        checkboxMap.get(ALARMABLE_LIST).add(new CustomCheckboxGlobalId(isAlarmable, globalId));
      }
    }
  }

  /**
   * Insert the value selected or unselected into the list given in input
   *
   * @param globalId variabile da inserire nella lista corretta
   * @param checkbox checkbox checked or not
   * @param list     is the list where insert the value
   * @param set      not used
   */
  public static void insertIntoOrRemoveFromList(String globalId, Checkbox checkbox, List<String> list, AuthorizationSet set)
  {
    // Adding or removing twice has no extra effect: an id is never added twice, and removal
    // happens only when the id is present.
    if(checkbox.isChecked())
    {
      // VALUE
      if(!list.contains(globalId))
      {
        list.add(globalId);
      }
    }
    else
    {
      // NOT VALUE
      if(list.contains(globalId))
      {
        boolean remove = true;

        if(remove)
        {
          // This calls remove(Object) and drops the first occurrence of the id string.
          list.remove(globalId);
        }
      }
    }
  }

  /**
   * Build the HashMap checkBoxMap inserting as main key the type of value, the list of authorizations is empty
   *
   * @param checkboxList must create the structure (list) where insert the globalID of the variable to leave access
   */
  public static void creaStrutturaCheckbox(HashMap<String, List<CustomCheckboxGlobalId>> checkboxList)
  {
    // Any list already stored under ALARMABLE_LIST is replaced, which discards the checkboxes
    // registered so far.
    List<CustomCheckboxGlobalId> isAlarmableList = new ArrayList<CustomCheckboxGlobalId>();
    checkboxList.put(ALARMABLE_LIST, isAlarmableList);
  }

  /**
   * Create the structure of the header specifying the checkbox and it type (the structure with all the checkboxes)
   *
   * @param checkboxMap
   * @param checkAlarm
   */
  public static void creaStrutturaHeader(HashMap<String, Checkbox> checkboxMap, Checkbox checkAlarm)
  {
    checkboxMap.put(ALARMABLE_LIST, checkAlarm);
  }

  /**
   * Logic able to establish when the list of the selection is full to check the variables
   *
   * @param checkboxMap      is the structure of the checkboxes visualized
   * @param checkboxMapHeader is the structure does not contain the global ids of the variables but their col names
   */
  public static void checkIfAllSelected(HashMap<String, List<CustomCheckboxGlobalId>> checkboxMap, HashMap<String, Checkbox> checkboxMapHeader)
  {
    // The header map needs an ALARMABLE_LIST entry (see creaStrutturaHeader), else get() returns
    // null and setChecked throws.
    boolean allCheckedAlarm = isAllElementsChecked(checkboxMap.get(ALARMABLE_LIST));
    // verify if all alarm down (no alarm variables), all items selected or the not selected is disabled
    checkboxMapHeader.get(ALARMABLE_LIST).setChecked(allCheckedAlarm);
  }

  /**
   * Tells whether there is at least one enabled checkbox and all the enabled checkboxes are checked
   *
   * @param lista
   * @return
   */
  private static boolean isAllElementsChecked(List<CustomCheckboxGlobalId> lista)
  {
    // Only enabled boxes count. Example: three boxes, one disabled and two checked, gives true. If
    // every box is disabled, or the list is null or empty, the result is false.
    int totalSize = 0;
    int checkedNumber = 0;

    if((lista != null) && (lista.size() > 0))
    {
      for(CustomCheckboxGlobalId customCheckboxGlobalId : lista)
      {
        Checkbox checkbox = customCheckboxGlobalId.getCheckbox();

        if(!checkbox.isDisabled())
        {
          totalSize++;

          if(checkbox.isChecked())
          {
            checkedNumber++;
          }
        }
      }
    }

    return (totalSize != 0) && (totalSize == checkedNumber);
  }

  /**
   * Execute the comparation of two global IDs
   *
   * @param globalId1 l'oggetto di sinistra
   * @param globalId2 l'oggetto di destra
   * @return un numero < 0 se globalId1 < globalId2, 0 se uguali, > 0 altrimenti
   */
  public static int compareTwoGlobalId(String globalId1, String globalId2)
  {
    // Every "G_" and "TV" is removed, then only the text after the first "_" is kept. Example:
    // "G_3_12" becomes "00012" and "TV_7" becomes "00007", so the result is 12 - 7 = 5.
    String globalIdA = globalId1.replace("G_", "");

    globalIdA = globalIdA.replace("TV", "");
    // keeps only the part after the first "_"
    globalIdA = globalIdA.contains("_") ? globalIdA.substring(globalIdA.indexOf("_") + 1) : globalIdA;

    globalIdA = StringUtils.leftPad(globalIdA, 5, "0");

    String globalIdB = globalId2.replace("G_", "");

    globalIdB = globalIdB.replace("TV", "");
    // keeps only the part after the first "_"
    globalIdB = globalIdB.contains("_") ? globalIdB.substring(globalIdB.indexOf("_") + 1) : globalIdB;

    globalIdB = StringUtils.leftPad(globalIdB, 5, "0");

    // confronta i numeri
    return Integer.valueOf(globalIdA) - Integer.valueOf(globalIdB);
  }

  /**
   * Verify if the given AuthorizationSet is valid
   *
   * @param authorizationSet Authorization set
   * @return Boolean valid or not
   */
  public static Boolean validateAuthorizationSet(AuthorizationSet authorizationSet)
  {
    // Returns false for a null set, a null list, or an empty alarmables list.
    Boolean ret = true;
    if((authorizationSet == null) || (authorizationSet.getAlarmablesList() == null) || authorizationSet.getAlarmablesList().isEmpty())
    {
      ret = false;
    }
    return ret;
  }
}
