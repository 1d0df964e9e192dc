package com.dranomex.weblogger.web.client.controller.login;

import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.properties.Props;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import org.apache.groovy.parser.antlr4.util.StringUtils;
import org.springframework.security.authentication.BadCredentialsException;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

/**
 * Serve alla validazione dell'utente che ha effettuato la richiesta di accesso all'interfaccia utente. Il metodo
 * doAfterCompose() recupera l'eventuale eccezione impostata automaticamente da spring-security e la
 * mostra nell'apposita Label.
 */
@Controller
@ZkController(name = "loginCtl")
public class LoginController extends DLComposer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Session attribute holding the broker host from this session's login page, or null when the
	 * field is cleared.
	 */
	public static final String TEMP_SITE_HOSTNAME = "TEMP_SITE_HOSTNAME";
	private static final String CONNECTION_ERROR = "login.internet.connectionerror";

	@ZkComponent
	private Textbox hostTextbox;

	@ZkComponent
	Label wrongLogin;

	/**
	 * Recupera da Spring Security l'eventuale eccezione sollevata in un precedente tentativo di autenticazione. Se non è null vuol
	 * dire che si è verificato un errore, che viene recuperato e segnalato all'utente nell'apposita Label.
	 */
	@Override
	public void doAfterCompose( Component comp ) throws Exception
	{
		super.doAfterCompose( comp );

        // Spring Security stores the last authentication failure under this session key. It is
        // null on a first visit or when no failure is stored.
        Exception authException = ( Exception ) session.getAttribute( "SPRING_SECURITY_LAST_EXCEPTION" );

		// Inserisci campo URL Sito Test
		final String BROKER_HOST = Properties.exists(Props.COORDINATOR_BROKER_HOST.name())
									? Properties.getStringProperty(Props.COORDINATOR_BROKER_HOST.name())
									: "ssl://broker.example:56121" ;
		// Set before the listener is attached, so the session holds the default even if the
		// user never edits the field.
		session.setAttribute(TEMP_SITE_HOSTNAME, BROKER_HOST);

		hostTextbox.setValue( BROKER_HOST );

		hostTextbox.addEventListener("onChange", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {


				// An empty field removes the host, not an empty string, so readers test only for null.
				if (!StringUtils.isEmpty( hostTextbox.getValue() ) )
					session.setAttribute(TEMP_SITE_HOSTNAME, hostTextbox.getValue());
				else
					session.removeAttribute(TEMP_SITE_HOSTNAME);


			}
		});

		// Only BadCredentialsException messages reach the label. Other exception types leave it
		// unchanged.
		if ( authException==null )
		{
			return;
		}
		else if ( authException instanceof BadCredentialsException )
		{
        	String authErrorMsg = authException.getMessage();

        	wrongLogin.setValue(authErrorMsg);
			return;
		}
	}
}
