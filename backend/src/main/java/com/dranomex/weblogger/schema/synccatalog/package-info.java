/**
 * Puts the root and child elements of this package in one qualified namespace, written with the
 * backupCatalog prefix.
 */
@XmlSchema(namespace = "http://www.dranomex.com/schema/backup-catalog", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(namespaceURI = "http://www.dranomex.com/schema/backup-catalog", prefix = "backupCatalog"))
package com.dranomex.weblogger.schema.synccatalog;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
