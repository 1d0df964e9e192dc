/*
 * Renders each YammerGroupInfo as a grid row holding its id, network name, full name and a
 * checkbox that reflects the group's enable flag. Checking or unchecking writes the new state to
 * YammerPropertiesConfiguration and then to the bean. The renderer also keeps a list of
 * GroupSelectionListener objects. render never notifies them; only fireGroupSelectionListeners
 * does.
 */
package com.dranomex.weblogger.web.client.controller.config.yammer.renderer;

import com.dranomex.weblogger.web.client.controller.config.yammer.CheckedGroupEvent;
import com.dranomex.weblogger.web.client.controller.config.yammer.GroupSelectionListener;
import com.dranomex.weblogger.yammer.bean.YammerGroupInfo;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;

/**
 * Classe che si occupa di segnalare mediante il modello le scelte effettuate dall'utente
 * tramite la selezione dei gruppi.
 */
public class YammerGroupsRenderer implements RowRenderer {

	public void render(Row row, Object data) throws Exception {
		// A null data object leaves the row without cells.
		if (data != null) {
			final YammerGroupInfo displayData = (YammerGroupInfo)data;

			Label networkId = new Label(Integer.toString(displayData.getId()));
			row.appendChild(networkId);

			Label networkNameLabel = new Label(displayData.getNetworkName());
			row.appendChild(networkNameLabel);

			Label groupName = new Label(displayData.getFullName());
			row.appendChild(groupName);

			Checkbox checkbox = new Checkbox();
			// The id embeds the group id; for example, group 42 gives yammerGroup_42_checkbox.
			checkbox.setId("yammerGroup_" + displayData.getId() + "_checkbox");
			checkbox.setChecked(displayData.isEnable());
			checkbox.addEventListener("onCheck", new EventListener() {

				public void onEvent(Event event) throws Exception {
					CheckEvent ce = (CheckEvent)event;
					// The listener captures displayData, so each checkbox updates only its own
					// group, first in the properties and then in the bean.
					YammerPropertiesConfiguration.setYammerEnabledGroup(displayData.getId(), ce.isChecked());
					displayData.setEnable((ce.isChecked()));
				}
			});

			row.appendChild(checkbox);
		}
	}

	public void fireGroupSelectionListeners(YammerGroupInfo data) {
		CheckedGroupEvent event = new CheckedGroupEvent(data);
		for (GroupSelectionListener l : ll) {
			l.selectedVariable(event);
		}
	}

	private final List<GroupSelectionListener> ll = new ArrayList<GroupSelectionListener>();

	public void addGroupSelectionListener(GroupSelectionListener l) {
		// Null and already registered listeners are ignored, so a listener is notified at most
		// once per fire.
		if (l != null && !ll.contains(l)) {
			ll.add(l);
		}
	}

	public void removeGroupSelectionListener(GroupSelectionListener l) {
		ll.remove(l);
	}

}
