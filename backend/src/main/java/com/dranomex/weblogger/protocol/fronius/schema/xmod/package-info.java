/**
 * Binds every JAXB type in this package to the fronius XML namespace, writing "fronius" as its
 * prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/fronius", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/fronius", prefix = "fronius"))
package com.dranomex.weblogger.protocol.fronius.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
