/**
 * Places the package's XML types in the ngc namespace and writes that namespace with the prefix
 * ngc.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/ngc", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/ngc", prefix = "ngc"))
package com.dranomex.weblogger.protocol.ngc.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
