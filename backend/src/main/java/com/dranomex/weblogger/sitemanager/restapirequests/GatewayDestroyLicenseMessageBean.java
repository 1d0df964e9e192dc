/*
 * Adds no fields, so it carries only the inherited gateway snapshot.
 */
package com.dranomex.weblogger.sitemanager.restapirequests;

public class GatewayDestroyLicenseMessageBean extends BaseGatewayMessageBean {
}
