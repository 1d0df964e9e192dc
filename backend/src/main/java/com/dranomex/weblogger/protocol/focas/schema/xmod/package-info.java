/**
 * Binds every JAXB type in this package to the focas XML namespace, writing "focas" as its prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/focas", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/focas", prefix = "focas"))
package com.dranomex.weblogger.protocol.focas.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
