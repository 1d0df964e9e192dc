/**
 * Puts this package's JAXB types in the acousticinsight namespace, written with prefix
 * acousticinsight in marshalled XML.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/acousticinsight", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/acousticinsight", prefix = "acousticinsight"))
package com.dranomex.weblogger.protocol.acousticinsight.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
