/**
 * Puts this package's XML bindings in the namespace given here, written with the prefix euromap63.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/euromap63", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/euromap63", prefix = "euromap63"))
package com.dranomex.weblogger.protocol.euromap63.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
