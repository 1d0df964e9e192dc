/**
 * Binds this package's XML types and elements to the sunways namespace and asks the marshaller to
 * write it with prefix sunways.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/sunways", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/sunways", prefix = "sunways"))
package com.dranomex.weblogger.protocol.sunways.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
