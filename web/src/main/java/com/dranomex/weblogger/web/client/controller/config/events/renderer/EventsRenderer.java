/*
 * Abstract ZK row renderer for the events grid. For each EventModel it builds an enable checkbox,
 * a read-only id label, a name textbox, and modify, delete and duplicate buttons. The checkbox and
 * textbox write straight into the same model instance and then call setDirty. The buttons pass
 * that instance to the abstract hooks, which the subclass implements to act on its own list and
 * state.
 */
package com.dranomex.weblogger.web.client.controller.config.events.renderer;

import com.dranomex.weblogger.web.client.controller.config.events.model.EventModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Textbox;

public abstract class EventsRenderer implements RowRenderer {
    private static final Logger logger = LoggerFactory.getLogger(EventsRenderer.class);

    /**
     * Called after any inline edit, so the subclass knows there are unsaved changes.
     */
    public abstract void setDirty();

    public abstract void deleteEvent(EventModel toRemove);

    public abstract void duplicateEvent(EventModel toDuplicate);

    public abstract void modifyEvent(EventModel toModify);

    @Override
    public void render(final Row row, final Object data) throws Exception {
        // The grid's data items must be EventModel instances, or this cast throws
        // ClassCastException.
        final EventModel model = (EventModel) data;

        logger.debug("Rendering evento con id {}", model.getEventId());

        // Abilitazione
        
        Checkbox enableCbx = new Checkbox();
        enableCbx.setChecked(model.isEnabled());
        enableCbx.addEventListener("onCheck", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Each row's listeners hold on to that row's model, so a check or uncheck changes
                // the model right away, with no separate save step.
                model.setEnabled(enableCbx.isChecked());
                setDirty();
            }
        });
        
        row.appendChild(enableCbx);

        Label idEvent = new Label();
        idEvent.setHflex("true");
        // The id is shown as text only and cannot be edited in the row.
        idEvent.setValue(String.valueOf(model.getEventId()));
        row.appendChild(idEvent);

        // Nome
        Textbox nameBox = new Textbox();
        nameBox.setHflex("true");
        nameBox.setValue(model.getName());
        // ZK fires onChange once the textbox value has changed and the box loses focus, so the
        // name is written per completed edit, not per keystroke.
        nameBox.addEventListener("onChange", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                model.setName(nameBox.getValue());
                setDirty();
            }
        });
        row.appendChild(nameBox);

        // Impostazioni

        Hbox buttonBox = new Hbox();

        Button modifyButton = new Button(Labels.getLabel("modify"));
        modifyButton.setImage("/images/modify_16.png");
        modifyButton.addEventListener("onClick", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Passes the live model, so any change the subclass makes to it shows up in this
                // row's data.
                modifyEvent(model);
            }
        });
        buttonBox.appendChild(modifyButton);

        Button deleteButton = new Button(Labels.getLabel("delete"));
        deleteButton.setImage("/images/trash_16.png");
        deleteButton.addEventListener("onClick", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                // Deleting is left to the subclass, which owns the list backing the grid.
                deleteEvent(model);
            }
        });
        buttonBox.appendChild(deleteButton);

        Button duplicateButton = new Button(Labels.getLabel("duplicate"));
        duplicateButton.setImage("/images/duplicate_16.png");
        duplicateButton.addEventListener("onClick", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                // The subclass can use the EventModel copy constructor to make an independent
                // duplicate.
                duplicateEvent(model);
            }
        });
        buttonBox.appendChild(duplicateButton);

        row.appendChild(buttonBox);
    }

    private Component createDelay(final EventModel model) {
        Hlayout layout = new Hlayout();

        Intbox delayBox = new Intbox(model.getDelayOn());
        delayBox.setWidth("40px");
        delayBox.addEventListener("onChange", new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                model.setDelayOn(delayBox.getValue());
                setDirty();
            }
        });

        layout.appendChild(delayBox);
        layout.appendChild(new Label(Labels.getLabel("minutes")));

        return layout;
    }
}
