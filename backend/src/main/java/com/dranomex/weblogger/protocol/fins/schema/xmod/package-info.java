/**
 * Gives this package's JAXB types and elements one shared XML namespace, which is written with the
 * prefix "fins" when marshalled.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/fins", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/fins", prefix = "fins"))
package com.dranomex.weblogger.protocol.fins.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
