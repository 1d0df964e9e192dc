/**
 * Binds this package's XML types and elements to the wipotec namespace and asks the marshaller to
 * write it with prefix wipotec.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/wipotec", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/wipotec", prefix = "wipotec"))
package com.dranomex.weblogger.protocol.wipotec.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
