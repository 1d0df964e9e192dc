/**
 * Places this package's XML elements in one namespace with qualified names and has JAXB write that
 * namespace with the prefix auth.
 */
@XmlSchema(namespace = "http://www.vendor.example/schema/authorizations", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.vendor.example/schema/authorizations", prefix = "auth"))
package com.dranomex.weblogger.schema.authorizations;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
