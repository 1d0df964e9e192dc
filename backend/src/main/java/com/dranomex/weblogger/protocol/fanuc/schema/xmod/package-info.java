/**
 * Places this package's JAXB types and root elements in one XML namespace, written out with the
 * prefix "fanuc".
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/fanuc", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/fanuc", prefix = "fanuc"))
package com.dranomex.weblogger.protocol.fanuc.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
