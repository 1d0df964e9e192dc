/**
 * Binds this package's JAXB types to one XML namespace, with isac as the preferred prefix when
 * writing.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/isac", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/isac", prefix = "isac"))
package com.dranomex.weblogger.protocol.isac.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
