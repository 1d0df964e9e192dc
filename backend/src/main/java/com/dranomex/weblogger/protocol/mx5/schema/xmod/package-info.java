/**
 * Places every XML type in this package in one namespace and gives marshalled output a fixed
 * prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/mx5", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/mx5", prefix = "mx5"))
package com.dranomex.weblogger.protocol.mx5.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
