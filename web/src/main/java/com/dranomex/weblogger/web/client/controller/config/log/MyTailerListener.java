/*
 * Receives lines from an Apache Commons IO Tailer and appends each one to a shared
 * CircularStringBuffer unless muted, and logs tailer exceptions; every callback still delegates to
 * the adapter superclass.
 */
package com.dranomex.weblogger.web.client.controller.config.log;

import org.apache.commons.io.input.Tailer;
import org.apache.commons.io.input.TailerListenerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTailerListener extends TailerListenerAdapter {
    
    private static final Logger logger = LoggerFactory.getLogger(MyTailerListener.class);
    
    /**
     * When true, incoming lines are dropped instead of buffered, and nothing is kept to replay
     * them once unmuted.
     */
    private boolean mute;

    private final CircularStringBuffer buffer;

    public MyTailerListener(CircularStringBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void init(Tailer tailer) {
        super.init(tailer);
    }

    @Override
    public void fileRotated() {
        super.fileRotated();
    }

    @Override
    public void handle(String line) {
        if(!this.mute) {
            this.buffer.append(line);
        }
        
        super.handle(line);
    }

    @Override
    public void handle(Exception ex) {
        logger.error("Eccezione nel tailer", ex);
        super.handle(ex);
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
