/*
 * Mails the UTF PDF reports for the month chosen by ReportUtil.getMonthToReport, one per fiscal
 * energy variable that has readings and a configuration. doJob first checks the general group's
 * mail setting and the utfReportSend property. It then builds the files through createUTFReports
 * and sends them all in one mail. After that it deletes every file it collected, even when sending
 * fails. Any exception during creation or sending is logged, not thrown.
 */
package com.dranomex.weblogger.web.client.pvmodule.job;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.exception.LicenseException;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.web.client.controller.report.common.ReportBuilder;
import com.dranomex.weblogger.web.client.pvmodule.controller.report.utf.UTFReportCreator;
import com.dranomex.weblogger.web.client.pvmodule.util.UTFJobUtil;
import com.dranomex.weblogger.web.client.repository.UTFReportRepository;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.google.common.collect.Lists;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Mails the monthly UTF PDF reports for all configured fiscal energy variables.
 */
@Component
public class UTFSendJob {

	private static final Logger logger = LoggerFactory.getLogger(UTFSendJob.class);
	/**
	 * Shared by all calls and used only to format the month in the debug log.
	 */
	private static final DateFormat monthFormatter = new SimpleDateFormat("MM/yyyy");

	@Autowired
	private UTFReportRepository utfReportRepository;
	@Autowired
	private UTFJobUtil utfJobUtil;
	@Autowired
	@Qualifier("wlWebclientUserProperties")
	private PropertiesConfiguration wlClientPropConfig;

	public void doJob() {
		// Requires the notifications, their groups and the general group to be non-null; only the
		// mail setting is checked for null.
		Notifications notifications = WebLoggerRegistry.get(XntfService.class).getNotifications();
		Mailserver mailserver = notifications.getMailserver();
		Mail mail = notifications.getGroups().getGeneralGroup().getMail();
		// Sending needs mail enabled on the general notification group and the utfReportSend
		// property, which is off when absent.
		if (mail == null || !mail.isEnabled()) {
			logger.debug("Invio automatico report UTF non possibile per notifiche disabilitate");
			return;

		} else {
			if (!wlClientPropConfig.getBoolean("utfReportSend", false)) {
				logger.debug("Invio automatico report UTF disabilitato");
				return;
			}
			List<File> filesToSend = Lists.newArrayList();
			logger.debug("Invio automatico report UTF");
			try {
				// Esecuzione job
				filesToSend.addAll(createUTFReports());
				// All report files go in one mail, and the list is passed even when it is empty
				// because no variable qualified.
				ReportUtil.sendMail(mailserver, mail, "reports.automaticSend.utf.subject", filesToSend);

			} catch (Exception e) {
				logger.error("Errore durante l'invio automatico dei report energetici", e);

			} finally {
				// Eliminazione file temporanei
				for (File tempFile : filesToSend) {
					tempFile.delete();
				}
			}
		}
	}

	/**
	 * Returns one file per qualifying variable, in the order getFiscalEnergyGlobalIds gives them,
	 * or an empty list when none qualifies.
	 */
	private List<File> createUTFReports() throws LicenseException, Exception {
		// Computed once, so every variable is reported for the same month.
		Date monthToReport = ReportUtil.getMonthToReport();

		List<File> utfReports = Lists.newArrayList();
		List<String> globalIds = VirtualVariableUtils.getFiscalEnergyGlobalIds();
		int i = 1;
		for (String globalId : globalIds) {
			// Uses the same readings and configuration conditions as UTFJob, so a report is made
			// only for variables that job processes.
			boolean readingsPresents = utfJobUtil.fasceReadingsPresents(globalId)
					|| utfJobUtil.totalReadingsPresents(globalId);
			boolean varConfigured = UTFJobUtil.isFiscalEnergyConfigured(globalId);
			if (readingsPresents && varConfigured) {
				String reportType = "mt";
				// "bt" when F1-F3 readings exist, otherwise "mt" for a total-only reading.
				if (utfJobUtil.fasceReadingsPresents(globalId)) {
					reportType = "bt";
				}

				String varLabel = VirtualVariableUtils.getLabel(globalId);
				logger.debug("Creazione report UTF di tipo {} della variabile '{}' per il mese di {}", new Object[] {
						reportType, varLabel, monthFormatter.format(monthToReport) });
				// The "bt" or "mt" type decides which UTF report the creator produces, rendered as
				// a PDF.
				ReportBuilder reportBuilder = new UTFReportCreator(utfReportRepository, monthToReport, reportType,
						"application/pdf", globalId);
				// The variable's label becomes part of the file name, so it goes through
				// toSafeFileName first.
				utfReports.add(ReportUtil.createReportFile(reportBuilder,
						ReportUtil.toSafeFileName("utfReport_" + varLabel + ".pdf")));

				i++;
			}
		}
		return utfReports;
	}

}
