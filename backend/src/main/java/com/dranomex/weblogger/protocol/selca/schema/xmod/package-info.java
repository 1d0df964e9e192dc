/**
 * Binds every type in this package to the selca namespace and declares selca as that namespace's
 * prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/selca", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/selca", prefix = "selca"))
package com.dranomex.weblogger.protocol.selca.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
