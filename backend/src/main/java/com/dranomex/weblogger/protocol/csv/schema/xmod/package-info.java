/**
 * Binds every class in this package to the csv namespace, written with the "csv" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/csv", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/csv", prefix = "csv"))
package com.dranomex.weblogger.protocol.csv.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
