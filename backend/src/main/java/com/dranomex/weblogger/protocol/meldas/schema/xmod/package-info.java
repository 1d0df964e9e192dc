/**
 * Puts every JAXB type in this package into the meldas XML namespace and asks marshalling to use
 * the prefix meldas for it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/meldas", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/meldas", prefix = "meldas"))
package com.dranomex.weblogger.protocol.meldas.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
