/**
 * Binds the JAXB types of this package to the schema namespace declared here, with idecon as the
 * preferred prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/idecon", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/idecon", prefix = "idecon"))
package com.dranomex.weblogger.protocol.idecon.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
