/*
 * Base for ZK report controllers. It renders a report into memory through a ReportBuilder, then
 * opens a modal popup that receives the bytes, file name, content type and mail subject. It also
 * offers helpers to download those bytes or mail them as an attachment through the configured mail
 * server. Failures in generating, opening or sending are logged and shown as message boxes instead
 * of being thrown; only createReport rethrows. Month-date and first-item selection helpers serve
 * the subclasses' list boxes.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.mail.Attachment;
import com.dranomex.weblogger.mail.MailData;
import com.dranomex.weblogger.mail.MailSender;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import cz.datalite.zk.composer.DLComposer;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.ListModelArray;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

public class ReportControllerBase extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(ReportControllerBase.class);

	protected ReportControllerBase() {
	}

	/**
	 * Buffers the whole report in memory. Any build failure is logged and rethrown unchanged, so
	 * generateReport can catch it and show the generic error.
	 */
	protected byte[] createReport(ReportBuilder reportBuilder) throws Exception {
		// creazione del report
		logger.debug("Generazione del report in formato {}", reportBuilder.getContentType());

		try {

			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			reportBuilder.build(os);
			return os.toByteArray();

		} catch (Exception e) {
			logger.error("Errore durante la generazione del report");
			throw e;
		}
	}

	protected void downloadReport(byte[] reportData, String fileName, String contentType) {
		logger.debug("Download del report {} (contentType={})", fileName, contentType);
		// The bytes are offered to the browser as a file download named fileName.
		Filedownload.save(reportData, contentType, fileName);
	}

	protected void sendReport(byte[] reportData, String fileName, String contentType, String recipients, String emailSubject) {
		logger.debug("Invio report per e-mail");
		
		// Mail server credentials, host, port, SSL flag and sender address all come from the
		// notification configuration held by the registry's XntfService.
		XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
		Mailserver mailServer = xntfService.getNotifications().getMailserver();		
		
		// Create a new mail sender
		MailSender mailSender = new MailSender(mailServer.getUsername(), mailServer.getPassword(), mailServer.getServerName(), mailServer.getPort(), mailServer.isUseSSL());

		MailData mailData = new MailData();
		mailData.setSubject(emailSubject);
		mailData.setFrom(mailServer.getFrom());
		// Recipients are separated by semicolons, with entries trimmed and empty ones dropped. For
		// example, "a; ;b;" yields a and b, and a null string yields no recipients.
		Splitter splitter = Splitter.on(";").trimResults().omitEmptyStrings();
		Iterable<String> res = splitter.split(Strings.nullToEmpty(recipients));
		for (String to : res) {
			mailData.getTo().add(to);
		}

		try {
			logger.debug("Inserimento report {} come allegato", fileName);
			Attachment att = new Attachment(reportData, fileName, contentType);
			mailData.getAttachments().add(att);
			mailSender.send(mailData);
		} catch (final MessagingException e) {
			logger.error("Errore durante l'invio della mail con il report {}", fileName, e);
			MessageBoxUtil.showError("reports.errMsg.send");
		} catch (final Exception e) {
			logger.error("Errore durante la generazione del report {}", fileName, e);
			MessageBoxUtil.showError("reports.errMsg.generic");
		}
	}

	/**
	 * Creation and popup opening share the outer handler, so a build failure shows the generic
	 * report error. A failing doModal is caught separately with a generic error message.
	 */
	protected void generateReport(ReportBuilder reportBuilder, String fileName, String emailSubject) {

		logger.debug("Generazione report {}", fileName);

		try {
			byte[] reportData = createReport(reportBuilder);

			// Now we have the report in memory: we must decide whether to download it or send it by mail
			Map<String, Object> args = new HashMap<>();
			// These keys are shared through ReportPopupConstants so the popup can read the same
			// entries.
			args.put(ReportPopupConstants.DATA, reportData);
			args.put(ReportPopupConstants.FILENAME, fileName);
			args.put(ReportPopupConstants.CONTENT_TYPE, reportBuilder.getContentType());
			args.put(ReportPopupConstants.EMAIL_SUBJECT, emailSubject);

			// Open the report popup
			Window window = (Window) Executions.createComponents("/reports/reportPopup.zul", null, args);

			try {
				window.doModal();
			} catch (Exception e) {
				logger.error("Errore durante l'apertura della finestra modale di selezione variabili", e);
				MessageBoxUtil.showError("errMsg.genericError");
			}

		} catch (final Exception e) {
			logger.error("Errore durante la generazione del report emm", e);
			MessageBoxUtil.showError("reports.errMsg.generic");
		}
	}
	
	/**
	 * Same computation as the date popup's month mode: the first day of the selected month and
	 * year, with the current time of day. Both list boxes need a selected item.
	 */
	protected static Date getMonthDate(Listbox monthListbox, Listbox yearListbox) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, (Integer)yearListbox.getSelectedItem().getValue());
		c.set(Calendar.MONTH, ((MonthListitemData)monthListbox.getSelectedItem().getValue()).getMonthNum());
		return c.getTime();
	}
	
	/**
	 * Selects the first element only when the model has one; an empty model is left unchanged.
	 */
	protected static void selectFirst(ListModelArray model) {
		if (model.getSize() > 0) 
			model.addSelection(model.get(0));
	}
	
	/**
	 * Same behaviour as the ListModelArray overload, for list models.
	 */
	protected static void selectFirst(ListModelList model) {
		if (model.getSize() > 0) 
			model.addSelection(model.get(0));
	}

}
