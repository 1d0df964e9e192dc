/**
 * Puts this package's classes in the codenet XML namespace with the codenet prefix, and qualifies
 * local elements such as identifier with that namespace.
 */
@XmlSchema(namespace = "http://www.vendor.example/schema/xmod/codenet", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.vendor.example/schema/xmod/codenet", prefix = "codenet"))
package com.dranomex.weblogger.protocol.codenet.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
