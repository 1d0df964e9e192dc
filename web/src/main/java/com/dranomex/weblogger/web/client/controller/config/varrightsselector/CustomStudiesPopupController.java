/*
 * Drives the popup that edits a CustomStudies object through four checkboxes: min value, max
 * value, average and standard deviation. doAfterCompose takes a notifier and an optional
 * CustomStudies from the arguments of the code that opened the popup. If a CustomStudies was
 * passed, its flags are copied into the checkboxes. Each onCheck handler writes one checkbox state
 * back into that same object and enables the save button. Save returns the object through the
 * notifier and closes the popup; cancel only notifies and closes.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.serviceconfig.CustomStudies;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;

/**
 * CustomStudies Popup controller.
 */
@Controller
@ZkController(name = "customStudiesPopupCtl")
public class CustomStudiesPopupController extends DLComposer
{
  /** Logger. */
  private static final Logger logger = LoggerFactory.getLogger(CustomStudiesPopupController.class);

  /** Save button. */
  @ZkComponent
  private Button            saveButton;

  /** Cancel button. */
  @ZkComponent
  private Button            cancelButton;

  /** Value. */
  @ZkComponent
  private Checkbox          value;

  /** Minimum value. */
  @ZkComponent
  private Checkbox          minValue;

  /** Maximum value. */
  @ZkComponent
  private Checkbox          maxValue;

  /** Average. */
  @ZkComponent
  private Checkbox          average;

  /** Std. Dev. */
  @ZkComponent
  private Checkbox          stdDev;

  /** Popup close notifier. */
  private PopupCloseNotifier popupCloseNotifier;

  /** CustomStudies under edition. */
  private CustomStudies     customStudies;

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public void doAfterCompose(Component comp) throws Exception
  {
    super.doAfterCompose(comp);

    // Setting parameters
    Map<String, Object> args = (Map<String, Object>) Executions.getCurrent().getArg();
    this.popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
    this.customStudies = (CustomStudies) args.get("customStudies");
    // A fresh CustomStudies is made when none was passed, so the check handlers and onSave never
    // work on null; in that case the checkboxes keep their initial state.
    if(this.customStudies == null)
    {
      this.customStudies = new CustomStudies();
    }
    else
    {
      this.minValue.setChecked(this.customStudies.isMinValue());
      this.maxValue.setChecked(this.customStudies.isMaxValue());
      this.average.setChecked(this.customStudies.isAverage());
      this.stdDev.setChecked(this.customStudies.isStdDev());
    }
  }

  /**
   * These handlers change the caller's object in place, so its flags are already altered even if
   * the user later cancels.
   */
  @ZkEvents(events = { @ZkEvent(id = "minValue"), @ZkEvent(event = "onCheck") })
  public void onCheckMinValue()
  {
    this.customStudies.setMinValue(this.minValue.isChecked());
    this.saveButton.setDisabled(false);
  }

  @ZkEvents(events = { @ZkEvent(id = "maxValue"), @ZkEvent(event = "onCheck") })
  public void onCheckMaxValue()
  {
    this.customStudies.setMaxValue(this.maxValue.isChecked());
    this.saveButton.setDisabled(false);
  }

  @ZkEvents(events = { @ZkEvent(id = "average"), @ZkEvent(event = "onCheck") })
  public void onCheckAverageValue()
  {
    this.customStudies.setAverage(this.average.isChecked());
    this.saveButton.setDisabled(false);
  }

  @ZkEvents(events = { @ZkEvent(id = "stdDev"), @ZkEvent(event = "onCheck") })
  public void onCheckStdDevValue()
  {
    this.customStudies.setStdDev(this.stdDev.isChecked());
    this.saveButton.setDisabled(false);
  }

  @ZkEvents(events = { @ZkEvent(id = "saveButton"), @ZkEvent(event = "onOK") })
  public void onSave()
  {
    logger.debug("onSave");
    Map<String, Object> returnParams = new HashMap<String, Object>();
    // The result goes back under the same "customStudies" key that doAfterCompose reads.
    returnParams.put("customStudies", this.customStudies);
    popupCloseNotifier.onOkPressed(returnParams);
    self.detach();
  }

  @ZkEvents(events = { @ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel") })
  public void onCancel()
  {
    logger.debug("onCancel");
    // Cancel passes no result back to the caller.
    this.popupCloseNotifier.onCancelPressed();
    self.detach();
  }
}
