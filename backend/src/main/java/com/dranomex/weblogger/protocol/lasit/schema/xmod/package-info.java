/**
 * Binds every class in this package to the lasit namespace, written with the "lasit" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/lasit", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/lasit", prefix = "lasit"))
package com.dranomex.weblogger.protocol.lasit.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
