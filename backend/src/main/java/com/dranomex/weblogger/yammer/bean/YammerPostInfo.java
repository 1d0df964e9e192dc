/*
 * Immutable pair of a thread id and the post text, both final, set once by the constructor and
 * only read afterwards.
 */
package com.dranomex.weblogger.yammer.bean;

/**
 * Rappresenta un post ricevuto su Yammer: l'id della discussione e il testo del messaggio.
 *
 */
public class YammerPostInfo {

    private final int threadId;

    private final String message;

    public YammerPostInfo(int threadId, String message) {
        this.threadId = threadId;
        this.message = message;
    }

    public int getThreadId() {
        return threadId;
    }

    public String getMessage() {
        return message;
    }
}
