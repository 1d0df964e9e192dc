/**
 * Binds this package's XML types and elements to the trwfrw namespace and asks the marshaller to
 * write it with prefix trwfrw.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/trwfrw", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/trwfrw", prefix = "trwfrw"))
package com.dranomex.weblogger.protocol.trwfrw.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
