/*
 * Links the logger to a Microsoft account through the OAuth authorization-code flow and uploads
 * backup files to a OneDrive folder through Microsoft Graph. init loads settings and tokens into
 * fields, and only persist writes them back, so changes in between live only in this instance. The
 * usual order is getLoginUrl, then requestTokens with the returned code (or refreshTokens later),
 * then createAppFolder and uploadFile, then persist.
 */
package com.dranomex.weblogger.msgraph;

import com.dranomex.weblogger.msgraph.beans.MsDriveData;
import com.dranomex.weblogger.msgraph.beans.MsLoginData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logica di gestione Microsoft Graph per salvare file su OneDrive.
 */
public class MsGraphService {

  /**
   * Stato della connessione del service con Microsoft.
   */
  public enum State {
    /**
     * OK is set by init when both tokens are loaded and after a successful token exchange;
     * INVALID_ACCESS_TOKEN is set by init otherwise and by clear. A failed HTTP call leaves the
     * state unchanged.
     */
    OK, INVALID_ACCESS_TOKEN
  }

  private static final Logger log = LoggerFactory.getLogger(MsGraphService.class);

  /**
   * This is the connect timeout and the read timeout of every request, so a stalled server fails a
   * call after about 20 s instead of blocking it.
   */
  private static int CONNECTION_TIMEOUT_MILLIS = 20000; // 20 secondi
  public static int MAX_UPLOAD_FILE_SIZE = 4 * 1024 * 1024; // 4MB

  /**
   * These fields are a snapshot taken by init; setters and token calls change only them until
   * persist is called.
   */
  private String appKey; // application ID
  private String clientSecret;
  private String redirectUri;
  private String accessToken;
  private String refreshToken;
  private boolean enableBackup;
  private String backupFolder; // nome della folder dell'applicazione
  private State state = State.INVALID_ACCESS_TOKEN;

  /**
   * Costruisce un nuovo client di OneDrive.
   */
  public MsGraphService() {
    init();
    log.debug("Creato MsGraphService con appKey={}, clientSecret={}, accessToken={}, refreshToken={}", appKey, (clientSecret != null), (accessToken != null), (refreshToken != null));
  }

  public boolean isOneDriveBackupEnabled() {
    return this.enableBackup;
  }

  public void setOneDriveBackupEnabled(boolean enable) {
    log.debug("Abilitazione backup OneDrive Business: {}", enable);
    this.enableBackup = enable;
  }

  public String getOneDriveFolder() {
    return this.backupFolder;
  }

  /**
   * The encoded name is used in Graph URL paths and in the folder-creation body, e.g. "Backup
   * WL01" becomes "Backup%20WL01".
   */
  public String getEncodedOneDriveFolder() {
    return encode(this.backupFolder);
  }

  public State getState() {
    return this.state;
  }
  
  /**
   * The scope is already percent-encoded and includes offline_access, which is what lets the token
   * endpoint return a refresh token. redirectUri goes in raw, and requestTokens sends the same raw
   * value, since OAuth requires the two to match.
   */
  public String getLoginUrl() {
    return MsGraphPropertiesConfiguration.getMsLoginRoot() + "/authorize?client_id=" + appKey + "&scope=https%3A%2F%2Fgraph.microsoft.com%2Ffiles.readwrite.all%20offline_access&response_type=code&redirect_uri=" + redirectUri;
  }

  /**
   * Trades the code that was delivered to the redirect URI for tokens; the secret and the code go
   * through encode, and no Bearer header is sent.
   */
  public void requestTokens(String authorizationCode) throws Exception {
    log.debug("Richiesta token a partire dal codice");

    String url = MsGraphPropertiesConfiguration.getMsLoginRoot() + "/token";
    String body = "client_id=" + appKey + "&redirect_uri=" + redirectUri + "&client_secret=" + encode(clientSecret) + "&code=" + encode(authorizationCode) + "&grant_type=authorization_code";

    String reply = httpPost(url, "application/x-www-form-urlencoded", null, body);
    MsLoginData data = new MsLoginData(reply);
    // MsLoginData decides validity; on failure the tokens and state keep their old values, while
    // on success both tokens are replaced in memory and state becomes OK.
    if (! data.isValid()) {
      log.error("Ricevuta risposta non valida al login microsoft: {}", data);
      throw new RuntimeException("Ricevuta risposta non valida al login microsoft");
    }
    
    // OK
    accessToken = data.getAccessToken();
    refreshToken = data.getRefreshToken();
    state = State.OK;
  }

  public boolean canRefreshTokens() {
    // A null or blank refresh token makes refreshTokens throw without contacting the endpoint.
    return ! StringUtils.isBlank(refreshToken);
  }

  public void refreshTokens() throws Exception {
    log.debug("Rinfresco tokens");
    if (! canRefreshTokens()) {
      log.error("Impossibile refreshare i tokens, refreshToken è vuoto");
      throw new RuntimeException("Impossibile refreshare i tokens, refreshToken è vuoto");
    }

    String url = MsGraphPropertiesConfiguration.getMsLoginRoot() + "/token";
    // This is the same endpoint as requestTokens, with grant_type refresh_token; the reply's
    // refresh token replaces the stored one, so the newer pair is lost unless persist follows.
    String body = "client_id=" + appKey + "&redirect_uri=" + redirectUri + "&client_secret=" + encode(clientSecret) + "&refresh_token=" + encode(refreshToken) + "&grant_type=refresh_token";

    String reply = httpPost(url, "application/x-www-form-urlencoded", null, body);
    MsLoginData data = new MsLoginData(reply);
    if (! data.isValid()) {
      log.error("Ricevuta risposta non valida al login microsoft: {}", data);
      throw new RuntimeException("Ricevuta risposta non valida al login microsoft");
    }
    
    // OK
    accessToken = data.getAccessToken();
    refreshToken = data.getRefreshToken();
    state = State.OK;
  }

  public void createAppFolder() throws Exception {
    log.debug("Creazione folder applicativa");

    String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me/drive/root/children";
    String folder = getEncodedOneDriveFolder();
    log.debug("Nome folder: {}", folder);

    // The name is inserted in its URL-encoded form, e.g. "My Backup" as "My%20Backup"; with
    // conflictBehavior rename, Graph creates a renamed folder when the name is taken, and the
    // reply is discarded.
    String body = "{\"name\": \"" + folder + "\", \"folder\": {},  \"@microsoft.graph.conflictBehavior\": \"rename\" }";

    httpPost(url, "application/json", accessToken, body);
  }

  public String getUsername() throws Exception {
    log.debug("Richiesta username");

    String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me/drive";
    String reply = httpGet(url, accessToken);

    MsDriveData data = new MsDriveData(reply);
    if (! data.isValid()) {
      log.error("Ricevuta risposta non valida (get utente): {}", data);
      throw new RuntimeException("Ricevuta risposta non valida (get utente)");
    }

    return data.getDisplayName();
  }

  public void uploadFile(InputStream is, String filename) throws Exception {
    log.debug("Upload file stream '{}'", filename);

    String folder = getEncodedOneDriveFolder();
    filename = encode(filename);

    // Path-based addressing: PUT creates or replaces the file, e.g. folder "Backup WL01" and "log
    // 1.csv" give .../root:/Backup%20WL01/log%201.csv:/content. The stream is read to its end and
    // left for the caller to close.
    String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me/drive/root:/" + folder + "/" + filename + ":/content";
    httpPut(url, accessToken, is);
  }

  public void uploadFile(File file, String filename) throws Exception {
    log.debug("Upload file '{}'", filename);

    // This overload opens the stream itself, so it closes it even when the upload throws.
    FileInputStream fis = new FileInputStream(file);
    try {
      uploadFile(fis, filename);
    } finally {
      IOUtils.closeQuietly(fis);
    }
  }

  private static String encode(String str) {
    // URLEncoder turns a space into '+', which stays a literal plus in a URL path, so it is
    // rewritten as %20; a real '+' is already %2B. For example, "a b&c" gives "a%20b%26c".
    try {
      // codifica latin1, con lo spazio come %20 e non '+'
      return URLEncoder.encode(str, "ISO-8859-1").replaceAll("\\+", "%20");
    } catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  /**
   * getInputStream also throws for HTTP error statuses, so the catch logs the server's error body
   * and rethrows the original exception.
   */
  private static String httpGet(String url, String accessToken) throws Exception {
    log.debug("Preparazione richiesta HTTP GET");
    URL httpUrl = new URL(url);
    HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
    conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
    conn.setReadTimeout(CONNECTION_TIMEOUT_MILLIS); // impostando il timeout di lettura si assicura di non bloccare il thread che esegue questa operazione

    conn.setRequestMethod("GET");
    conn.setRequestProperty("Accept", "application/json");

    if (! StringUtils.isBlank(accessToken)) {
      conn.setRequestProperty("Authorization", "Bearer " + accessToken);
    }

    // Read the reply
    log.debug("Lettura risposta alla HTTP GET");
    InputStream is = null;
    InputStream isErr = null;
    try {
      is = conn.getInputStream();
      return read(is);
    } catch (IOException e) {
      log.error("Errore di comunicazione", e);
      isErr = conn.getErrorStream();
      log.error("Dettagli errore di comunicazione: {}", read(isErr));
      throw e;
    } finally {
      log.debug("Chiusura degli streams");
      IOUtils.closeQuietly(is);
      IOUtils.closeQuietly(isErr);
    }
  }

  /**
   * contentType and accessToken are optional: the token calls pass null as the token, and the
   * Graph calls pass the Bearer token with JSON.
   */
  private static String httpPost(String url, String contentType, String accessToken, String body) throws Exception {
    log.debug("Preparazione richiesta HTTP POST");
    URL httpUrl = new URL(url);
    HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
    conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
    conn.setReadTimeout(CONNECTION_TIMEOUT_MILLIS); // impostando il timeout di lettura si assicura di non bloccare il thread che esegue questa operazione

    conn.setRequestMethod("POST");
    conn.setRequestProperty("Accept", "application/json");
    if (! StringUtils.isBlank(contentType)) {
      conn.setRequestProperty("Content-Type", StringUtils.stripToEmpty(contentType));
    }

    if (! StringUtils.isBlank(accessToken)) {
      conn.setRequestProperty("Authorization", "Bearer " + accessToken);
    }

    // Send the post body
    boolean hasBody = ! StringUtils.isEmpty(body);
    // An empty body skips the output phase entirely, so the request is sent without a body.
    if (hasBody) {
      log.debug("Scrittura body della HTTP POST");
      conn.setDoOutput(true);
      OutputStreamWriter out = null;
      try{
        // The body is written as UTF-8.
        out = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
        // Closing the writer in finally flushes the UTF-8 bytes before the reply is read.
        out.write(body);
      } finally {
        IOUtils.closeQuietly(out);
      }
    }

    // Read the reply
    log.debug("Lettura risposta alla HTTP POST");
    InputStream is = null;
    InputStream isErr = null;
    try {
      is = conn.getInputStream();
      return read(is);
    } catch (IOException e) {
      log.error("Errore di comunicazione", e);
      isErr = conn.getErrorStream();
      log.error("Dettagli errore di comunicazione: {}", read(isErr));
      throw e;
    } finally {
      log.debug("Chiusura degli streams");
      IOUtils.closeQuietly(is);
      IOUtils.closeQuietly(isErr);
    }
  }

  private static String httpPut(String url, String accessToken, InputStream inputStream) throws Exception {
    log.debug("Preparazione richiesta HTTP PUT");
    URL httpUrl = new URL(url);
    HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
    conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
    conn.setReadTimeout(CONNECTION_TIMEOUT_MILLIS); // impostando il timeout di lettura si assicura di non bloccare il thread che esegue questa operazione

    conn.setRequestMethod("PUT");
    conn.setRequestProperty("Accept", "text/plain");

    if (! StringUtils.isBlank(accessToken)) {
      conn.setRequestProperty("Authorization", "Bearer " + accessToken);
    }

    // Send the put body
    log.debug("Scrittura body della HTTP PUT");
    conn.setDoOutput(true);
    OutputStream out = null;
    try{
      out = conn.getOutputStream();
      // The body is copied until the stream ends; with no fixed-length or chunked streaming mode
      // set, HttpURLConnection buffers the whole body in memory to compute Content-Length.
      IOUtils.copy(inputStream, out);
    } finally {
      IOUtils.closeQuietly(out);
    }

    // Read the reply
    log.debug("Lettura risposta alla HTTP PUT");
    InputStream is = null;
    InputStream isErr = null;
    try {
      is = conn.getInputStream();
      return read(is);
    } catch (IOException e) {
      log.error("Errore di comunicazione", e);
      isErr = conn.getErrorStream();
      log.error("Dettagli errore di comunicazione: {}", read(isErr));
      throw e;
    } finally {
      log.debug("Chiusura degli streams");
      IOUtils.closeQuietly(is);
      IOUtils.closeQuietly(isErr);
    }
  }

  private static String read(InputStream is) throws IOException {
    // The reply is decoded with the platform default charset, and each line gets a '\n', so
    // "a\r\nb" becomes "a\nb\n"; the reader is left unclosed for callers to close the stream.
    BufferedReader	rd = new BufferedReader(new InputStreamReader(is));
    String line;
    StringBuilder result = new StringBuilder();
    while ((line = rd.readLine()) != null) {
      result.append(line).append("\n");
    }

    return result.toString();
  }

  public void init() {
    log.debug("Inizializzazione");
    appKey = MsGraphPropertiesConfiguration.getAppKey();
    clientSecret = MsGraphPropertiesConfiguration.getClientSecret();
    redirectUri = MsGraphPropertiesConfiguration.getRedirectUri();
    accessToken = MsGraphPropertiesConfiguration.getAccessToken();
    refreshToken = MsGraphPropertiesConfiguration.getRefreshToken();
    enableBackup = MsGraphPropertiesConfiguration.isOneDriveBackupEnabled();
    backupFolder = MsGraphPropertiesConfiguration.getOrCreateBackupFolderName();

    // The getters map blank values to null, so a whitespace-only token counts as missing, and both
    // tokens are needed for OK.
    if ((accessToken != null) && (refreshToken != null)) {
      state = State.OK;
    } else {
      state = State.INVALID_ACCESS_TOKEN;
    }
  }

  /**
   * Resets only memory and keeps backupFolder; after persist, the null tokens remove their keys
   * and the flag is stored as false.
   */
  public void clear() {
    log.debug("Clear");
    accessToken = null;
    refreshToken = null;
    enableBackup = false;
    state = State.INVALID_ACCESS_TOKEN;
  }

  /**
   * A folder name that init only generated from the template gets stored here, which fixes that
   * name from then on.
   */
  public void persist() {
    log.debug("Persist");
    MsGraphPropertiesConfiguration.setAccessToken(accessToken);
    MsGraphPropertiesConfiguration.setRefreshToken(refreshToken);
    MsGraphPropertiesConfiguration.setOneDriveBackupEnabled(enableBackup);
    MsGraphPropertiesConfiguration.setOneDriveBackupFolderName(backupFolder);
  }
}
