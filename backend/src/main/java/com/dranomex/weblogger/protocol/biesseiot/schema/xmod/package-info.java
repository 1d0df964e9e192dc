/**
 * Places ObjectFactory and BiesseiotVariable in the biesseiot namespace, so marshalled XML tags
 * them with prefix biesseiot.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/biesseiot", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/biesseiot", prefix = "biesseiot"))
package com.dranomex.weblogger.protocol.biesseiot.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
