package com.dranomex.weblogger.web.client.controller.history;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;

/**
 * Interfaccia di implementazione della stragia di estrazione dei dati
 *	per la grid di visualizzazione dello storico delle notifiche.
 * @param T tipo di entità da estrarre dal DB
 * @param N tipo di bean di rendering da popolare per la grid
 */
public interface AlarmsDataRetriever<T, N> {

	/**
	 * Returns one page of matching entities. The controller passes the zero-based active page of a
	 * ZK Paging and that pager's page size.
	 */
	Page<T> getData(QueryFilterBean queryFiler, int pageNumber, int pageSize);

	/**
	 * Genera la lista di bean da affidare al renderer
	 * @param data entita' estratte dal repository
	 * @return lista di bean
	 */
	List<N> populateNotifications(Collection<T> data);
}
