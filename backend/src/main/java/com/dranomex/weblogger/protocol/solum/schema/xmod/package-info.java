/**
 * Places every class in this package in the solum XML namespace, written with the solum prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/solum", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/solum", prefix = "solum"))
package com.dranomex.weblogger.protocol.solum.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
