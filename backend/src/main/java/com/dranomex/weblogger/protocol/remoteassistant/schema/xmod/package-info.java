/**
 * Binds every class in this package to the remoteassistant namespace, written with the "remoteassistant" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/remoteassistant", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/remoteassistant", prefix = "remoteassistant"))
package com.dranomex.weblogger.protocol.remoteassistant.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
