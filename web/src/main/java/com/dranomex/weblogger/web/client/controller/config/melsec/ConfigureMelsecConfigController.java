/*
 * Controller for a ZK popup that edits MELSEC connection options: a binary or ASCII choice, a 1E
 * flag, and rack and slot numbers. doAfterCompose loads them from the popup arguments, the onCheck
 * handlers keep the widgets consistent, and onSave returns them through the caller's
 * PopupCloseNotifier before detaching the window. The check handlers keep ASCII and 1E apart:
 * choosing ASCII clears and disables the 1E checkbox, and checking 1E forces binary and locks both
 * radios.
 */
package com.dranomex.weblogger.web.client.controller.config.melsec;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configureMelsecConfigCtl")
public class ConfigureMelsecConfigController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(ConfigureMelsecConfigController.class);

    @ZkComponent
    private Button cancelButton;
    @ZkComponent
    private Button saveButton;
    @ZkComponent
    private Radio binaryMelsecRadio;
    @ZkComponent
    private Radio asciiMelsecRadio;
    @ZkComponent
    private Checkbox ONEEMelsecCheckbox;
    @ZkComponent
    private Intbox melsecRack;
    @ZkComponent
    private Intbox melsecSlot;

    @ZkComponent
    private Window configureMelsecConfigWindow;
    private PopupCloseNotifier popupCloseNotifier;
    Map args = Executions.getCurrent().getArg();

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        this.popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
        
        // Missing values default to binary, 1E off, rack 0 and slot 0. A present value of another
        // type makes these casts throw ClassCastException.
        Boolean melsecAscii = (Boolean) (args.get("melsecMcAsciiNet") != null ? args.get("melsecMcAsciiNet") : false);
        this.asciiMelsecRadio.setChecked(melsecAscii);
        this.binaryMelsecRadio.setChecked(!melsecAscii);
        
        Boolean melsec1E = (Boolean) (args.get("melsecMc1ENET") != null ? args.get("melsecMc1ENET") : false);
        Integer rack = (Integer) (args.get("melsecRack") != null ? args.get("melsecRack") : 0);
        Integer slot = (Integer) (args.get("melsecSlot") != null ? args.get("melsecSlot") : 0);
        
        this.melsecRack.setValue(rack);
        this.melsecSlot.setValue(slot);
        
        this.ONEEMelsecCheckbox.setChecked(melsec1E);
        // The 1E checkbox is locked when ASCII is chosen, and the radios are locked when 1E is
        // checked, the same states the check handlers produce later.
        this.ONEEMelsecCheckbox.setDisabled(melsecAscii);
        
        this.binaryMelsecRadio.setDisabled(this.ONEEMelsecCheckbox.isChecked());
        this.asciiMelsecRadio.setDisabled(this.ONEEMelsecCheckbox.isChecked());
    }

    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        this.configureMelsecConfigWindow.detach();
    }
    
    @ZkEvent(id = "binaryMelsecRadio", event = "onCheck")
    public void onCheckBinaryMelsecRadio(Event event) throws Exception {
        // The other radio is set to the opposite state, so exactly one of the pair is checked
        // after this handler.
        this.asciiMelsecRadio.setChecked(!this.binaryMelsecRadio.isChecked());
        // For example, unchecking binary makes ASCII checked, so 1E is cleared and disabled;
        // checking binary re-enables 1E but leaves it unchecked.
        if(this.asciiMelsecRadio.isChecked()) {
            this.ONEEMelsecCheckbox.setChecked(false);
            this.ONEEMelsecCheckbox.setDisabled(true);
        } else {
            this.ONEEMelsecCheckbox.setDisabled(false);
        }
    }
    
    @ZkEvent(id = "asciiMelsecRadio", event = "onCheck")
    public void onCheckAsciiMelsecRadio(Event event) throws Exception {
        this.binaryMelsecRadio.setChecked(!this.asciiMelsecRadio.isChecked());
        if(this.asciiMelsecRadio.isChecked()) {
            this.ONEEMelsecCheckbox.setChecked(false);
            this.ONEEMelsecCheckbox.setDisabled(true);
        } else {
            this.ONEEMelsecCheckbox.setDisabled(false);
        }
    }
    
    @ZkEvent(id = "ONEEMelsecCheckbox", event = "onCheck")
    public void onCheckONEEMelsecCheckbox(Event event) throws Exception {
        // Unchecking 1E leaves the radio selection as it is and only unlocks the radios.
        if(this.ONEEMelsecCheckbox.isChecked()) {
            this.binaryMelsecRadio.setChecked(true);
            this.asciiMelsecRadio.setChecked(false);
        }
        this.binaryMelsecRadio.setDisabled(this.ONEEMelsecCheckbox.isChecked());
        this.asciiMelsecRadio.setDisabled(this.ONEEMelsecCheckbox.isChecked());
    }

    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
        Map<String, Object> returnMap = new HashMap<>();
        // The ASCII radio alone encodes the mode; binary is implied as its opposite.
        returnMap.put("melsecMcAsciiNet", this.asciiMelsecRadio.isChecked());
        returnMap.put("melsecMc1ENET", this.ONEEMelsecCheckbox.isChecked());
        // An empty Intbox returns null, which is sent as 0, so both keys always hold an Integer.
        returnMap.put("melsecRack", this.melsecRack.getValue() != null ? this.melsecRack.getValue().intValue() : 0);
        returnMap.put("melsecSlot", this.melsecSlot.getValue() != null ? this.melsecSlot.getValue().intValue() : 0);
        
        this.popupCloseNotifier.onOkPressed(returnMap);
        this.configureMelsecConfigWindow.detach();
    }
}
