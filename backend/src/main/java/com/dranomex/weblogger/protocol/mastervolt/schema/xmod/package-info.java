/**
 * Puts the types of this package in their own XML namespace and writes them with the mastervolt
 * prefix when marshalled.
 */
@XmlSchema(namespace = "http://www.vendor.example/schema/xmod/mastervolt", xmlns = @XmlNs(namespaceURI = "http://www.vendor.example/schema/xmod/mastervolt", prefix = "mastervolt"))
package com.dranomex.weblogger.protocol.mastervolt.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
