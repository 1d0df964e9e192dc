/**
 * The namespace ends in camel-case byteArray, unlike the package name, while marshalled XML uses
 * the lowercase prefix bytearray.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/byteArray", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/byteArray", prefix = "bytearray"))
package com.dranomex.weblogger.protocol.bytearray.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
