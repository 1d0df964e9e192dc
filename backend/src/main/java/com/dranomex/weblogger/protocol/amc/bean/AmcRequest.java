package com.dranomex.weblogger.protocol.amc.bean;

import com.dranomex.weblogger.protocol.amc.schema.xmod.AmcVariable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Rappresenta una richiesta su una variabile AMC.
 */
public class AmcRequest
{
    private static final Logger logger=LoggerFactory.getLogger(AmcRequest.class);

    /**
     * The variable this request targets; final, so one request always refers to the same variable.
     */
    protected final AmcVariable variable;

    /** Crea una nuova richiesta sulla variabile AMC indicata
     * 
     * @param variable la {@link AmcVariable} su cui si richiedono dati
     */
    public AmcRequest(AmcVariable variable)
    {
        this.variable=variable;
    }

    public AmcVariable getVariable()
    {
        return variable;
    }
}
