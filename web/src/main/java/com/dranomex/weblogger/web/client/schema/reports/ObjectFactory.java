/*
 * Registry for the reports schema, whose two factory methods each return a new instance with every
 * property still unset.
 */
package com.dranomex.weblogger.web.client.schema.reports;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    public ReportList createReportList() {
        return new ReportList();
    }

    public Report createReport() {
        return new Report();
    }

}
