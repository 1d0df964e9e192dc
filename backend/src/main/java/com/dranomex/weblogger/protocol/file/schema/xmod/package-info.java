/**
 * Binds this package's JAXB types and elements to a single XML namespace, which marshalled output
 * writes with the prefix "file".
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/file", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/file", prefix = "file"))
package com.dranomex.weblogger.protocol.file.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
