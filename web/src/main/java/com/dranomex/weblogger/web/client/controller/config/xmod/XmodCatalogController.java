package com.dranomex.weblogger.web.client.controller.config.xmod;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.macro.xmodcatalog.XmodCatalogComponent;
import com.dranomex.weblogger.web.client.macro.xmodcatalog.event.XmodCatalogSelectionEvent;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.util.DeviceUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodCatalogHandler;
import com.dranomex.weblogger.xml.xmod.XmodKey;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Window;

/**
 * Controller per la finestra di gestione del catalogo degli xmod, dove è
 * possibile aggiungerne uno tramite una finestra modale, vederli tutti insieme
 * o eliminare uno con tutta l'informazione o il contenuto relativo.
 *
 */
@Controller
@ZkController(name = "xmodCatalogCtl")
public class XmodCatalogController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(XmodCatalogController.class);
    /**
     * l'xmod selezionato nel catalogo
     */
    private XmodData selectedXmod;
    @ZkComponent
    private XmodCatalogComponent xmodCatalogComponent;
    /**
     * l'handler del catalogo degli xmod, a cui applicare un metodo di gestione
     */
    private XmodCatalogHandler xmodCatalogHandler;

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        logger.debug("doAfterCompose");
        // One handler per page, built from the trust store and common key, is used for every
        // delete.
        this.xmodCatalogHandler = new XmodCatalogHandler(KeyStoreLoader.getInstance().getTrustStore(), KeyStoreLoader.getInstance().getCommonKey());
        /* Listener per la selezione nella lista di un xmod */
        this.xmodCatalogComponent.addEventListener("onXmodCatalogSelection", new EventListener() {
            @Override
            public void onEvent(final Event event) throws Exception {
                logger.debug("Ricevuto evento di selezione device");
                // The event on this name is assumed to always be a XmodCatalogSelectionEvent; any
                // other type fails the cast.
                onDeviceSelected(((XmodCatalogSelectionEvent) event).getSelection());
            }
        });
        /* nascondi il bottone in caso di catalogo bloccato */
        Component addXmodButton;
        // With a locked catalog the add button is hidden. Any exception, such as a missing license
        // entry or a missing button, is swallowed, and the button keeps its visibility from the
        // page.
        try {
            final boolean visibleForLocked = WebLoggerRegistry.get(LicenseInfo.class).isLockedCatalog();
            addXmodButton = self.getFellow("addXmodButton");
            addXmodButton.setVisible(!visibleForLocked);
        } catch (final Exception e) {
            // tutti i tipi

        }
    }

    /* ADD XMOD OPERATION */
    /**
     * Gestisce l'operazione di inserimento di un nuovo xmod oppure di un file
     * zip contenente xmod
     *
     * @param event l'evento click del bottone
     */
    @ZkEvent(id = "addXmodButton")
    public void onAddXmod(final Event event) {
        /* Parametri per passare un children notifier tra i controller */
        final Map<String, Object> args = new HashMap<String, Object>();
        // Only OK is overridden, so cancelling the popup leaves the list as it is. The key must
        // match the one AddXmodController reads.
        args.put(AddXmodController.POPUP_CLOSE_NOTIFIER, new PopupCloseNotifierAdapter() {
            @Override
            public void onOkPressed() {
                updateUI();
            }
        });
        // Created with no parent, then made modal. If doModal fails, the error is shown instead.
        final Window window = (Window) Executions.createComponents("/config/informations/addXmodPopup.zul", null, args);
        try {
            window.doModal();
        } catch (final Exception e) {
            logger.error("Errore durante l'apertura della finestra modale di inserimento xmod", e);
            MessageBoxUtil.showError("errMsg.genericError");
        }
    }

    /**
     * Aggiorna gli xmod visualizzati nella lista del componente del catalogo
     * degli xmod
     */
    private void updateUI() {
        logger.debug("update");
        // Delete is disabled after every refresh, so deleting again requires a fresh selection and
        // never acts on a stale or removed xmod.
        this.xmodCatalogComponent.update();
        // disabilita il bottone di delete
        ((Button) self.getFellow("deleteXmodButton")).setDisabled(true);
    }

    /* DELETE XMOD OPERATION */
    /**
     * Gestisce l'operazione di cancellazione di un xmod, mostrando dapprima uno
     * schermo di conferma.
     *
     */
    @ZkEvent(id = "deleteXmodButton")
    public void deleteXmod() {
        // This relies on selectedXmod being set; the delete button is enabled only by
        // onDeviceSelected.
        MessageBoxUtil.showWarningQuestion("config.xmodCatalog.delete.confirmMsg", new Object[]{
            DeviceUtils.getDeviceLabel(selectedXmod)}, new org.zkoss.zk.ui.event.EventListener() {
                @Override
                public void onEvent(final Event event) throws Exception {
                    /* ok per la conferma per cancellare */
                    if (event.getName().equals("onOK")) {
                        logger.debug("Controllo se l'xmod con id {} è usato", selectedXmod.getXmodId());
                        // An xmod is identified by supplier, model, device version and protocol.
                        // It is deleted only when no configured device uses that key.
                        final XmodKey xmodKey = new XmodKey(selectedXmod.getSupplier(), selectedXmod.getModel(), selectedXmod.getDeviceVersion(), selectedXmod.getProtocol());
                        if (WebLoggerRegistry.get(XcfgService.class).getDevices(xmodKey).isEmpty()) {
                            // If the delete fails, the error is shown and the list is not
                            // refreshed, so the selection stays.
                            if (!xmodCatalogHandler.delete(selectedXmod.getXmodId())) {
                                MessageBoxUtil.showError("config.xmodCatalog.delete.errMsg");
                                return;
                            }
                            updateUI();
                        } else {
                            logger.debug("Xmod in uso");
                            MessageBoxUtil.showWarning("config.xmodCatalog.delete.xmodInUseMsg");
                        }
                    }
                }
            });
    }

    /* SELECTED DEVICE UPDATE */
    /**
     * Imposta il selected device dopo un evento di selezione
     *
     * @param selectedXmod l'xmod selezionato nella lista del catalogo degli
     * xmod
     */
    private void onDeviceSelected(final XmodData selectedXmod) {
        // abilita il bottone di delete
        ((Button) this.self.getFellow("deleteXmodButton")).setDisabled(false);
        // The button is enabled before the field is set. Both happen in the same event, so no
        // delete can see the old value.
        this.selectedXmod = selectedXmod;
    }
}
