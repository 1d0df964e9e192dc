/**
 * Places every class in this package in the SNMP XML namespace, written with the snmp prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/snmp", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/snmp", prefix = "snmp"))
package com.dranomex.weblogger.protocol.snmp.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
