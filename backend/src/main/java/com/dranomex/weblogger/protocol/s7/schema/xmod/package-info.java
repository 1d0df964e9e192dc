/**
 * Puts every JAXB type in this package into one XML namespace, written with the prefix s7.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/s7", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/s7", prefix = "s7"))
package com.dranomex.weblogger.protocol.s7.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
