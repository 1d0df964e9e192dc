/*
 * Runs a modal popup that lists interlock candidates and returns the ids of the ticked ones.
 * doAfterCompose adds the list passed under INTERLOCK_MODEL to the bound alarmsModel. onSave
 * collects getAlarmId from every entry whose isChecked is true and passes that set to the parent's
 * notifier under SELECTED_INTERLOCK_IDS. onCancel only reports cancellation, and both handlers
 * detach the window.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.InterlockModel;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.ListModelList;

/**
 * Controller used to select, from a list of alarms, the ones to be used as interlock
 */
@Controller
@ZkController(name = "interlockSelectorCtl")
public class InterlockSelectorController extends DLComposer {

  private static final Logger logger = LoggerFactory.getLogger(InterlockSelectorController.class);

  // Popup parameter keys
  public static final String SELECTED_INTERLOCK_IDS = "selectedInterlockIds";
  /**
   * These are keys of both the argument map read on opening and the result map returned on save.
   */
  public static final String INTERLOCK_MODEL = "interlockModel";
  public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

  /**
   * Oggetto contenente la lista di allarmi da gestire
   */
  @ZkModel
  private final ListModelList alarmsModel = new BindingListModelList(new LinkedList<>(), true);

  /**
   * Oggetto per la comunicazione con la finestra padre
   */
  private PopupCloseNotifier popupCloseNotifier;

  @SuppressWarnings("unchecked")
  @Override
  public void doAfterCompose(@SuppressWarnings("rawtypes") final Component comp) throws Exception {

    super.doAfterCompose(comp);

    final Map<String, Object> args = Executions.getCurrent().getArg();

    // Estrazione dei parametri
    popupCloseNotifier = (PopupCloseNotifier) args.get(POPUP_CLOSE_NOTIFIER);
    final List<InterlockModel> gridModel = (List<InterlockModel>) args.get(INTERLOCK_MODEL);
    // The same InterlockModel references are added rather than copied, so tick states changed in
    // the grid are also seen through the caller's list.
    alarmsModel.addAll(gridModel);
  }

  @ZkEvents(events = {
      @ZkEvent(id = "saveButton"), @ZkEvent(event = "onOK")
  })
  public void onSave() {

    logger.debug("onSave");

    // Retrieve selected interlock
    final Set<Integer> selectedIds = new HashSet<>();

    // Duplicate alarm ids collapse into one entry in the set. An empty set is still returned when
    // nothing is ticked.
    for (final Object o : alarmsModel) {
      final InterlockModel interlock = (InterlockModel) o;
      if (interlock.isChecked()) {
        selectedIds.add(interlock.getAlarmId());
      }
    }

    // Populate returned values
    final Map<String, Object> returnParams = new HashMap<>();
    returnParams.put(SELECTED_INTERLOCK_IDS, selectedIds);
    // Close open modal popup
    popupCloseNotifier.onOkPressed(returnParams);
    self.detach();
  }

  @ZkEvents(events = {
      @ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel")
  })
  public void onCancel() {

    logger.debug("onCancel");

    // Close open modal popup
    popupCloseNotifier.onCancelPressed();
    self.detach();
  }
}
