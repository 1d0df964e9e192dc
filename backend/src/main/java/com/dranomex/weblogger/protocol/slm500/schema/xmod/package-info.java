/**
 * Binds every class in this package to the slm500 namespace, written with the "slm500" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/slm500", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/slm500", prefix = "slm500"))
package com.dranomex.weblogger.protocol.slm500.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
