package com.dranomex.weblogger.protocol.selca.protocolcontroller;

/**
 * Common type of the JSON replies of the SelcaService, filled by Gson.
 */
public class BaseResponse {

}
