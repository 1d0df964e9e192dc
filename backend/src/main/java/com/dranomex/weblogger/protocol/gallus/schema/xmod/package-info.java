/**
 * Binds this package's types to the Gallus schema namespace and declares gallus as their XML
 * prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/gallus", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/gallus", prefix = "gallus"))
package com.dranomex.weblogger.protocol.gallus.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
