/**
 * Binds this package's XML types to the opc namespace and declares opc as the marshalling prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/opc", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/opc", prefix = "opc"))
package com.dranomex.weblogger.protocol.opc.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
