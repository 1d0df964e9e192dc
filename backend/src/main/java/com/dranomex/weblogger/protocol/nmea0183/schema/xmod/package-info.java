/**
 * Sets the XML namespace for all JAXB types in this package and declares the nmea0183 prefix for
 * writing it.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/nmea0183", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/nmea0183", prefix = "nmea0183"))
package com.dranomex.weblogger.protocol.nmea0183.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
