/**
 * Binds every class in this package to the rcitrubend namespace, written with the "rcitrubend" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/rcitrubend", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/rcitrubend", prefix = "rcitrubend"))
package com.dranomex.weblogger.protocol.rcitrubend.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
