/**
 * Places the package's XML types in the nidaqmx namespace and binds that namespace to the nidaqmx
 * prefix when writing XML.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/nidaqmx", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/nidaqmx", prefix = "nidaqmx"))
package com.dranomex.weblogger.protocol.nidaqmx.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
