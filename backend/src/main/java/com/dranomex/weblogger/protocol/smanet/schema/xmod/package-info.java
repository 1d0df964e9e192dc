/**
 * Binds every class in this package to the smanet namespace, written with the "smanet" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/smanet", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/smanet", prefix = "smanet"))
package com.dranomex.weblogger.protocol.smanet.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
