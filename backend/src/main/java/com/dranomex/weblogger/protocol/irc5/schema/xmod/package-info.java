/**
 * Binds this package's JAXB types to one XML namespace, with irc5 as the preferred prefix when
 * writing.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/irc5", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/irc5", prefix = "irc5"))
package com.dranomex.weblogger.protocol.irc5.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
