/**
 * Sets the XML namespace for all JAXB types in this package and declares the nmea prefix for
 * writing it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/nmea", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/nmea", prefix = "nmea"))
package com.dranomex.weblogger.protocol.nmea.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
