/**
 * Binds every class in this package to the mitsubishidnc XML namespace and declares mitsubishidnc
 * as its prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/mitsubishidnc", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/mitsubishidnc", prefix = "mitsubishidnc"))
package com.dranomex.weblogger.protocol.mitsubishidnc.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
