/**
 * Maps this package's classes to the cr640 XML namespace and asks JAXB to use the prefix cr640 for
 * it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/cr640", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/cr640", prefix = "cr640"))
package com.dranomex.weblogger.protocol.cr640.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
