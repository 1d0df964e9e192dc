/**
 * Puts this package's schema types, such as remsoftVariable, in the remsoft namespace, written
 * with the remsoft prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/remsoft", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/remsoft", prefix = "remsoft"))
package com.dranomex.weblogger.protocol.remsoft.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
