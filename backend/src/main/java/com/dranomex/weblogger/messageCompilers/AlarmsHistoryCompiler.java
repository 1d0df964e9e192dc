/*
 * Compiler for alarm history requests. It keeps the service configuration and authorization
 * service given at construction, and its getCompiledMessage returns null for any message.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

public class AlarmsHistoryCompiler implements IMessageCompiler {

	private ServiceConfiguration config;
	private AuthorizationsService authService;

	
	public AlarmsHistoryCompiler(ServiceConfiguration config) {
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dranomex.weblogger.messageCompilers.IMessageCompiler#getCompiledMessage(com.dranomex.weblogger.messagebeans.ReceivableMessage)
	 */
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		// A null result gives the caller no message to send, the same outcome the active-alarms
		// compiler uses when nothing has changed.
		return null;
	}

}
