/**
 * Assigns this package's XML types a dedicated namespace and the prefix marshalled output should
 * use.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/newdb", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/newdb", prefix = "newdb"))
package com.dranomex.weblogger.protocol.newdb.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
