/*
 * Renders each UpdateInfo row of a ZK listbox as two cells: the file name and either a state label
 * or an update button. Subclasses supply makeUpdate, which the button's click listener calls with
 * that row's UpdateInfo. Component IDs are built from the file name, so two rows with the same
 * file name would produce clashing IDs within one ID space.
 */
package com.dranomex.weblogger.web.client.controller.config.info;

import com.dranomex.weblogger.web.client.ui.util.UIUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

/**
 * A simple ListBox renderer.
 * Derived classes have to implement makeUpdate() method.
 * 
 *
 */
public abstract class UpdateListboxRenderer implements ListitemRenderer{

	// logger
	private static final Logger logger=LoggerFactory.getLogger(UpdateListboxRenderer.class); 
	
	/**
	 * @param removableFileInfoObject The file to update and the information about it
	 */
	public abstract void makeUpdate(UpdateInfo removableFileInfoObject);
	
	@Override
	public void render(Listitem item, Object data) throws Exception {
		renderItem(item, data);

	}

	private void renderItem(Listitem listItem, Object rowObject){

		// The model must hold UpdateInfo objects; any other element type fails this cast with a
		// ClassCastException.
		final UpdateInfo removableFileInfo=(UpdateInfo)rowObject;

		listItem.setId(getListitemId(removableFileInfo));

		// Storing the UpdateInfo as the item value lets code that holds the Listitem get back its
		// row object.
		listItem.setValue(removableFileInfo);

		listItem.appendChild(UIUtils.wrapInListcell(createRowLabel(removableFileInfo)));//row name label
		listItem.appendChild(UIUtils.wrapInListcell(createUpdateButton(removableFileInfo)));//update button or state label

	}

	private Component createUpdateButton (final UpdateInfo updateInfoObject){
		// Files that cannot be updated get a plain label and no button, so makeUpdate is never
		// reached for them. The label text comes from one of two label keys, chosen by isActual.
		if(!updateInfoObject.isCanUpdate()){
			//display actual or obsolete state
			return new Label(Labels.getLabel(updateInfoObject.isActual() ? "config.info.update.actual" : "config.info.update.obsolete"));
		}

		Button btt= new Button();
		btt.setId(getUpdateButtonId(updateInfoObject));
		btt.setLabel(Labels.getLabel("update"));
		btt.setImage("/images/refresh.png");
		// The listener captures the final row object, so each button updates exactly the file it
		// was rendered for.
		btt.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				makeUpdate(updateInfoObject);

			}
		});
		return btt;
	}

	private Label  createRowLabel(UpdateInfo updateInfoObject){
		Label label= new Label(updateInfoObject.getFile().getName());
		label.setId(getRowLabelId(updateInfoObject));

		return label;
	}

	private static String getListitemId(UpdateInfo updateInfoObject){
		// For example, a file named log.txt yields _lilog.txt. The three different prefixes keep
		// the item, button and label IDs for the same file apart.
		return "_li"+updateInfoObject.getFile().getName();
	}
	private static String getUpdateButtonId(UpdateInfo updateInfoObject){
		return "_delbtt"+updateInfoObject.getFile().getName();
	}
	private static String getRowLabelId(UpdateInfo updateInfoObject){
		return "_devlbl"+updateInfoObject.getFile().getName();
	}
}
