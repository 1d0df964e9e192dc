/**
 * Puts this package's JAXB types in the simulator namespace, declared in output with prefix
 * "simulator".
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/simulator", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/simulator", prefix = "simulator"))
package com.dranomex.weblogger.protocol.simulator.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
