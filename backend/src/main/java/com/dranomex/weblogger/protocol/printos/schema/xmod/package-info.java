/**
 * Places every JAXB-bound type in this package into one XML namespace and declares a fixed prefix
 * for it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/printos", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/printos", prefix = "printos"))
package com.dranomex.weblogger.protocol.printos.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
