/**
 * Maps this package's JAXB types to the similtext namespace, marshalled with the prefix
 * "similtext".
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/st", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/st", prefix = "similtext"))
package com.dranomex.weblogger.protocol.similtext.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
