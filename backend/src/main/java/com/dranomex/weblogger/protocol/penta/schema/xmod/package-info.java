/**
 * Binds the types in this package to the penta XML namespace, with penta as its declared prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/penta", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/penta", prefix = "penta"))
package com.dranomex.weblogger.protocol.penta.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
