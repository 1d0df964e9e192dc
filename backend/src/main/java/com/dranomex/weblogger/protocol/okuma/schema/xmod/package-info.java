/**
 * Binds this package's XML types to the okuma namespace and declares okuma as the prefix used when
 * marshalling.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/okuma", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/okuma", prefix = "okuma"))
package com.dranomex.weblogger.protocol.okuma.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
