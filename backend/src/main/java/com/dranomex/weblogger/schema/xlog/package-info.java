/**
 * Puts every element of this package in the xlog namespace with qualified element names, and binds
 * the prefix xlog to that namespace.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xlog", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xlog", prefix = "xlog"))
package com.dranomex.weblogger.schema.xlog;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
