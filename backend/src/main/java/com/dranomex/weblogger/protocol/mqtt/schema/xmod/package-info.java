/**
 * Puts the bound types of this package in one XML namespace with prefix mqtt and qualifies local
 * elements, identifier included, with it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/mqtt", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/mqtt", prefix = "mqtt"))
package com.dranomex.weblogger.protocol.mqtt.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
