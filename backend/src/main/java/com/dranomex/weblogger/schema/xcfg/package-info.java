/**
 * Puts every type in this package in the xcfg namespace, qualifying its elements and marshalling
 * them with the xcfg prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xcfg", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xcfg", prefix = "xcfg"))
package com.dranomex.weblogger.schema.xcfg;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
