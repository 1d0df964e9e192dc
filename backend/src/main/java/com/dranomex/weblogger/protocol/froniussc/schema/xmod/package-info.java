/**
 * Places this package's bound types in the Fronius SC schema namespace and declares froniussc as
 * their XML prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/fronius-sc", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/fronius-sc", prefix = "froniussc"))
package com.dranomex.weblogger.protocol.froniussc.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
