/**
 * Binds the types of this package to one XML namespace and suggests the prefix mtconnect when
 * marshalling.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/mtconnect", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/mtconnect", prefix = "mtconnect"))
package com.dranomex.weblogger.protocol.mtconnect.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
