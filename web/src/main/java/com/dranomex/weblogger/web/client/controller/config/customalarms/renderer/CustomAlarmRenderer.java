/*
 * Builds one grid row per custom alarm, with an enable checkbox, an editable name box and a box of
 * modify, delete and duplicate buttons. Edits to the checkbox and the name are written straight
 * into that row's model object and then reported through setDirty. The buttons only hand the model
 * to the matching abstract hook. A concrete subclass supplies all four hooks, so it decides how
 * dirty state, deletion, copying and editing are handled; the renderer itself keeps no state
 * beyond its logger.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms.renderer;

import com.dranomex.weblogger.web.client.controller.config.customalarms.model.CustomAlarmModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Textbox;

/**
 * Renderer per gli allarmi custom.
 */
public abstract class CustomAlarmRenderer implements RowRenderer {

    private static final Logger logger = LoggerFactory.getLogger(CustomAlarmRenderer.class);
    
    
    /**
     * Called after every in-place edit of a model; the button hooks below are not followed by it
     * here, so any dirty marking for them is left to the subclass.
     */
    public abstract void setDirty();
    public abstract void deleteAlarm(CustomAlarmModel alarm);
    public abstract void duplicateAlarm(CustomAlarmModel alarm);
    public abstract void modifyAlarm(CustomAlarmModel alarm);
    
    
    @Override
    public void render(final Row row, Object data) throws Exception {
        // Every listener below captures this same final reference, so later events update the very
        // object that was rendered for this row.
        final CustomAlarmModel model = (CustomAlarmModel) data;
        logger.debug("Rendering allarme custom con id {}", model.getAlarmId());
        
        final Checkbox enableCbx = new Checkbox();
        enableCbx.setChecked(model.isEnabled());
        enableCbx.addEventListener(Events.ON_CHECK, new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                model.setEnabled(enableCbx.isChecked());
                setDirty();                
            }});
        row.appendChild(enableCbx);
        
        final Textbox nameBox = new Textbox();
        nameBox.setHflex("true");
        nameBox.setValue(model.getName());
        // ON_CHANGE fires once the edited text is committed, not on every keystroke, so the
        // model's name is updated only then.
        nameBox.addEventListener(Events.ON_CHANGE, new EventListener() {
            
            @Override
            public void onEvent(Event event) throws Exception {
                model.setName(nameBox.getValue());
                setDirty();
            }});
        row.appendChild(nameBox);
        
        Hbox buttonBox = new Hbox();
        
        Button modifyButton = new Button(Labels.getLabel("modify"));
        modifyButton.setImage("/images/modify_16.png");
        modifyButton.addEventListener(Events.ON_CLICK, new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                modifyAlarm(model);
            }});
        buttonBox.appendChild(modifyButton);
        
        Button deleteButton = new Button(Labels.getLabel("delete"));
        deleteButton.setImage("/images/trash_16.png");
        deleteButton.addEventListener(Events.ON_CLICK, new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                deleteAlarm(model);
            }});
        buttonBox.appendChild(deleteButton);
        
        Button duplicateButton = new Button(Labels.getLabel("duplicate"));
        duplicateButton.setImage("/images/duplicate_16.png");
        duplicateButton.addEventListener(Events.ON_CLICK, new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                duplicateAlarm(model);
            }});
        buttonBox.appendChild(duplicateButton);
        
        // The row's cells are, in order, the enable checkbox, the name box and this button box.
        row.appendChild(buttonBox);
    }
    
    @Deprecated
    private Component createDelay(final CustomAlarmModel model) {
        Hlayout layout = new Hlayout();
        final Intbox delayBox = new Intbox(model.getDelayOn());
        delayBox.setWidth("40px");
        delayBox.addEventListener(Events.ON_CHANGE, new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                model.setDelayOn(delayBox.getValue());
                setDirty();
            }});
        layout.appendChild(delayBox);
        layout.appendChild(new Label(Labels.getLabel("minutes")));
        
        return layout;
    }

}
