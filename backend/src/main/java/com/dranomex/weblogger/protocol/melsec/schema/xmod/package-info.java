/**
 * Puts every JAXB type in this package into the melsec XML namespace and asks marshalling to use
 * the prefix melsec for it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/melsec", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/melsec", prefix = "melsec"))
package com.dranomex.weblogger.protocol.melsec.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
