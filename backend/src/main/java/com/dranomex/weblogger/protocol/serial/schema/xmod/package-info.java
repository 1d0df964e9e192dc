/**
 * Places this package's types in the serial namespace and declares serial as the prefix for it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/serial", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/serial", prefix = "serial"))
package com.dranomex.weblogger.protocol.serial.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
