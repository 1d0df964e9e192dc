/**
 * Places every JAXB-bound type in this package in the opcda namespace, marshalled with prefix
 * opcda.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/opcda", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/opcda", prefix = "opcda"))
package com.dranomex.weblogger.protocol.opcda.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
