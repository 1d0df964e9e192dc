package com.dranomex.weblogger.yammer.observer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.protocol.yammer.schema.xmod.YammerVariableType;
import com.dranomex.weblogger.yammer.bean.YammerMessage;
import com.dranomex.weblogger.yammer.bean.YammerOpenThreadMessage;
import com.dranomex.weblogger.yammer.bean.YammerReplyMessage;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;
import com.dranomex.weblogger.yammer.utils.YammerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * La classe è responsabile della gestione delle notifiche su una variabile Weblogger (ossia la variabile 'Nuovo messaggio')
 * segnalate da parte del dispositivo remoto con cui la variabile è associata. Al verificarsi di un cambiamento di stato della 
 * variabile, l'observer si occupa di costruire un messaggio su Yammer in modo da propagare la notifica all'utente configurato.
 *
 */
public class YammerDataObserver implements Observer {

	private final static Logger logger = LoggerFactory.getLogger(YammerDataObserver.class);
	/**
	 * Guarded by this observer's monitor. Every access goes through a synchronized method.
	 */
	private volatile List<YammerMessage> messages;
	
	public YammerDataObserver() {
		this.messages = new ArrayList<YammerMessage>();
	}
      
    @Override
    public synchronized void update(Observable observable, Object arg) {
    	// The notifier must be the Data of the observed variable. Any other Observable throws
    	// ClassCastException, which is caught below.
    	Data data = (Data)observable;
    	try {
        	Integer deviceId = YammerPropertiesConfiguration.getDeviceId();
        	// A null or blank value produces no message. This covers the empty string that
        	// YammerPostPoller.updateVariables writes to reset this variable.
        	if (deviceId != null && data.getValue() != null && StringUtils.isNotBlank(data.getValue().toString())) {
            	String replyMessage = data.getValue().toString();
            	// A positive received post id turns the text into a reply to that post. Otherwise
            	// one new thread is opened in each listed group.
            	Integer replyPostId = getReplyPostId(deviceId); 
            	if (replyPostId != null) {
                	logger.info("notifica variabile su device {}: post id {}, testo {}", deviceId, replyPostId, replyMessage);
                	messages.add(new YammerReplyMessage(replyMessage, replyPostId));
            	} else {
    		    	List<Integer> replyGroupIds = getReplyGroupId(deviceId);
                	for (Integer groupId : replyGroupIds) {
        		    	messages.add(new YammerOpenThreadMessage(replyMessage, groupId));
                	}
            	}
        	}
		} catch (Exception e) {
			// Exceptions are logged and swallowed so that a bad notification never propagates back
			// into the data buffer that fired it.
			logger.error("Errore durante la notifica dell'aggiornamento variabile", e);
		}
    }
    
    /**
     * 
     * Restituisce l'id del messaggio (post) a cui rispondere (Reply Message)
     * 
     * @param 	deviceId			L'id del dispositivo remoto
     * @return	L'id del post relativo al messaggio di risposta, oppure null se non valido
     */
    private Integer getReplyPostId(int deviceId) {
    	Integer replyPostId = null;
    	String globalId = YammerUtils.getGlobalId(deviceId, YammerVariableType.RECEIVED_POST_ID);
    	DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
    	Data postIdData = dataBuffer.getData(globalId);
    	
    	// Only Number values are accepted. Zero or a negative id gives null, and 0 is the reset
    	// value written by YammerPostPoller.
    	if (postIdData.getValue() instanceof Number) {
        	Number number = (Number)postIdData.getValue();
        	replyPostId = (number.intValue() > 0) ? number.intValue() : null;
    	} else {
    		logger.error("Il dato della variabile " + YammerVariableType.RECEIVED_POST_ID + " non è un number");
    	}
    	
    	return replyPostId;
    }
    
    /**
     * 
     * Restituisce la lista di id dei gruppi a cui rispondere per il device riferito come parametro d'azione
     * 
     * @param 	deviceId			L'id del dispositivo remoto
     * @return	La lista degli id dei gruppi a cui rispondere
     */
    private List<Integer> getReplyGroupId(int deviceId) {
    	String globalId = YammerUtils.getGlobalId(deviceId, YammerVariableType.RECEIVED_POST_GROUPS);
    	DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
    	Data postIdData = dataBuffer.getData(globalId);
    	List<Integer> replyPostGroupIds = new ArrayList<Integer>();
    	
    	// The value is a semicolon-separated list. For example "3;7;x" yields [3, 7], and "x" is
    	// logged and skipped. Integer.valueOf does not trim, so " 7" is rejected too. An empty
    	// string yields an empty list, so no message is queued.
    	if (postIdData.getValue() instanceof String) {
        	String stringValue = (String)postIdData.getValue();
        	String[] split = stringValue.split(";");
        	for (String string : split) {
        		try {
                	replyPostGroupIds.add(Integer.valueOf(string));
				} catch (NumberFormatException nfe) {
					logger.error("Impossibile parsare il group ID " + string);
				}
			}
    	} else {
    		logger.error("Il dato della variabile " + YammerVariableType.RECEIVED_POST_GROUPS + " non è uno String");
    	}
    	
    	return replyPostGroupIds;
    }
    
	// *********************************************************************************************************************************
	// *                                                   PUBLIC INTERFACE
	// *********************************************************************************************************************************
	
	/**
	 * 
	 * Restituisce la lista di messaggi contenuti sulla struttura dati {@link #messages} e svuota la lista stessa. Ad ogni messaggio 
	 * corrisponde una notifica di aggiornamento rilevato su una variabile Weblogger.
	 * 
	 * @return	La lista dei messaggi
	 */
	public synchronized List<YammerMessage> getMessages() {
    	// Same drain pattern as YammerAlarmObserver.getEvents: each message is returned once, in a
    	// read-only copy.
    	List<YammerMessage> tmpMessages = new ArrayList<YammerMessage>(messages);
    	messages.clear();
    	return Collections.unmodifiableList(tmpMessages);
	}
    
}
