/**
 * Places every bound type in this package in one schema namespace, qualifies its local elements,
 * and binds that namespace to the prefix com.
 */
@XmlSchema(namespace = "http://www.vendor.example/schema/commons", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.vendor.example/schema/commons", prefix = "com"))
package com.dranomex.weblogger.schema.commons;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
