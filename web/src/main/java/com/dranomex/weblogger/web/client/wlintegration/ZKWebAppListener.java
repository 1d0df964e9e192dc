package com.dranomex.weblogger.web.client.wlintegration;

import com.dranomex.weblogger.web.client.AppContext;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.WebAppInit;

/**
 * Classe che viene chiamata dopo l'avvio dell'application context di ZK e
 * prima di qualsiasi rendering della pagina
 *
 */
public class ZKWebAppListener implements WebAppInit {
    private static final Logger logger = LoggerFactory
            .getLogger(ZKWebAppListener.class);

    @Override
    public void init(WebApp wapp) throws Exception {

        // Sets the default locale for the whole JVM, not only ZK, before any page is rendered, so
        // later locale-dependent formatting in this process uses Italian.
        Locale.setDefault(new Locale("it"));

        logger.debug("ZK WebApp initialization - Avvio asincrono WebLogger");
        // Recupera il controller per WebLogger dal context Spring
        WebLoggerController wlCtl = AppContext.getApplicationContext()
                .getBean(WebLoggerController.class);
        // Fa partire WebLogger
        wlCtl.asyncStartWeblogger(false);
    }
}
