/**
 * Puts this package's schema types, such as restVariable, in the rest namespace, written with the
 * rest prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/rest", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/rest", prefix = "rest"))
package com.dranomex.weblogger.protocol.rest.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
