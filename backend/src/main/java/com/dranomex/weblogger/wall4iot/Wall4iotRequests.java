/*
 * Queries a remote HTTPS server that is configured by the WALLIX_HOSTNAME, WALLIX_PORT and
 * WALLIX_CREDENTIAL_ID properties, with Basic authentication. The no-argument and single-argument
 * entry points read those properties and a stored credential. They then hand host, port, username
 * and password to a matching checkFor* method. Each checkFor* method builds its own HTTP client
 * for one GET request and closes it afterwards. Callers get a parsed result, or a true value, only
 * on status 200. Every other outcome gives null or false, so callers cannot tell missing
 * configuration from a network error or a rejected login.
 */
package com.dranomex.weblogger.wall4iot;

import com.dranomex.weblogger.dao.CredentialsDAO;
import com.dranomex.weblogger.dao.PropertiesDAO;
import com.dranomex.weblogger.dao.bean.Credential;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.wall4iot.beans.CredentialResponseBean;
import com.dranomex.weblogger.wall4iot.beans.PasswordCheckoutResponseBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Wall4iotRequests {

	/**
	 * Shared by every static method here; failures are logged through it and not rethrown, which
	 * is why callers only see null or false.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Wall4iotRequests.class);
	
	/**
	 * Fetches /api/passwordrights and parses the JSON body as a list of CredentialResponseBean. It
	 * returns null when an argument is empty, the status is not 200 or any exception occurs, and
	 * uses 5-second timeouts where the other requests use 2.
	 */
	public static List<CredentialResponseBean> checkForAvailableWallixCredentials(String ip, int port, String user, String password) {

		// Port is not checked here, so 0 or a negative value only fails later when the URL is
		// built or the request runs, and is then caught below.
		if(!StringUtils.isEmpty(ip) && !StringUtils.isEmpty(user) && !StringUtils.isEmpty(password)){
			CloseableHttpResponse response = null;
			CloseableHttpClient httpclient = null;
			try {
				SSLContext sslContext = SSLContext.getDefault();
				// A new pooled client is built on every call and closed in the finally block, so
				// no connections outlive the call; the https registration uses the JVM default SSL
				// context and the default hostname verifier.
				httpclient = HttpClientBuilder.create().setSSLContext(sslContext)
						.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.INSTANCE)
								.register("https", new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier())).build()))
								.build();
				HttpGet getRequest = new HttpGet("https://" + ip + ":" + port + "/api/passwordrights");
				// The Basic header is the Base64 of "user:password", so user "a" with password "b"
				// gives "YTpi"; getBytes() uses the platform default charset.
				String encoding = Base64.getEncoder().encodeToString(user.concat(":").concat(password).getBytes());
				getRequest.setHeader("Authorization", "Basic " + encoding);

				RequestConfig.Builder requestConfig = RequestConfig.custom();

				// 5 * 1000 = 5000 ms for connecting, for leasing a pooled connection and for
				// socket reads.
				requestConfig.setConnectTimeout(5 * 1000);
				requestConfig.setConnectionRequestTimeout(5 * 1000);
				requestConfig.setSocketTimeout(5 * 1000);

				getRequest.setConfig(requestConfig.build());

				response = httpclient.execute(getRequest);

				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
					Gson gson = new Gson();
					// The anonymous TypeToken subclass carries the generic
					// List<CredentialResponseBean> type, which Gson could not recover from a plain
					// List.class.
					return gson.fromJson(responseString, new TypeToken<List<CredentialResponseBean>>(){}.getType());
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			} finally {
				// Each close has its own try, so a failed or never-assigned response (execute
				// threw) still lets the client be closed.
				try{response.close();}catch(Exception e){}
				try{httpclient.close();}catch(Exception e){}
			}
		}

		return null;
	}

	/**
	 * Reads the configured host, port and credential id, then delegates to
	 * checkForAvailableWallixCredentials; it returns null if any of the four values is missing or
	 * empty.
	 */
	public static List<CredentialResponseBean> getAvailableWallixCredentials() {

		String hostname = null;
		String username = null;
		String password = null;
		Integer port = null;

		// Only keys that are present in the returned map are used; an absent key leaves the
		// matching local null, and the final check then turns that into a null result.
		Map<String, String> wallixProps = PropertiesDAO.retrieveProperties(
				Props.WALLIX_HOSTNAME.name(), 
				Props.WALLIX_PORT.name(),
				Props.WALLIX_CREDENTIAL_ID.name());

		//if the property exists, set it to its value
		if(wallixProps.containsKey(Props.WALLIX_HOSTNAME.name())){
			hostname = wallixProps.get(Props.WALLIX_HOSTNAME.name());
		}
		if(wallixProps.containsKey(Props.WALLIX_PORT.name())){
			// A non-numeric port property throws NumberFormatException, and this method does not
			// catch it, so it reaches the caller.
			port = Integer.parseInt(wallixProps.get(Props.WALLIX_PORT.name()));
		}
		if(wallixProps.containsKey(Props.WALLIX_CREDENTIAL_ID.name())){
			// The credential id property must also be numeric; a credential that is not found
			// leaves username and password null.
			Credential wallixCredential = CredentialsDAO.retrieveCredentialById(Integer.parseInt(wallixProps.get(Props.WALLIX_CREDENTIAL_ID.name())));

			if(wallixCredential != null){
				username = wallixCredential.getUsername();
				password = wallixCredential.getPassword();
			}
		}

		// All four values must be present; an empty username or password stops the call as well.
		if(!StringUtils.isEmpty(hostname) && port != null && !StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)){
			return checkForAvailableWallixCredentials(hostname, port, username, password);
		}

		return null;
	}

	/**
	 * Reports whether the configured server accepts the stored credential. It uses the same
	 * property and credential lookup as the other entry points.
	 */
	public static boolean wall4iotServerAvailable() {

		String hostname = null;
		String username = null;
		String password = null;
		Integer port = null;

		// Unlike the sibling entry points, the lookup is wrapped in a try, so a bad port or id
		// value gives false instead of an exception.
		try{

			Map<String, String> wallixProps = PropertiesDAO.retrieveProperties(
					Props.WALLIX_HOSTNAME.name(), 
					Props.WALLIX_PORT.name(),
					Props.WALLIX_CREDENTIAL_ID.name());

			//if the property exists, set it to its value
			if(wallixProps.containsKey(Props.WALLIX_HOSTNAME.name())){
				hostname = wallixProps.get(Props.WALLIX_HOSTNAME.name());
			}
			if(wallixProps.containsKey(Props.WALLIX_PORT.name())){
				port = Integer.parseInt(wallixProps.get(Props.WALLIX_PORT.name()));
			}
			if(wallixProps.containsKey(Props.WALLIX_CREDENTIAL_ID.name())){
				Credential wallixCredential = CredentialsDAO.retrieveCredentialById(Integer.parseInt(wallixProps.get(Props.WALLIX_CREDENTIAL_ID.name())));

				if(wallixCredential != null){
					username = wallixCredential.getUsername();
					password = wallixCredential.getPassword();
				}
			}

			if(!StringUtils.isEmpty(hostname) && port != null && !StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)){
				return checkForWall4iotServerAvailable(hostname, port, username, password);
			}

		}catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Sends the same authenticated GET to /api/passwordrights with 2-second timeouts. It treats
	 * only status 200 as available, so a wrong password, a non-200 status or a timeout all give
	 * false.
	 */
	public static boolean  checkForWall4iotServerAvailable(String ip, int port, String user, String password) {

		if(!StringUtils.isEmpty(ip) && !StringUtils.isEmpty(user) && !StringUtils.isEmpty(password)){
			CloseableHttpResponse response = null;
			CloseableHttpClient httpclient = null;
			try {
				SSLContext sslContext = SSLContext.getDefault();
				httpclient = HttpClientBuilder.create().setSSLContext(sslContext)
						.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.INSTANCE)
								.register("https", new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier())).build()))
								.build();
				HttpGet getRequest = new HttpGet("https://" + ip + ":" + port + "/api/passwordrights");
				String encoding = Base64.getEncoder().encodeToString(user.concat(":").concat(password).getBytes());
				getRequest.setHeader("Authorization", "Basic " + encoding);

				RequestConfig.Builder requestConfig = RequestConfig.custom();

				requestConfig.setConnectTimeout(2 * 1000);
				requestConfig.setConnectionRequestTimeout(2 * 1000);
				requestConfig.setSocketTimeout(2 * 1000);

				getRequest.setConfig(requestConfig.build());

				response = httpclient.execute(getRequest);

				// The response body is never read here; the status code alone decides the result.
				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					return true;
				}
			} catch (Exception e) {
				// Only the message is logged here, without a stack trace.
				logger.error(e.getMessage());
			} finally {
				try{response.close();}catch(Exception e){}
				try{httpclient.close();}catch(Exception e){}
			}
		}

		return false;
	}

	/**
	 * Looks up the server settings and returns the password checked out for the given account. It
	 * returns null when the configuration is incomplete or the request fails.
	 */
	public static String retrievePasswordFromWallixServer(String account) {

		String hostname = null;
		String username = null;
		String password = null;
		Integer port = null;

		Map<String, String> wallixProps = PropertiesDAO.retrieveProperties(
				Props.WALLIX_HOSTNAME.name(), 
				Props.WALLIX_PORT.name(),
				Props.WALLIX_CREDENTIAL_ID.name());

		//if the property exists, set it to its value
		if(wallixProps.containsKey(Props.WALLIX_HOSTNAME.name())){
			hostname = wallixProps.get(Props.WALLIX_HOSTNAME.name());
		}
		if(wallixProps.containsKey(Props.WALLIX_PORT.name())){
			port = Integer.parseInt(wallixProps.get(Props.WALLIX_PORT.name()));
		}
		if(wallixProps.containsKey(Props.WALLIX_CREDENTIAL_ID.name())){
			Credential wallixCredential = CredentialsDAO.retrieveCredentialById(Integer.parseInt(wallixProps.get(Props.WALLIX_CREDENTIAL_ID.name())));

			if(wallixCredential != null){
				username = wallixCredential.getUsername();
				password = wallixCredential.getPassword();
			}
		}

		if(!StringUtils.isEmpty(hostname) && port != null && !StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)){
			// The account is passed through unchanged; trimming happens inside
			// checkForPasswordsFromWallixServer.
			return checkForPasswordsFromWallixServer(hostname, port, username, password, account);
		}

		return null;
	}

	/**
	 * Same lookup as retrievePasswordFromWallixServer, but it returns the login field of the
	 * checkout response instead of the password.
	 */
	public static String retrieveUserFromWallixServer(String account) {

		String hostname = null;
		String username = null;
		String password = null;
		Integer port = null;

		Map<String, String> wallixProps = PropertiesDAO.retrieveProperties(
				Props.WALLIX_HOSTNAME.name(), 
				Props.WALLIX_PORT.name(),
				Props.WALLIX_CREDENTIAL_ID.name());

		//if the property exists, set it to its value
		if(wallixProps.containsKey(Props.WALLIX_HOSTNAME.name())){
			hostname = wallixProps.get(Props.WALLIX_HOSTNAME.name());
		}
		if(wallixProps.containsKey(Props.WALLIX_PORT.name())){
			port = Integer.parseInt(wallixProps.get(Props.WALLIX_PORT.name()));
		}
		if(wallixProps.containsKey(Props.WALLIX_CREDENTIAL_ID.name())){
			Credential wallixCredential = CredentialsDAO.retrieveCredentialById(Integer.parseInt(wallixProps.get(Props.WALLIX_CREDENTIAL_ID.name())));

			if(wallixCredential != null){
				username = wallixCredential.getUsername();
				password = wallixCredential.getPassword();
			}
		}

		if(!StringUtils.isEmpty(hostname) && port != null && !StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)){
			return checkForUsersFromWallixServer(hostname, port, username, password, account);
		}

		return null;
	}

	/**
	 * Performs the checkout GET for one account and returns the password field of the parsed
	 * PasswordCheckoutResponseBean. The account is not validated before use; a null account makes
	 * trim() throw inside the try, which is caught and gives null.
	 */
	public static String checkForPasswordsFromWallixServer(String ip, int port, String user, String password, String account) {

		if(!StringUtils.isEmpty(ip) && !StringUtils.isEmpty(user) && !StringUtils.isEmpty(password)){
			CloseableHttpClient httpclient = null;
			CloseableHttpResponse response = null;
			try {
				SSLContext sslContext = SSLContext.getDefault();
				httpclient = HttpClientBuilder.create().setSSLContext(sslContext)
						.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.INSTANCE)
								.register("https", new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier())).build()))
								.build();
				// ip and account are trimmed, so an account " x " becomes the path suffix
				// "/api/targetpasswords/checkout/x"; the account is appended without URL encoding.
				HttpGet getRequest = new HttpGet("https://" + ip.trim() + ":" + port + "/api/targetpasswords/checkout/" + account.trim());
				String encoding = Base64.getEncoder().encodeToString(user.concat(":").concat(password).getBytes());
				getRequest.setHeader("Authorization", "Basic " + encoding);

				RequestConfig.Builder requestConfig = RequestConfig.custom();

				requestConfig.setConnectTimeout(2 * 1000);
				requestConfig.setConnectionRequestTimeout(2 * 1000);
				requestConfig.setSocketTimeout(2 * 1000);

				getRequest.setConfig(requestConfig.build());

				response = httpclient.execute(getRequest);

				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
					Gson gson = new Gson();
					PasswordCheckoutResponseBean bean = gson.fromJson(responseString, PasswordCheckoutResponseBean.class);
					// If the body parses to no object, the getter call throws and the catch turns
					// the result into null.
					return bean.getPassword();
				}
			} catch(Exception e){
				logger.error(e.getMessage());
			} finally {
				try{response.close();}catch(Exception e){}
				try{httpclient.close();}catch(Exception e){}
			}
		}

		return null;
	}

	/**
	 * Does the same checkout request as checkForPasswordsFromWallixServer and returns the login
	 * field instead of the password.
	 */
	public static String checkForUsersFromWallixServer(String ip, int port, String user, String password, String account) {

		if(!StringUtils.isEmpty(ip) && !StringUtils.isEmpty(user) && !StringUtils.isEmpty(password)){
			CloseableHttpClient httpclient = null;
			CloseableHttpResponse response = null;
			try {
				SSLContext sslContext = SSLContext.getDefault();
				httpclient = HttpClientBuilder.create().setSSLContext(sslContext)
						.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.INSTANCE)
								.register("https", new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier())).build()))
								.build();
				// The path is the same checkout endpoint as the password lookup, so each login
				// lookup also performs a checkout for that account.
				HttpGet getRequest = new HttpGet("https://" + ip.trim() + ":" + port + "/api/targetpasswords/checkout/" + account.trim());
				String encoding = Base64.getEncoder().encodeToString(user.concat(":").concat(password).getBytes());
				getRequest.setHeader("Authorization", "Basic " + encoding);

				RequestConfig.Builder requestConfig = RequestConfig.custom();

				requestConfig.setConnectTimeout(2 * 1000);
				requestConfig.setConnectionRequestTimeout(2 * 1000);
				requestConfig.setSocketTimeout(2 * 1000);

				getRequest.setConfig(requestConfig.build());

				response = httpclient.execute(getRequest);

				if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
					Gson gson = new Gson();
					PasswordCheckoutResponseBean bean = gson.fromJson(responseString, PasswordCheckoutResponseBean.class);
					// Only the login is read from the checkout response; the password it contains
					// is discarded.
					return bean.getLogin();
				}
			} catch(Exception e){
				logger.error(e.getMessage());
			} finally {
				try{response.close();}catch(Exception e){}
				try{httpclient.close();}catch(Exception e){}
			}
		}

		return null;
	}

}
