/**
 * Binds every class in this package to the rcitrulaser namespace, written with the "rcitrulaser" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/rcitrulaser", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/rcitrulaser", prefix = "rcitrulaser"))
package com.dranomex.weblogger.protocol.rcitrulaser.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
