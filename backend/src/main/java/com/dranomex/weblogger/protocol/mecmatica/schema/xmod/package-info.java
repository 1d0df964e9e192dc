/**
 * Puts the types of this package in their own XML namespace and writes them with the mecmatica
 * prefix when marshalled.
 */
@XmlSchema(namespace = "http://www.vendor.example/schema/xmod/mecmatica", xmlns = @XmlNs(namespaceURI = "http://www.vendor.example/schema/xmod/mecmatica", prefix = "mecmatica"))
package com.dranomex.weblogger.protocol.mecmatica.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
