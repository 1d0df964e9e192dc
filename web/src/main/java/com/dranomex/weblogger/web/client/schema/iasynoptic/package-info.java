/**
 * Binds every class in this package to one XML namespace, qualifies local elements with it, and
 * writes that namespace under the ia-synoptic prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/web/ia-synoptic", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/web/ia-synoptic", prefix = "ia-synoptic"))
package com.dranomex.weblogger.web.client.schema.iasynoptic;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
