/**
 * Binds every class in this package to one XML namespace, qualifies local elements with it, and
 * writes that namespace under the reports prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/web/reports", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/web/reports", prefix = "reports"))
package com.dranomex.weblogger.web.client.schema.reports;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
