/**
 * Binds every class in this package to one XML namespace with qualified local elements and the
 * xntf prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xntf", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xntf", prefix = "xntf"))
package com.dranomex.weblogger.schema.xntf;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
