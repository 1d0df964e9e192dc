package com.dranomex.weblogger.web.client.controller.config.vars.editor;

import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableDependencies;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * Evento di aggiornamento editor variabili. Il nome di questo evento deve essere rinominato associando un prefisso
 * (i.e on, onClick, onXyz). Il metodo richiedente dovr&agrave; essere annotato nel controller corrispondente con
 * l&rsquo;annotazione <code>@ZkEvent(event = "onUpdateVariableEditor", id="...")</code>.
 *
 */
public class UpdateVariableEditorEvent extends Event
{
    /** Nome dell'evento */
    public static final String NAME = "onUpdateVariableEditor";

    /** ID del dispositivo di cui visualizzare le variabili */
    private final int deviceId;

    /** ID del blocco da selezionare di default */
    private final String blockName;

    /** Catalogo variabili usato per definire l'elenco visibile */
    private final XvarService writableXvarService;

    /** Catalogo autorizzazioni utilizzato per definire l'elenco editabile */
    private final AuthorizationsService authService;

    /** Gestore delle dipendenze tra variabili */
    private final VariableDependencies variableDependencies;

    /**
     * When true, the controller refreshes only times and values and ignores the services, device
     * and block carried here.
     */
    private final boolean lightUpdate;

    public UpdateVariableEditorEvent(
            Component target,
            VariableDependencies variableDependencies,
            XvarService writableXvarService,
            int deviceId,
            String blockName,
            boolean lightUpdate,
            AuthorizationsService authService)
    {
        // No data payload. Everything travels in the fields below.
        super(NAME, target, null);

        this.deviceId = deviceId;
        this.blockName = blockName;
        this.variableDependencies = variableDependencies;
        this.writableXvarService = writableXvarService;
        this.authService = authService;
        this.lightUpdate = lightUpdate;
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    /**
     * Recupera l'ID del blocco da selezionare di default
     * @return
     */
    public String getBlockName()
    {
        return blockName;
    }

    /**
     * Recupera il catalogo variabili (quello usato per definire l'elenco visibile)
     * @return
     */
    public XvarService getWritableXvarService()
    {
        return writableXvarService;
    }

    /**
     * Recupera il catalogo autorizzazioni (che definisce quais variabili rendere editabili)
     * @return
     */
    public AuthorizationsService getAuthorizationService() {
        return authService;
    }

    /**
     * Recupera il gestore delle dipendenze tra variabili
     * @return
     */
    public VariableDependencies getVariableDependencies()
    {
        return variableDependencies;
    }

	/**
	 * Indica se e' stata richiesta una modalita' di aggiornamento leggera dell'editor. Per
	 * "leggera" si intende ricalcolare gi valori delle variabili mantenendo il filtro a blocchi
	 * e di ricerca, evitando quindi l'azzeramento (anche della selezione in lettura).
	 *
	 * @return true se richiesta attivazione lightUpdate.
	 */
	public boolean isLightUpdate() {
		return lightUpdate;
	}
}
