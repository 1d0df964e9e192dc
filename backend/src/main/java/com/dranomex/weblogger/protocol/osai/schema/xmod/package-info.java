/**
 * Binds the types in this package to the osai XML namespace, with osai as its declared prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/osai", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/osai", prefix = "osai"))
package com.dranomex.weblogger.protocol.osai.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
