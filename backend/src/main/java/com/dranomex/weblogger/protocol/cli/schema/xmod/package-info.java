/**
 * Puts this package's classes in the cli XML namespace, written with the cli prefix.
 */
@XmlSchema(namespace = "http://www.vendor.example/schema/xmod/cli", xmlns = @XmlNs(namespaceURI = "http://www.vendor.example/schema/xmod/cli", prefix = "cli"))
package com.dranomex.weblogger.protocol.cli.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
