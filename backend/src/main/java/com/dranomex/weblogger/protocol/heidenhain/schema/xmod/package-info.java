/**
 * Puts this package's JAXB-bound types in one XML namespace and declares a fixed prefix for that
 * namespace in marshalled XML.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/heidenhain", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/heidenhain", prefix = "heidenhain"))
package com.dranomex.weblogger.protocol.heidenhain.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
