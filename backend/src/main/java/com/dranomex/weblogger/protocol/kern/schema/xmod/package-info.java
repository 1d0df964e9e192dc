/**
 * Binds every class in this package to the kern namespace, written with the "kern" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/kern", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/kern", prefix = "kern"))
package com.dranomex.weblogger.protocol.kern.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
