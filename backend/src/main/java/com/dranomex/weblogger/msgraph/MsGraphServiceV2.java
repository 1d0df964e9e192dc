/*
 * Implements ICloudStorage on the Microsoft Graph REST API for the signed-in user's OneDrive. It
 * also runs the OAuth authorization-code and refresh-token exchanges that produce the bearer token
 * each drive request sends. init loads tokens, app credentials, the backup flag and the folder
 * name from MsGraphPropertiesConfiguration, and persist writes tokens, flag and folder back.
 * requestTokens, refreshTokens and clear change only the in-memory fields and state until persist
 * runs. Each request method opens its own HttpClient, appends the caller's Graph-style path (such
 * as "/drive/root:/Backup") to getMsGraphRoot() + "/me", and maps the HTTP status to a boolean,
 * null, a list or an exception.
 */
package com.dranomex.weblogger.msgraph;

import com.dranomex.weblogger.msgraph.beans.DataItemList;
import com.dranomex.weblogger.msgraph.beans.MsDriveData;
import com.dranomex.weblogger.msgraph.beans.MsLoginData;
import com.dranomex.weblogger.msgraph.beans.Value;
import com.dranomex.weblogger.partprogramsync.CloudItemMetadata;
import com.dranomex.weblogger.partprogramsync.ICloudStorage;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsGraphServiceV2 implements ICloudStorage {

	/**
	 * OK is set when init finds both tokens non-null or a token exchange succeeds;
	 * INVALID_ACCESS_TOKEN is the starting value and is restored by clear or by init finding a
	 * missing token.
	 */
	public static enum State {
		OK, 
		INVALID_ACCESS_TOKEN
	}
	
	private static final Logger logger = LoggerFactory.getLogger(MsGraphServiceV2.class);
	
	/**
	 * Overwritten right away by init in the constructor.
	 */
	private State state = State.INVALID_ACCESS_TOKEN;
	private String appKey;
	private String clientSecret;
	private String redirectUri;
	private String accessToken;
	private String refreshToken;
	private boolean enableBackup;
	private String backupFolder;
	
	public MsGraphServiceV2()
	{
		// The log call below reports the client secret and tokens only as presence booleans, so
		// their values never reach the log.
		this.init();
		logger.debug("Creato MsGraphService con appKey={}, clientSecret={}, accessToken={}, refreshToken={}", 
				appKey, clientSecret != null, accessToken != null, refreshToken != null);
	}
	
	public boolean isOneDriveBackupEnabled()
	{
		return enableBackup;
	}
	
	public void setOneDriveBackupEnabled(boolean enableBackup)
	{
		logger.debug("Abilitazione backup OneDrive Business: {}", enableBackup);
		this.enableBackup = enableBackup;
	}

	public String getOneDriveFolder()
	{
		return backupFolder;
	}
	
	/**
	 * Used when the folder name goes into a URL path; createAppFolder still passes the raw name to
	 * createFolder, because that name goes into the JSON body.
	 */
	public String getEncodedOneDriveFolder()
	{
		return encode(backupFolder);
	}
	
	public void createAppFolder() throws Exception
	{
		// A folder named "My Folder" becomes "My%20Folder", so the check requests
		// "/drive/root:/My%20Folder". Any non-200 answer, not just a not-found one, leads to a
		// create call.
		String folder = getEncodedOneDriveFolder();
		if(!existDirectory("/drive/root:/" + folder))
			createFolder("/drive/root:/", backupFolder);
	}
	
	public State getState()
	{
		return state;
	}
	
	public String getLoginUrl()
	{
		// appKey and redirectUri are inserted as configured, without encoding. The scope parameter
		// is a fixed string that is already percent-encoded.
		return MsGraphPropertiesConfiguration.getMsLoginRoot() + "/authorize?client_id=" + this.appKey +
				"&scope=https%3A%2F%2Fgraph.microsoft.com%2Ffiles.readwrite.all%20offline_access" +
				"&response_type=code" +
				"&redirect_uri=" + this.redirectUri;
	}
	
	/**
	 * Exchanges the authorization code from the login redirect for tokens. On 200 with a valid
	 * MsLoginData body, both tokens are replaced and state becomes OK. Any other status or an
	 * invalid body throws RuntimeException, and state is left unchanged. All exceptions are
	 * printed and rethrown to the caller.
	 */
	public void requestTokens(String authorizationCode) throws Exception
	{
		CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        
		try
		{
			String url = MsGraphPropertiesConfiguration.getMsLoginRoot() + "/token";
	        HttpPost post = new HttpPost(url);
	        post.setHeader("Content-type", "application/x-www-form-urlencoded");
	        // Only the client secret and the code go through encode; appKey and redirectUri must
	        // already be safe for a form body.
	        StringEntity entity = new StringEntity("client_id=" + appKey + 
	        		"&redirect_uri=" + redirectUri + 
	        		"&client_secret=" + encode(clientSecret) + 
	        		"&code=" + encode(authorizationCode) + 
	        		"&grant_type=authorization_code");
	        post.setEntity(entity);
		
	        response = httpClient.execute( post );
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
	        {
	        	MsLoginData data = new MsLoginData(EntityUtils.toString(response.getEntity()));
	        	if(data.isValid())
	        	{
	        		this.accessToken = data.getAccessToken();
	        		this.refreshToken = data.getRefreshToken();
	        		this.state = State.OK;
	        	}
	        	else
	        	{
	        		logger.error("Ricevuta risposta non valida al login microsoft: {}", data);
	        		throw new RuntimeException("Ricevuta risposta non valida al login microsoft");
	        	}
	        }
	        else
	        	throw new RuntimeException("Risposta non valida al login microsoft, codice HTTP " + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The client is closed before the response. response is still null when execute
			// throws, and the empty catch absorbs the resulting exception.
			try {httpClient.close();} catch (Exception e) {}
			try {response.close();} catch (Exception e) {}
		}
	}
	
	public boolean canRefreshTokens()
	{
		// Blank covers null, empty and whitespace-only values.
		return !StringUtils.isBlank(refreshToken);
	}
	
	/**
	 * Follows the same request, validation and error handling as requestTokens, but with
	 * grant_type refresh_token. The refresh token in the response replaces the stored one, so
	 * later refreshes use the newest value. When no refresh token is held, it throws before any
	 * HTTP call.
	 */
	public void refreshTokens() throws Exception
	{
		logger.debug("Rinfresco tokens");
		if(canRefreshTokens())
		{
			CloseableHttpClient httpClient = HttpClients.createDefault();
	        CloseableHttpResponse response = null;
	        
			try
			{
				String url = MsGraphPropertiesConfiguration.getMsLoginRoot() + "/token";
		        HttpPost post = new HttpPost(url);
		        post.setHeader("Content-type", "application/x-www-form-urlencoded");
		        StringEntity entity = new StringEntity("client_id=" + appKey + 
		        		"&redirect_uri=" + redirectUri + 
		        		"&client_secret=" + encode(clientSecret) + 
		        		"&refresh_token=" + encode(refreshToken) + 
		        		"&grant_type=refresh_token");
		        post.setEntity(entity);
			
		        response = httpClient.execute( post );
		        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
		        {
		        	MsLoginData data = new MsLoginData(EntityUtils.toString(response.getEntity()));
		        	if(data.isValid())
		        	{
		        		this.accessToken = data.getAccessToken();
		        		this.refreshToken = data.getRefreshToken();
		        		this.state = State.OK;
		        	}
		        	else
		        	{
		        		logger.error("Ricevuta risposta non valida al login microsoft: {}", data);
		        		throw new RuntimeException("Ricevuta risposta non valida al login microsoft");
		        	}
		        }
		        else
		        	throw new RuntimeException("Risposta non valida al login microsoft, codice HTTP " + response.getStatusLine().getStatusCode());
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {httpClient.close();} catch (Exception e) {}
				try {response.close();} catch (Exception e) {}
			}
		}
		else
		{
    		logger.error("Impossibile refreshare i tokens, refreshToken è vuoto");
    		throw new RuntimeException("Impossibile refreshare i tokens, refreshToken è vuoto");
		}
	}
	
	/**
	 * Reads the display name from the "/me/drive" resource. Non-200 responses, invalid bodies and
	 * network errors are all printed, not rethrown, and the method returns "". A caller cannot
	 * tell a failure from an empty name.
	 */
	public String getUsername() throws Exception
	{
		logger.debug("Richiesta username");
		CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        
		try
		{
			String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me/drive";
			
	        HttpGet get = new HttpGet(url);
	        get.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken );
		
	        response = httpClient.execute( get );
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
	        {
	        	MsDriveData data = new MsDriveData(EntityUtils.toString(response.getEntity()));
	        	if(data.isValid())
	        	{
	        		return data.getDisplayName();
	        	}
	        	else
	        	{
	        		logger.error("Ricevuta risposta non valida (get utente): {}", data);
	        		throw new RuntimeException("Ricevuta risposta non valida (get utente)");
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {httpClient.close();} catch (Exception e) {}
			try {response.close();} catch (Exception e) {}
		}		
		return "";
	}
	
	/**
	 * URLEncoder writes spaces as '+', which only means a space in query strings, so they are
	 * turned into %20 for use inside a URL path: "My Folder" becomes "My%20Folder". UTF-8 is
	 * a charset every Java platform must support, so the empty-string fallback is not reached in
	 * practice.
	 */
	private static String encode(String value)
	{
		try {
			return URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}
	
	/**
	 * Reloads every field from configuration, so values not yet persisted are lost.
	 */
	public void init()
	{
		logger.debug("Inizializzazione");
		this.appKey = MsGraphPropertiesConfiguration.getAppKey();
		this.clientSecret = MsGraphPropertiesConfiguration.getClientSecret();
		this.redirectUri = MsGraphPropertiesConfiguration.getRedirectUri();
		this.accessToken = MsGraphPropertiesConfiguration.getAccessToken();
		this.refreshToken = MsGraphPropertiesConfiguration.getRefreshToken();
		this.enableBackup = MsGraphPropertiesConfiguration.isOneDriveBackupEnabled();
		this.backupFolder = MsGraphPropertiesConfiguration.getOrCreateBackupFolderName();
		
		// Only null counts as missing here, so an empty-string token still yields OK.
		// canRefreshTokens uses isBlank and would return false for that same empty token.
		if(this.accessToken == null || this.refreshToken == null)
			this.state = State.INVALID_ACCESS_TOKEN;
		else
			this.state = State.OK;
	}
	
	/**
	 * Keeps appKey, clientSecret, redirectUri and backupFolder. The reset is in memory until
	 * persist writes the null tokens and false flag back.
	 */
	public void clear()
	{
		logger.debug("Clear");
		this.accessToken = null;
		this.refreshToken = null;
		this.enableBackup = false;
		this.state = State.INVALID_ACCESS_TOKEN;
	}
	
	public void persist()
	{
		logger.debug("Persist");
		// appKey, clientSecret and redirectUri are not written back; they are only ever read from
		// configuration.
		MsGraphPropertiesConfiguration.setAccessToken(this.accessToken);
		MsGraphPropertiesConfiguration.setRefreshToken(this.refreshToken);
		MsGraphPropertiesConfiguration.setOneDriveBackupEnabled(enableBackup);
		MsGraphPropertiesConfiguration.setOneDriveBackupFolderName(backupFolder);
	}
	
	@Override
	public boolean createFolder(String parentFolder, String newFolderName) {
		logger.debug("Creazione folder '{}' su account onedrive", newFolderName);
		CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        
		try
		{
			// Paths addressed by name (not the root itself) need a ':' before the children segment
			String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me" + parentFolder + (parentFolder.endsWith("root") ? "" : ":") + "/children";
	        HttpPost post = new HttpPost(url);
	        post.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken);
	        post.setHeader("Content-type", "application/json");
	        // newFolderName is placed in the JSON text as given, without escaping.
	        StringEntity entity = new StringEntity("{\"name\": \"" + newFolderName + "\", \"folder\": { }, \"@microsoft.graph.conflictBehavior\": \"rename\"}");
	        post.setEntity(entity);
		
	        response = httpClient.execute( post );
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)
	        	return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {httpClient.close();} catch (Exception e) {}
			try {response.close();} catch (Exception e) {}
		}		
		return false;
	}
	
	@Override
	public boolean deleteFolder(String path) {
		// Only paths ending in "/" are accepted as folders; any other input returns false without
		// a request. The path goes into the URL unchanged, and success means exactly 204 No
		// Content.
		if(!StringUtils.isEmpty(path) && path.endsWith("/"))
		{
			logger.debug("Cancellazione folder '{}' su account onedrive", path);
			CloseableHttpClient httpClient = HttpClients.createDefault();
	        CloseableHttpResponse response = null;
	        
			try
			{
				String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me" + path;
		        HttpDelete delete = new HttpDelete(url);
		        delete.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken);
			
		        response = httpClient.execute( delete );
		        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
		        	return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {httpClient.close();} catch (Exception e) {}
				try {response.close();} catch (Exception e) {}
			}
		}
		return false;
	}
	
	@Override
	public boolean deleteFile(String path) {
		// The mirror of deleteFolder's guard: a trailing "/" is rejected here, so each non-empty
		// path is accepted by exactly one of the two delete methods. Success again requires 204.
		if(!StringUtils.isEmpty(path) && !path.endsWith("/"))
		{
			logger.debug("Cancellazione folder '{}' su account onedrive", path);
			CloseableHttpClient httpClient = HttpClients.createDefault();
	        CloseableHttpResponse response = null;
	        
			try
			{
				String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me" + path;
		        HttpDelete delete = new HttpDelete(url);
		        delete.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken);
			
		        response = httpClient.execute( delete );
		        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
		        	return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {httpClient.close();} catch (Exception e) {}
				try {response.close();} catch (Exception e) {}
			}
		}
		return false;
	}
	
	/**
	 * Returns the last path segment: "/drive/root:/Backup/prog.nc" gives "prog.nc". A path with no
	 * "/" is returned whole, and null or empty gives "unknow".
	 */
	private String extractFileNameFromOneDrivePath(String path)
	{
		if(!StringUtils.isEmpty(path))
		{
			return path.lastIndexOf("/") >= 0 ? path.substring(path.lastIndexOf("/") + 1) : path;
		}
		return "unknow";
	}
	
	@Override
	public File downloadFile(String path) {
		logger.debug("Download file '{}' su account onedrive", path);
		CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        
		try
		{
			String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me" + path + ":/content";
			
	        HttpGet get = new HttpGet(url);
	        get.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken );
		
	        response = httpClient.execute( get );
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
	        {
	        	String fileName = extractFileNameFromOneDrivePath(path);
	        	File localFile = new File(fileName);
	        	FileOutputStream out = new FileOutputStream(localFile);
	        	IOUtils.copy(response.getEntity().getContent(), out);
	        	out.close();
	        	return localFile;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {httpClient.close();} catch (Exception e) {}
			try {response.close();} catch (Exception e) {}
		}		
		return null;
	}
	
	@Override
	public boolean uploadFile(File file, String destinationPath) throws Exception {
		logger.debug("Upload file '{}' su account onedrive", file.getName());
		CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        
		try
		{
			String filename = encode(file.getName());
			String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me" + destinationPath + "/" + filename + ":/content";
			
	        HttpPut put = new HttpPut(url);
	        put.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken );
	        FileEntity entity = new FileEntity(file);
	        put.setEntity(entity);
		
	        response = httpClient.execute( put );
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED )
	        	return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {httpClient.close();} catch (Exception e) {}
			try {response.close();} catch (Exception e) {}
		}		
		return false;
	}

	@Override
	public List<CloudItemMetadata> listDirectory(String folderPath, boolean filesOnly) throws Exception {
		List<CloudItemMetadata> toReturn = new ArrayList<CloudItemMetadata>();
		CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        
		try
		{
			String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me" + folderPath + ":/children";
			
	        HttpGet get = new HttpGet(url);
	        get.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken );
		
	        response = httpClient.execute( get );
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
	        {
	        	Gson gson = new Gson();
	        	// The JSON is parsed into DataItemList with Gson; a null result (for example from
	        	// an empty body) skips the loop.
	        	DataItemList data = gson.fromJson(EntityUtils.toString(response.getEntity()), DataItemList.class);
	        	if(data != null)
	        	{
	        		for(Value item : data.getValue())
	        		{
	        			// Folders and other items without a file facet are dropped only when
	        			// filesOnly is true.
	        			if(!filesOnly || item.getFile() != null)
	        			{
	        				// ISO timestamp trimmed to "yyyy-MM-dd HH:mm:ss" (fraction and zone dropped)
	        				String lastModified = item.getLastModifiedDateTime();
	        				lastModified = lastModified.replace("T", " ");
	        				// Cutting at the first "." removes the fraction and the zone suffix
	        				// together. Without a fraction, a trailing "Z" remains, but
	        				// parse(String) reads only the leading "yyyy-MM-dd HH:mm:ss" part and
	        				// ignores trailing text.
	        				lastModified = lastModified.indexOf(".") >= 0 ? lastModified.substring(0, lastModified.indexOf(".")) : lastModified;
	        				
	        				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        				// Parsing as UTC makes getTime() return epoch milliseconds that match
	        				// the Graph timestamp, whatever the server's default zone.
	        				format.setTimeZone(TimeZone.getTimeZone("UTC"));
	        				
	        				toReturn.add(new CloudItemMetadata(
	        						item.getId(),
	        						item.getName(),
	        						item.getParentReference().getPath() + "/" + item.getName(),
	        						item.getWebUrl(),
	        						item.getFile() != null,
	        						Long.valueOf(item.getSize().intValue()),
	        						format.parse(lastModified).getTime()
	        					));
	        			}
	        		}
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {httpClient.close();} catch (Exception e) {}
			try {response.close();} catch (Exception e) {}
		}		
		return toReturn;
	}
	
	/**
	 * True only for a 200 response. Any item at the path counts, whether it is a folder or a file,
	 * and errors or other statuses give false.
	 */
	public boolean existDirectory(String path)
	{
		CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        
		try
		{
			String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me" + path;
	        HttpGet get = new HttpGet(url);
	        get.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken);
		
	        response = httpClient.execute( get );
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	        	return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {httpClient.close();} catch (Exception e) {}
			try {response.close();} catch (Exception e) {}
		}		
		return false;
	}
	
	/**
	 * Uses the same request and test as existDirectory, so it also returns true for a folder at
	 * the path.
	 */
	public boolean existFile(String path)
	{
		CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        
		try
		{
			String url = MsGraphPropertiesConfiguration.getMsGraphRoot() + "/me" + path;
	        HttpGet get = new HttpGet(url);
	        get.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + this.accessToken);
		
	        response = httpClient.execute( get );
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	        	return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {httpClient.close();} catch (Exception e) {}
			try {response.close();} catch (Exception e) {}
		}		
		return false;
	}
}
