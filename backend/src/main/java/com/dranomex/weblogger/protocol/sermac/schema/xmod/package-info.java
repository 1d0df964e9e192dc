/**
 * Binds this package to the sermac namespace with the sermac prefix. QUALIFIED element form means
 * local child elements also carry that namespace, not just global ones.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/sermac", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/sermac", prefix = "sermac"))
package com.dranomex.weblogger.protocol.sermac.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
