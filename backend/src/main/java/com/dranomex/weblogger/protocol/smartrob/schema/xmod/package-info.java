/**
 * Binds every class in this package to the smartrob namespace, written with the "smartrob" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/smartrob", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/smartrob", prefix = "smartrob"))
package com.dranomex.weblogger.protocol.smartrob.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
