package com.dranomex.weblogger.web.client.controller.config.dropbox;

import com.dranomex.weblogger.dropbox.DropboxService;

/**
 * Immutabile
 */
class DropboxInfo {
    private final DropboxService.State state;
    /**
     * Empty unless the state was OK and the owner could be read.
     */
    private final String accountOwner;
    private final boolean authorized;
    
    public DropboxInfo(DropboxService.State state, String accountOwner, boolean authorized) {
        this.state = state;
        this.accountOwner = accountOwner;
        this.authorized = authorized;
    }
    
    /** @return Lo stato del servizio Dropbox */
    public DropboxService.State getState() {
        return state;
    }
    
    /** @return Il nome del proprietario del servizio Dropbox */
    public String getAccountOwner() {
        return accountOwner;
    }
    
    /** @return True se il servizio è stato autorizzato su Dropbox */
    public boolean isAuthorized() {
        return authorized;
    }
}
