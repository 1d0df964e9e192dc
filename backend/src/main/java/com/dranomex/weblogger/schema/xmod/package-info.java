/**
 * Sets this package's XML namespace for JAXB, qualifies local elements, and asks marshallers to
 * use the prefix xmod.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod", prefix = "xmod"))
package com.dranomex.weblogger.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
