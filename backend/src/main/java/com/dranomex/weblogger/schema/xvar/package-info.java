/**
 * Puts every element of this package in its namespace as qualified names and asks marshalled
 * output to use the prefix xvar.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xvar", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xvar", prefix = "xvar"))
package com.dranomex.weblogger.schema.xvar;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
