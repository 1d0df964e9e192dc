/**
 * Binds the types in this package to the powerone XML namespace, with powerone as its declared
 * prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/powerone", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/powerone", prefix = "powerone"))
package com.dranomex.weblogger.protocol.powerone.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
