/**
 * Sets the XML namespace for all JAXB types in this package and declares the nissei prefix for
 * writing it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/nissei", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/nissei", prefix = "nissei"))
package com.dranomex.weblogger.protocol.nissei.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
