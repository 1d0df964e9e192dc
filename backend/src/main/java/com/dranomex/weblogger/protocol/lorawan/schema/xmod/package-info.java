/**
 * Binds this package's classes to the lorawan XML namespace and declares "lorawan" as the
 * preferred prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/lorawan", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/lorawan", prefix = "lorawan"))
package com.dranomex.weblogger.protocol.lorawan.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
