package com.dranomex.weblogger.yammer.service;

import com.dranomex.weblogger.yammer.bean.YammerGroupInfo;
import com.dranomex.weblogger.yammer.bean.YammerHttpResponse;
import com.dranomex.weblogger.yammer.bean.YammerTokenData;
import com.dranomex.weblogger.yammer.enums.YammerState;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;
import com.dranomex.weblogger.yammer.utils.YammerUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestisce l'autorizzazione per l'utilizzo del servizio Yammer
 *
 */
public class YammerService {

    private static final Logger logger = LoggerFactory.getLogger(YammerService.class);

    /**
     * Indica lo stato della connessione a Yammer
     */
    private YammerState state;

    private static final String CLIENT_ID_PLACEHOLDER = "%CID%";
    private static final String CLIENT_SECRET_PLACEHOLDER = "%CSCRT%";
    private static final String REDIRECT_URI_PLACEHOLDER = "%RURI%";
    private static final String AUTH_CODE_PLACEHOLDER = "%CODE%";

    /**
     * ID dell'utente di Yammer per l'invio messaggi
     */
    private Integer userId;

    /**
     * Authentication token valido
     */
    private String accessToken;

    /**
     * Indica lo stato di abilitazione del servizio Yammer
     */
    private boolean alarmServiceEnabled;

    /**
     * Indica lo stato di abilitazione dell'invio di messaggi con Yammer
     */
    private boolean messageServiceEnabled;

    /**
     * ID del device Xcfg di cui attendere i messaggi
     */
    private Integer deviceId;

    /**
     * The state starts as invalid and is then recomputed from the stored properties by init.
     */
    public YammerService() {
        state = YammerState.INVALID_ACCESS_TOKEN;
        init();
    }

    public boolean isYammerAlarmServiceEnabled() {
        return alarmServiceEnabled;
    }

    public void setYammerAlarmServiceEnabled(boolean enable) {
        logger.debug("Abilitazione allarmi Yammer: {}", enable);
        this.alarmServiceEnabled = enable;
    }

    public boolean isYammerMessageServiceEnabled() {
        return messageServiceEnabled;
    }

    public void setYammerMessageServiceEnabled(boolean enable) {
        logger.debug("Abilitazione messaggi Yammer: {}", enable);
        this.messageServiceEnabled = enable;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    /**
     * Ritorna lo stato del servizio Yammer
     *
     * @return
     */
    public YammerState getState() {
    	return state;
    }

    /*
     * Recupera l'indirizzo di login per l'autorizzazione dell'app
     */
    public String getLoginUrl(String clientId, String redirectUri) {
        // Placeholders are replaced literally. A null argument leaves its placeholder in the URL,
        // and a missing template gives null.
        String url = YammerPropertiesConfiguration.getYammerLoginURL();
        url = StringUtils.replace(url, CLIENT_ID_PLACEHOLDER, clientId);
        url = StringUtils.replace(url, REDIRECT_URI_PLACEHOLDER, redirectUri);
        return url;
    }

    /*
     * Recupera l'indirizzo di richiesta dell'access token
     */
    public String getAccessTokenUrl(String clientId, String clientSecret, String authCode) {
        // Same rule as getLoginUrl. All three placeholders must be in the template for the token
        // request to be complete.
        String url = YammerPropertiesConfiguration.getYammerAccessTokenURL();
        url = StringUtils.replace(url, CLIENT_ID_PLACEHOLDER, clientId);
        url = StringUtils.replace(url, CLIENT_SECRET_PLACEHOLDER, clientSecret);
        url = StringUtils.replace(url, AUTH_CODE_PLACEHOLDER, authCode);
        return url;
    }

    /*
     * Recupera l'indirizzo di richiesta per la postazione di un messaggio
     */
    public String getPostMessageUrl() {
        return YammerPropertiesConfiguration.getYammerPostMessageURL();
    }

    /**
     * Recupera l'indirizzo al quale ricevere il codice per l'autorizzazione dell'applicazione
     *
     * @return
     */
    public String getRedirectURI() {
        return YammerPropertiesConfiguration.getYammerRedirectURI();
    }

    /*
     * Richiede gli access token Yammer
     */
    public void requestTokens(String clientId, String clientSecret, String authorizationCode) throws Exception {
        logger.debug("Richiesta token a partire dal codice di autorizzazione");
        String url = getAccessTokenUrl(clientId, clientSecret, authorizationCode);
        // No Authorization header is sent, since no token exists yet at this step.
        YammerHttpResponse httpGetResponse = YammerUtils.httpGet(url, null);
        String reply = httpGetResponse.getResponse();
        logger.debug("Risposta alla richiesta del token: " + httpGetResponse.getResponseCode());

        YammerTokenData data = new YammerTokenData(reply);
        if (httpGetResponse.getResponseCode() != 200 || !data.isValid()) {
            logger.error("Ricevuta risposta non valida alla richiesta del token Yammer: {}", reply);
            throw new RuntimeException("Ricevuta risposta non valida alla richiesta del token Yammer");
        }
        // The new token and user id are held only in memory. persist must be called to write them
        // to the properties.
        userId = data.getUserId();
        accessToken = data.getAccessToken();
        state = YammerState.OK;
    }

    /**
     * Ricava le informazioni sui gruppi Yammer
     *
     * @return
     * @throws Exception
     */
    public List<YammerGroupInfo> requestGroups() throws Exception {
        // Uses the in-memory token, so it reflects the last init or requestTokens, not a value
        // written to the properties later.
        return YammerUtils.requestGroups(accessToken);
    }

    /*
     * Recupera le informazioni relative allo stato dell'accesso
     */
    public void init() {
        logger.debug("Inizializzazione Yammer da file properties");
        userId = YammerPropertiesConfiguration.getUserId();
        deviceId = YammerPropertiesConfiguration.getDeviceId();
        accessToken = YammerPropertiesConfiguration.getAccessToken();
        alarmServiceEnabled = YammerPropertiesConfiguration.isYammerAlarmServiceEnabled();
        messageServiceEnabled = YammerPropertiesConfiguration.isYammerMessageServiceEnabled();
        // Only null counts as a missing token. The getter already turns a blank property into
        // null, so a blank value also gives INVALID_ACCESS_TOKEN.
        state = (accessToken != null) ? YammerState.OK : YammerState.INVALID_ACCESS_TOKEN;
    }

    /*
     * Cancella le informazioni relative all'accesso
     */
    public void clear() {
        // Resets only the in-memory fields. The stored properties keep their values until persist
        // writes the cleared ones.
        logger.debug("Clear Yammer service");
        userId = null;
        accessToken = null;
        alarmServiceEnabled = false;
        messageServiceEnabled = false;
        deviceId = null;
        state = YammerState.INVALID_ACCESS_TOKEN;
    }

    /*
     * Salva le informazioni relative all'accesso
     */
    public void persist() {
        logger.debug("Persist Yammer data");
        // Null ids and a null token remove their keys rather than being written, as the setters
        // handle null that way. The two flags are always written.
        YammerPropertiesConfiguration.setUserId(userId);
        YammerPropertiesConfiguration.setDeviceId(deviceId);
        YammerPropertiesConfiguration.setAccessToken(accessToken);
        YammerPropertiesConfiguration.setYammerAlarmServiceEnabled(alarmServiceEnabled);
        YammerPropertiesConfiguration.setYammerMessageServiceEnabled(messageServiceEnabled);
    }
}
