/**
 * Places every JAXB class in this package in its schema namespace and declares the "yammer" prefix
 * for marshalled XML.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/yammer", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/yammer", prefix = "yammer"))
package com.dranomex.weblogger.protocol.yammer.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
