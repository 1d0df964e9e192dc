/*
 * Contract for writing a rendered report into a stream and stating the content type of those
 * bytes.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

import java.io.OutputStream;

public interface ReportBuilder {

	String getContentType();

	void build(OutputStream outputStream) throws Exception;

}
