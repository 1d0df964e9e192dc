package com.dranomex.weblogger.web.client.controller.config.zendeskService;

import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;

import java.util.UUID;

/**
 * Interface utilizzata per notificare la rimozione di un tab.
 * Utilizzare una UUID.
 */
public interface UUIDRemoveTabNotifier extends RemoveTabNotifier {

	/**
	 * Notifica sull'id da rimuovere.
	 * @param id UUID dell'identificativo da rimuovere.
	 */
	public void tabIdToRemove(UUID id);
}
