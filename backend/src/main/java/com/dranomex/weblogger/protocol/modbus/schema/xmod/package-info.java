/**
 * Binds every class in this package to the modbus XML namespace and declares modbus as its prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/modbus", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/modbus", prefix = "modbus"))
package com.dranomex.weblogger.protocol.modbus.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
