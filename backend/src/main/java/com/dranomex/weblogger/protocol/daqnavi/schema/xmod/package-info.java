/**
 * Binds every class in this package to the daqnavi namespace, written with the "daqnavi" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/daqnavi", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/daqnavi", prefix = "daqnavi"))
package com.dranomex.weblogger.protocol.daqnavi.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
