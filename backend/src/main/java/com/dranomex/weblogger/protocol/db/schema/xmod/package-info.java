/**
 * Binds every class in this package to the db namespace, written with the "db" prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/db", xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/db", prefix = "db"))
package com.dranomex.weblogger.protocol.db.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
