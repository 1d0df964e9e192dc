/*
 * Calls the cloud portal's REST endpoints with HTTP GET and Basic authentication. They cover a
 * login that returns either parsed user info or an error bean, a direct login that yields a Spring
 * Security admin token, two license requests that save the response body to license.zip in the
 * working directory, and a credential check. The base URL comes from the static host and port,
 * read once when the class loads; only directCloudportalLogin builds its own. Each method creates
 * its own HTTP client and closes it in finally, so calls share no connection state. Failures
 * surface differently per method: error beans, null, false or CloudportalException.
 */
package com.dranomex.weblogger;

import com.dranomex.remotecomm.common.entities.UserLoginInfo;
import com.dranomex.remotecomm.costants.EnumRole;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.sitemanager.communication.RestApiException;
import com.dranomex.weblogger.sitemanager.restapirequests.GenericResponseBean;
import com.dranomex.weblogger.util.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class CloudportalApiCalls {


    private final static Logger logger = LoggerFactory.getLogger(CloudportalApiCalls.class);


    /**
     * Read once when the class is initialised, from weblogger.properties through the registry,
     * with a default when the key is absent; the shown code never reassigns it.
     */
    private static String host = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("cloudportalHost", "https://cloudportal.example");
    /**
     * Joined as host + ":" + port, so host must carry the scheme and end without a slash or port
     * of its own.
     */
    private static int port = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("cloudportalPort", 443);


    /**
     * login appends its optional query to a local copy, so this base path stays unchanged between
     * calls.
     */
    private static String LOGIN_ENDPOINT = "/ws/rest/api/v2/sitemanager/login";


    /**
     * Returns Object, so the caller must test the type. On HTTP 200 it is a UserLoginInfo parsed
     * with Gson; on 401 it is a GenericResponseBean with 401; any other status or any exception
     * gives a GenericResponseBean with 500. It never throws: even the RestApiException for a
     * missing username or password is caught below and becomes a 500 bean carrying its message.
     */
    public static Object login(String username, String password, String code, String machineId) {
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        try {
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                logger.error("Missing informations for cloudportal authentication");
                throw new RestApiException("Missing informations for cloudportal authentication: check configuration");
            }

            String endpoint = LOGIN_ENDPOINT;
            // The query is built only when code or machineId is present. For example, code abc
            // alone gives login?authcode=abc, machineId m1 alone gives login?machineid=m1, and
            // both give login?authcode=abc&machineid=m1.
            if (!StringUtils.isEmpty(code) || !StringUtils.isEmpty(machineId)) {
                endpoint = endpoint + "?";
                if (!StringUtils.isEmpty(code)) {
                    endpoint = endpoint + "authcode=" + code;
                }
                if (!StringUtils.isEmpty(machineId)) {
                    // The '&' is added only when authcode already follows the '?'.
                    endpoint = endpoint.endsWith("?") ? endpoint + "" : endpoint + "&";
                    endpoint = endpoint + "machineid=" + machineId;
                }
            }


            // Default client: unlike the license and credential calls, this one sets no custom SSL
            // factory and no request timeouts.
            httpclient = HttpClients.createDefault();


            HttpGet get = new HttpGet(host + ":" + port + endpoint);

            // Credentials are user:password in Base64. getBytes() without a charset uses the
            // platform default, so non-ASCII passwords depend on the JVM encoding.
            String encoding = Base64.getEncoder().encodeToString(username.concat(":").concat(password).getBytes());
            get.setHeader("Authorization", "Basic " + encoding);

            response = httpclient.execute(get);

            Gson gson = new Gson();

            if (response.getStatusLine().getStatusCode() == 200) {
                String responsePayload = EntityUtils.toString(response.getEntity());
                // Only the 200 branch reads the body. A body Gson cannot parse raises an
                // exception, which the catch turns into a 500 bean.
                return gson.fromJson(responsePayload, UserLoginInfo.class);
            } else if (response.getStatusLine().getStatusCode() == 401) {
                return new GenericResponseBean(401, false, "Wrong credentials");
            } else {
                return new GenericResponseBean(500, false, "Problems with Cloudportal");
            }
        } catch (Exception e) {
            // getMessage() may be null, and then the returned bean carries a null message too.
            logger.error(e.getMessage());
            return new GenericResponseBean(500, false, e.getMessage());
        } finally {
            // Close errors are swallowed so they cannot replace the value already being returned.
            if (httpclient != null) {
                try {
                    httpclient.close();
                } catch (IOException e) {
                }
            }
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Downloads a demo license for this device into "license.zip".
     * Returns null on unexpected errors.
     */
    public static File retrieveDemoLicense(String username, String password, boolean sendLicenseIfExists) throws Exception {
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        try {
            // The SSL context accepts self-signed server certificates, and the verifier skips the
            // host name check. This client therefore connects where default certificate validation
            // would refuse.
            SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
            SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, new NoopHostnameVerifier());

            httpclient = HttpClients.custom().setSSLSocketFactory(connectionFactory).build();

            // Both %b slots receive sendLicenseIfExists, so sendLastLicenseIfExists and overwrite
            // always match; with true the path ends in
            // sendLastLicenseIfExists=true&overwrite=true. devsn is the hardware id from
            // LicenseManager.
            String endpoint = "/ws/rest/api/v2/licensegen/getlicense?devsn=%s&productcode=ISC-DEMO&sendLastLicenseIfExists=%b&overwrite=%b";
            HttpGet get = new HttpGet(host + ":" + port + String.format(endpoint, LicenseManager.getHardwareID(), sendLicenseIfExists, sendLicenseIfExists));
            String encoding = Base64.getEncoder().encodeToString(username.concat(":").concat(password).getBytes());
            get.setHeader("Authorization", "Basic " + encoding);

            // 15 s each for connecting, for taking a pooled connection and for socket reads. A
            // timeout surfaces as one of the exceptions mapped below to the unreachable message.
            RequestConfig.Builder requestConfig = RequestConfig.custom();
            requestConfig.setConnectTimeout(15 * 1000);
            requestConfig.setConnectionRequestTimeout(15 * 1000);
            requestConfig.setSocketTimeout(15 * 1000);
            get.setConfig(requestConfig.build());

            response = httpclient.execute(get);

            // Non-200 statuses become CloudportalException: 401 as bad credentials, 400 with the
            // server's JSON message field, anything else as a generic error. The catch below
            // rethrows these unchanged.
            if (response.getStatusLine().getStatusCode() != 200) {
                if (response.getStatusLine().getStatusCode() == 401) {
                    throw new CloudportalException("Bad credentials");
                } else if (response.getStatusLine().getStatusCode() == 400) {
                    if (response.getEntity() != null) {
                        JsonParser parser = new JsonParser();
                        // Expects a JSON object with a string field named message. If the body is
                        // not an object or lacks the field, the failure is not a
                        // CloudportalException, so the method ends by returning null.
                        JsonObject obj = parser.parse(EntityUtils.toString(response.getEntity())).getAsJsonObject();
                        String message = obj.get("message").getAsString();
                        throw new CloudportalException(message);
                    }
                    throw new CloudportalException("Generic error from cloudportal");
                } else {
                    throw new CloudportalException("Generic error from cloudportal");
                }
            } else {
                // The relative path resolves against the JVM working directory, and any existing
                // file there is replaced.
                InputStream is = response.getEntity().getContent();
                File license = new File("license.zip");
                if (license.exists()) {
                    license.delete();
                }
                license.createNewFile();

                FileUtils.copyInputStreamToFile(is, license);
                is.close();
                return license;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Network failures map to one message and CloudportalException is rethrown as is.
            // Every other exception falls through to return null, so parse or I/O errors reach
            // callers as null.
            if (e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof ConnectTimeoutException) {
                throw new CloudportalException("Can't reach cloudportal. Please check connection");
            } else if (e instanceof CloudportalException) {
                throw e;
            }
        } finally {
            if (httpclient != null) {
                try {
                    httpclient.close();
                } catch (IOException e) {
                }
            }
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only when the catch swallowed an exception.
        return null;
    }


    /**
     * Authenticates the user against the cloud portal for this machine.
     * Returns an admin token on success, null otherwise.
     */
    public static UsernamePasswordAuthenticationToken directCloudportalLogin(String username, String password) {
        // Set only on HTTP 200, so every other outcome, exceptions included, returns null.
        UsernamePasswordAuthenticationToken authenticationToken = null;
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        // This local shadows the static host. The URL uses a fixed base without a port and sends
        // the system name as machineid, ignoring the configured host and port.
        String host = "https://cloudportal.example" + "/ws/rest/api/v2/manageuser/getAuthorizationMachineId?machineid=" + SystemUtils.getSystemName();
        try {
            httpclient = HttpClients.createDefault();
            HttpGet httpGet = new HttpGet(host);
            // 3 s to connect and 3 s between socket reads, but up to 30 s to get a connection from
            // the client's pool.
            httpGet.setConfig(RequestConfig.custom().setConnectTimeout(3000).setConnectionRequestTimeout(30000).setSocketTimeout(3000).build());
            String encoding = Base64.getEncoder().encodeToString(username.concat(":").concat(password).getBytes());
            httpGet.setHeader("Authorization", "Basic " + encoding);
            response = httpclient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                Collection<GrantedAuthority> grantedAuthorities = new HashSet<>();
                // Any 200 grants ROLE_ADMIN. The same one-element authority set goes to both the
                // User and the token, and the password is kept as the token's credentials.
                grantedAuthorities.add(new SimpleGrantedAuthority(EnumRole.ROLE_ADMIN.name()));
                authenticationToken = new UsernamePasswordAuthenticationToken(new User(username, password, grantedAuthorities), password, grantedAuthorities);
            } else if (response.getStatusLine().getStatusCode() == 403) {
                logger.error(response.getStatusLine().getReasonPhrase());
            } else {
                logger.error("Username or password are not correct");
            }
        } catch (Exception err) {
            // any failure leaves the user unauthenticated
        } finally {
            // Here the response is closed before the client, the reverse of the other methods;
            // close errors are ignored.
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                }
            }
            if (httpclient != null) {
                try {
                    httpclient.close();
                } catch (IOException e) {
                }
            }
        }
        return authenticationToken;
    }


    /**
     * Redeems an activation code for this device and stores the license in "license.zip".
     * Returns null on unexpected errors.
     */
    public static File redeemCode(String activationCode, boolean sendLicenseIfExists) throws Exception {
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        try {
            SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
            SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, new NoopHostnameVerifier());

            httpclient = HttpClients.custom().setSSLSocketFactory(connectionFactory).build();

            // Unlike the demo license call, overwrite is fixed to true and only
            // sendLastLicenseIfExists follows the flag. No Authorization header is sent, only the
            // hardware id and activation code in the query.
            String endpoint = "/ws/rest/api/v2/licensegen/redeem?devsn=%s&actcode=%s&sendLastLicenseIfExists=%b&overwrite=true";
            HttpGet get = new HttpGet(host + ":" + port + String.format(endpoint, LicenseManager.getHardwareID(), activationCode, sendLicenseIfExists));

            RequestConfig.Builder requestConfig = RequestConfig.custom();
            requestConfig.setConnectTimeout(15 * 1000);
            requestConfig.setConnectionRequestTimeout(15 * 1000);
            requestConfig.setSocketTimeout(15 * 1000);
            get.setConfig(requestConfig.build());

            response = httpclient.execute(get);

            // Same status mapping as retrieveDemoLicense, including 401 as bad credentials.
            if (response.getStatusLine().getStatusCode() != 200) {
                if (response.getStatusLine().getStatusCode() == 401) {
                    throw new CloudportalException("Bad credentials");
                } else if (response.getStatusLine().getStatusCode() == 400) {
                    if (response.getEntity() != null) {
                        JsonParser parser = new JsonParser();
                        JsonObject obj = parser.parse(EntityUtils.toString(response.getEntity())).getAsJsonObject();
                        String message = obj.get("message").getAsString();
                        throw new CloudportalException(message);
                    }
                    throw new CloudportalException("Generic error from cloudportal");
                } else {
                    throw new CloudportalException("Generic error from cloudportal");
                }
            } else {
                // Writes the same license.zip as retrieveDemoLicense, so whichever of the two
                // calls runs last decides the file.
                InputStream is = response.getEntity().getContent();
                File license = new File("license.zip");
                if (license.exists()) {
                    license.delete();
                }
                license.createNewFile();

                FileUtils.copyInputStreamToFile(is, license);
                is.close();
                return license;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Network errors map to one message and CloudportalException is rethrown; anything
            // else is swallowed and the method returns null.
            if (e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof ConnectTimeoutException) {
                throw new CloudportalException("Can't reach cloudportal. Please check connection");
            } else if (e instanceof CloudportalException) {
                throw e;
            }
        } finally {
            if (httpclient != null) {
                try {
                    httpclient.close();
                } catch (IOException e) {
                }
            }
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }


    /**
     * Verifica se le credenziali specificate sono corrette
     *
     * @param username
     * @param password
     * @return
     * @throws Exception
     */
    public static boolean checkCredentials(String username, String password) throws Exception {
        CloseableHttpClient httpclient = null;
        CloseableHttpResponse response = null;
        try {
            SSLContext sslContext = SSLContextBuilder.create().loadTrustMaterial(new TrustSelfSignedStrategy()).build();
            SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, new NoopHostnameVerifier());

            httpclient = HttpClients.custom().setSSLSocketFactory(connectionFactory).build();

            // Uses the same self-signed trust, host name handling and 15 s timeouts as the license
            // calls.
            String endpoint = "/ws/rest/api/v2/manageuser/getauthentication";
            HttpGet get = new HttpGet(host + ":" + port + endpoint);
            String encoding = Base64.getEncoder().encodeToString(username.concat(":").concat(password).getBytes());
            get.setHeader("Authorization", "Basic " + encoding);

            RequestConfig.Builder requestConfig = RequestConfig.custom();
            requestConfig.setConnectTimeout(15 * 1000);
            requestConfig.setConnectionRequestTimeout(15 * 1000);
            requestConfig.setSocketTimeout(15 * 1000);
            get.setConfig(requestConfig.build());

            response = httpclient.execute(get);

            // 200 gives true and 401 throws CloudportalException; any other status falls through
            // to false.
            if (response.getStatusLine().getStatusCode() == 200) {
                return true;
            } else if (response.getStatusLine().getStatusCode() == 401) {
                throw new CloudportalException("Wrong credentials");
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Only CloudportalException escapes. Network and other errors are logged and end in
            // false, so false alone does not tell an unreachable portal from an unexpected status.
            if (e instanceof CloudportalException) {
                throw e;
            }
        } finally {
            if (httpclient != null) {
                try {
                    httpclient.close();
                } catch (IOException e) {
                }
            }
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                }
            }
        }

        return false;
    }

}
