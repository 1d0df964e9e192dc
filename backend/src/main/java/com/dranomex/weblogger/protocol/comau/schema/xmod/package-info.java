/**
 * Maps this package's classes to the comau XML namespace with the prefix comau, and qualifies
 * local elements, so child elements such as identifier carry that namespace too.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/xmod/comau", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/xmod/comau", prefix = "comau"))
package com.dranomex.weblogger.protocol.comau.schema.xmod;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
