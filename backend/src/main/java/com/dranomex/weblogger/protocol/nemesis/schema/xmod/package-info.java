/**
 * Puts this package's XML types under their own namespace and sets the prefix used when
 * marshalling.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/nemesis", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/nemesis", prefix = "nemesis"))
package com.dranomex.weblogger.protocol.nemesis.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
