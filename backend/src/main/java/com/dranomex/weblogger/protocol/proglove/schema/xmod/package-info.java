/**
 * Places every JAXB-bound type in this package into one XML namespace and declares a fixed prefix
 * for it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/proglove", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/proglove", prefix = "proglove"))
package com.dranomex.weblogger.protocol.proglove.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
