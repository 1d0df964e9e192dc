/**
 * Puts this package's XML bindings in the namespace given here, written with the prefix dummy.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/dummy", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/dummy", prefix = "dummy"))
package com.dranomex.weblogger.protocol.dummy.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
