/*
 * Message compiler for alarm history that builds nothing: both methods return null. It keeps the
 * service configuration and the authorization service, but no method uses them.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.HashMap;

public class AlarmsHistoryCompiler implements IMessageCompiler {

	private ServiceConfiguration config;
	private AuthorizationsService authService;
	
	public AlarmsHistoryCompiler(ServiceConfiguration config)
	{
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}
	
	
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		// Always null, whatever the request.
		return null;
	}
	
	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {
		// Returns null because this compiler builds no such messages.
		return null;
	}

}
