/**
 * Puts this package's XML bindings in the namespace given here, written with the prefix
 * ethernetip.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/ethernetip", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/ethernetip", prefix = "ethernetip"))
package com.dranomex.weblogger.protocol.ethernetip.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
