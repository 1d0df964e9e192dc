/**
 * Every class in this package binds to the XML Encryption namespace with qualified elements.
 */
@XmlSchema(namespace = "http://www.w3.org/2001/04/xmlenc#", elementFormDefault = XmlNsForm.QUALIFIED)
package org.w3._2001._04.xmlenc_;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
