/**
 * Puts this package's bound types in the siemens namespace, serialized with the prefix siemens.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/siemens", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/siemens", prefix = "siemens"))
package com.dranomex.weblogger.protocol.siemens.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
