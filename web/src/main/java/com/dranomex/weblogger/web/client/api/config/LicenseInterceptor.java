/*
 * Gates REST calls on the license in the CXF receive phase. A fixed set of license, info,
 * heartbeat and LoRaWAN send paths passes unchecked. Any other request passes only when the
 * LicenseInfo held in WebLoggerRegistry allows the REST API; otherwise UnlicensedAPIException is
 * thrown.
 */
package com.dranomex.weblogger.web.client.api.config;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.config.registry.WebLoggerRegistryException;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.web.client.api.UnlicensedAPIException;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

public class LicenseInterceptor extends AbstractPhaseInterceptor<Message> {

    public LicenseInterceptor() {
        super(Phase.RECEIVE);
    }

    @Override
    public void handleMessage(Message message) throws Fault {
        // String.valueOf turns a missing URI into the text "null", which matches no exempt path
        // and is therefore checked against the license.
        String uri = String.valueOf(message.get(Message.REQUEST_URI));
        // Se il messaggio e' una activate o una info non limito la richiesta
        if (uri.equalsIgnoreCase("/api/v2/license/info") || uri.equalsIgnoreCase("/api/v2/license/activate") || uri.equalsIgnoreCase("/api/v2/info") || uri.equalsIgnoreCase("/api/v2/heartbeat") || uri.equalsIgnoreCase("/api/v2/lorawan/sendjson")) {
            return;
        }
        // Controllo che l'api sia consentita
        try {
            final LicenseInfo license = (LicenseInfo) WebLoggerRegistry.get(LicenseInfo.class);
            if (!license.isRestAPI()) {
                throw new UnlicensedAPIException();
            }
        } catch (WebLoggerRegistryException e) {
            // A failed registry lookup is handled the same way as a license without the REST API.
            throw new UnlicensedAPIException();
        }
    }
}
