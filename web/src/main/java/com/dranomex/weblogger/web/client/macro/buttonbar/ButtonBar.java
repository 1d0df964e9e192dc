package com.dranomex.weblogger.web.client.macro.buttonbar;

import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Messagebox;

/**
 * Bar with undo and apply buttons. After the user confirms, it forwards onUndo or onSave to the
 * listeners registered on this component.
 */
public class ButtonBar extends HtmlMacroComponent
{
	private static final Logger logger = LoggerFactory.getLogger(ButtonBar.class);

	/**
	 * When true, apply stays disabled whatever the dirty state.
	 */
	private boolean disableSave;
	
	public void setHasApply(String hasApply) {
		// Kept as a dynamic property and applied in afterCompose, once the fellow buttons exist.
		setDynamicProperty("hasApply", hasApply);
	}
	
	/**
	 * Imposta lo stato della bottoniera. In caso di dirty abilita i bottoni, altrimenti li disabilita.
	 */
	public void setDirty(boolean dirty) {
		((Button)getFellow("undoButton")).setDisabled(!dirty);
		((Button)getFellow("applyButton")).setDisabled(disableSave || !dirty);
	}
	
	/**
	 * Configurazione per disabilitare sempre il pulsante di salvataggio
	 */
	public void setDisableSave(boolean disableSave) {
		// Remembered so that later setDirty calls keep apply disabled. Set from the page, it runs
		// before afterCompose creates the buttons, and apply starts disabled anyway.
		this.disableSave = disableSave;
		if (getFellowIfAny("applyButton") != null)
			((Button)getFellow("applyButton")).setDisabled(disableSave);
	}

	@Override
	public void afterCompose()
	{
		super.afterCompose();
		
		// interpreta le proprieta' dinamiche
		if (hasDynamicProperty("hasApply")) {
			// The property arrives as a string. Anything other than "true", ignoring case, hides
			// apply.
			getFellow("applyButton").setVisible(Boolean.parseBoolean(getDynamicProperty("hasApply").toString()));
		}
	}
	
	public void onClick$undoButton()
	{
		MessageBoxUtil.showQuestion("config.confirm.undoMod", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception
			{
				// Only an OK answer forwards the event. Any other answer does nothing.
				if (event.getName().equals(Messagebox.ON_OK))
				{
					logger.debug("Confermata la richiesta di annullamento, invio l'evento ai listener");
					Iterator<?> it = getListenerIterator(ButtonBarEvents.ON_UNDO);
					while (it.hasNext())
					{
					    EventListener listener = (EventListener)it.next();
						// The event targets the parent, so listeners see the component holding the
						// bar.
						listener.onEvent(new Event(ButtonBarEvents.ON_UNDO, getParent()));
					}
				}
			}
		});		
	}
	
	public void onClick$applyButton()
	{
		MessageBoxUtil.showQuestion("config.confirmSave", new EventListener()
		{
			@Override
			public void onEvent(Event event) throws Exception
			{
				if (event.getName().equals(Messagebox.ON_OK))
				{
					logger.debug("Confermata la richiesta di salvataggio, invio l'evento ai listener");
					Iterator<?> it = getListenerIterator(ButtonBarEvents.ON_SAVE);
					while (it.hasNext())
					{
					    EventListener listener = (EventListener)it.next();
						listener.onEvent(new Event(ButtonBarEvents.ON_SAVE, getParent()));
					}
				}
			}
		});
	}
}
