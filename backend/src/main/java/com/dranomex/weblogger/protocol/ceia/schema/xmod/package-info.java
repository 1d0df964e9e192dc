/**
 * Places every type in this package in the ceia XML namespace, written with prefix ceia.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/ceia", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/ceia", prefix = "ceia"))
package com.dranomex.weblogger.protocol.ceia.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
