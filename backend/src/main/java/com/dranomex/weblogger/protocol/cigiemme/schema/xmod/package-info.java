/**
 * Places every type in this package in the cigiemme XML namespace, written with prefix cigiemme.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/cigiemme", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/cigiemme", prefix = "cigiemme"))
package com.dranomex.weblogger.protocol.cigiemme.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
