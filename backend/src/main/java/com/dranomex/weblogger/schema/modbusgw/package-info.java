/**
 * Places all elements of this package's classes in one namespace, qualified even when nested, and
 * declares modbusGw as its prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/modbus-gw", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/modbus-gw", prefix = "modbusGw"))
package com.dranomex.weblogger.schema.modbusgw;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
