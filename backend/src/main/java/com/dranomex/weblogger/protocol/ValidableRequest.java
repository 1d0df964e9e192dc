/*
 * Request that GenericDevice checks with validate before sending; failure throws
 * TransportException.
 */
package com.dranomex.weblogger.protocol;

import com.dranomex.weblogger.protocol.exception.TransportException;

public interface ValidableRequest extends Request {

	void validate() throws TransportException;

}
