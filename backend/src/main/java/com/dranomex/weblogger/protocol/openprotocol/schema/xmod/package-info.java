/**
 * Places every JAXB-bound type in this package in the openprotocol namespace, marshalled with
 * prefix openprotocol.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/openprotocol", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/openprotocol", prefix = "openprotocol"))
package com.dranomex.weblogger.protocol.openprotocol.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
