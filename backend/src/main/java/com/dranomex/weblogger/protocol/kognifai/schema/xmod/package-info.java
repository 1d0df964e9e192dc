/**
 * Binds every class in this package to the kognifai namespace, written with the "kognifai" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/kognifai", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/kognifai", prefix = "kognifai"))
package com.dranomex.weblogger.protocol.kognifai.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
