package com.dranomex.weblogger.web.client.api;

/**
 *
 * Eccezione generata se viene chiamato un servizio che deve essere autorizzato
 * senza licenza valida
 *
 */
@SuppressWarnings("serial")
public class UnlicensedAPIException extends RuntimeException {

}
