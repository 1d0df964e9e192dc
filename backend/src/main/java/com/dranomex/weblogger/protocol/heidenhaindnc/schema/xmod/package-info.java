/**
 * Binds the JAXB types of this package to the schema namespace declared here, with heidenhaindnc
 * as the preferred XML prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/heidenhaindnc", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/heidenhaindnc", prefix = "heidenhaindnc"))
package com.dranomex.weblogger.protocol.heidenhaindnc.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
