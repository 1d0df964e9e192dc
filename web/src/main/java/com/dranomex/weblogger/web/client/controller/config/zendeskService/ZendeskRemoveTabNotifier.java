package com.dranomex.weblogger.web.client.controller.config.zendeskService;

import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;

import java.util.UUID;

/**
 * Interface utilizzata per notificare la rimozione di un tab.
 * Il metodo ha due overload: identificativo intero oppure UUID.
 */
public interface ZendeskRemoveTabNotifier extends RemoveTabNotifier {

	/**
	 * Notifica sull'id da rimuovere.
	 * @param id Intero dell'identificativo da rimuovere.
	 */
	@Override
	public void tabIdToRemove(int id);
	
	/**
	 * Notifica sull'id da rimuovere.
	 * @param id UUID dell'identificativo da rimuovere.
	 */
	public void tabIdToRemove(UUID id);
}
