package com.dranomex.weblogger.web.client.security;

import com.dranomex.remotecomm.common.entities.CloudportalUser;
import com.dranomex.remotecomm.common.entities.UserLoginInfo;
import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.model.entity.Role;
import com.dranomex.weblogger.model.entity.Users;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.sitemanager.MqttMessagesDispatcher;
import com.dranomex.weblogger.sitemanager.procedures.LoginProcedure;
import com.dranomex.weblogger.sitemanager.restapirequests.GenericResponseBean;
import com.dranomex.weblogger.web.client.controller.login.LoginController;
import com.dranomex.weblogger.web.client.repository.UsersRepository;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class CustomAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {
	
	@Autowired
	private UsersRepository userRepository;
		
	/**
	 * Metodo di verifica aggiuntivo per Authentication
	 * Nel nostro caso non serve
	 */
	@Override
	protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
		Collection<GrantedAuthority> grantedAuthorities = new HashSet<>();
		
		//Estraggo la password
		String password = authentication.getCredentials().toString();
		
		boolean isNetworkAuthentication = username.contains("@");
		if (isNetworkAuthentication) {
			
			UserLoginInfo userInfo = null;
			Object response = null;
			HttpSession loginSession = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
			String host = (String) loginSession.getAttribute(LoginController.TEMP_SITE_HOSTNAME);
			loginSession.removeAttribute(LoginController.TEMP_SITE_HOSTNAME);
			//NB:
			//nel weblogger il metodo 'connect' in genere viene fatto dopo la lettura dei registri, dopo il parsing della configurazione, etc., 
			//ma in questo caso, poichè serve connettersi al broker(se non ancora connesso) per l'autenticazione,
			//prima di proseguire con l'avvio del weblogger, devo provare se sono già connesso 
			MqttTalker talker = null;
			
			//Potrebbe essere necessario stabilire la connessione con il broker a questo punto se il login è stato fatto dall'interfaccia remota
			//(dall'interfaccia locale ciò è stato fatto già quando è stato ottenuto l'elenco dei siti)
			boolean defaultCredentialConnection = !WebLoggerRegistry.contains(MqttTalker.class);
			
			try {		
				talker = defaultCredentialConnection ? new MqttTalker(host, MqttTalker.BROKER_DEFAULT_USERNAME, MqttTalker.BROKER_DEFAULT_PASSWORD, MqttTalker.BROKER_DEFAULT_CLIENTID) 
						: WebLoggerRegistry.get(MqttTalker.class);
				
				if (defaultCredentialConnection) {
					talker.setMqttCallback(new MqttMessagesDispatcher(talker));
					talker.connect();
				}
				
				LoginProcedure loginAction = new LoginProcedure(talker, username, password, 15000L);
				
				response = loginAction.call();
				
				//Salvo l'host del talker
				Properties.save(Props.COORDINATOR_BROKER_HOST.name(), host);
			} catch (Exception e) { //Può essere che l'hub non sia raggiungibile
				Logger.getLogger(this.getClass()).warn(((WebAuthenticationDetails) authentication.getDetails()).getRemoteAddress() + " cannot login cause the hub is unreachable");
				throw new BadCredentialsException("Cannot reach the hub. Please check its address");
			} finally {
				if (talker != null) {
					if (defaultCredentialConnection) {
						talker.disconnect();
					}
				}
			}
			
			// TODO Controllare i tenant di questo gateway?
			if (response != null && response instanceof UserLoginInfo) {
				userInfo = (UserLoginInfo) response;
				userInfo.setPassword(password); //Passo la password perchè mi servirà quando devo connettermi al broker CloudPortal
				
				if (userInfo.getTenants() != null && !userInfo.getTenants().isEmpty()) {  //Se l'utente non ha tenant per questo WebLogger non accedo
					Logger.getLogger(this.getClass()).info("Successful login attempt from " + ((WebAuthenticationDetails) authentication.getDetails()).getRemoteAddress() + " with user " + userInfo.getUsername() + "(" + userInfo.getCurrentLoggedTenant() + ")");
					return new CloudportalUser(userInfo);
				} else {
					throw new BadCredentialsException("Your tenant(s) is not available on this Site Manager");
				}
			} else if (response != null && response instanceof GenericResponseBean) {
				Logger.getLogger(this.getClass()).warn("Wrong login attempt from " + ((WebAuthenticationDetails) authentication.getDetails()).getRemoteAddress() + " with user " + username);
				throw new BadCredentialsException(((GenericResponseBean)response).getMessage());
			} else {
				Logger.getLogger(this.getClass()).warn("Wrong login attempt from " + ((WebAuthenticationDetails) authentication.getDetails()).getRemoteAddress() + " with user " + username);
				throw new BadCredentialsException("Something wrong with login");
			}						
		} else {	
			Users user = userRepository.findByUsername(username);					
			if(user!=null) { 
				String SHApassword = getSHA(password);
				if(SHApassword!= null && username.contentEquals(user.getUsername()) && SHApassword.contentEquals(user.getPassword())) {
					if(user.getRoles()!=null)  {
						for(Role role: user.getRoles())
							grantedAuthorities.add(new SimpleGrantedAuthority(role.getName())); 
					} 					
					Logger.getLogger(this.getClass()).info("Successful login attempt from " + ((WebAuthenticationDetails) authentication.getDetails()).getRemoteAddress() + " with user " + username);
					return new User(username,password,user.isEnabled(),true,true,true,grantedAuthorities);  			
				}
				else {
					Logger.getLogger(this.getClass()).warn("Wrong login attempt from " + ((WebAuthenticationDetails) authentication.getDetails()).getRemoteAddress() + " with user " + username);
					throw new BadCredentialsException("User name "+username+" not found");
				}
			}
			else {
				Logger.getLogger(this.getClass()).warn("Wrong login attempt from " + ((WebAuthenticationDetails) authentication.getDetails()).getRemoteAddress() + " with user " + username);
				throw new BadCredentialsException("User name "+username+" not found");
			}
		}				
	}
	
	/**
	 * Ottiene la password criptata con SHA
	 */
	public String getSHA(String password) {
		// Static getInstance method is called with hashing SHA
		MessageDigest md;
		try {
			StringBuffer sb = new StringBuffer();
			md = MessageDigest.getInstance("SHA");
			// digest() method called 
			// to calculate message digest 
			//  of an input digest() return array of byte 
			byte[] messageDigest = md.digest(password.getBytes()); 
			for(byte b : messageDigest)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();		
		} catch (NoSuchAlgorithmException e) {
			Logger.getLogger(this.getClass()).error(e.getMessage());
		} 
		return null;
	}
}
