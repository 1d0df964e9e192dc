/**
 * Places every JAXB-bound type in this package into one XML namespace and declares a fixed prefix
 * for it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/pvi", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/pvi", prefix = "pvi"))
package com.dranomex.weblogger.protocol.pvi.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
