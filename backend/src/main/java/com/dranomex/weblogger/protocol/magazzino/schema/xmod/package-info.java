/**
 * Binds this package's classes to the magazzino XML namespace and declares "magazzino" as the
 * preferred prefix for it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/magazzino", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/magazzino", prefix = "magazzino"))
package com.dranomex.weblogger.protocol.magazzino.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
