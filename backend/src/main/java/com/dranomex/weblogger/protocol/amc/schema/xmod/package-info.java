/**
 * Places this package's JAXB types in the amc namespace, marshalled under the amc prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/amc", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/amc", prefix = "amc"))
package com.dranomex.weblogger.protocol.amc.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
