/*
 * Builds PDF energy reports for each enabled report definition that is due and mails them together
 * as attachments of one message. doJob checks the mail settings of the general notification group,
 * loads the report definitions, asks mustRun whether each is due, and calls createDailyReport or
 * createMonthlyReport, which choose a builder by report type. A failure while building one report
 * skips only that report, so the files already built are still sent. The temporary files are
 * deleted in a finally block, whether or not the mail went out.
 */
package com.dranomex.weblogger.web.client.pvmodule.job;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.web.client.controller.report.common.ReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.multimeasure.JRMultiMeasureDailyEnergyReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.multimeasure.JRMultiMeasureMonthlyEnergyReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.multitime.JRMultiTimeDailyEnergyReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.multitime.JRMultiTimeMonthlyEnergyReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.single.JRSingleMeasureDailyEnergeticReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.single.JRSingleMeasureMonthlyEnergeticReportBuilder;
import com.dranomex.weblogger.web.client.jaxb.XMLDAOFactory;
import com.dranomex.weblogger.web.client.schema.reports.Report;
import com.dranomex.weblogger.web.client.schema.reports.SendFrequency;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EnergyReportSendJob {

  private static final Logger logger = LoggerFactory.getLogger(EnergyReportSendJob.class);

  /**
   * Both formatters are used only to print dates in log messages.
   */
  private static final DateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy");

  private static final DateFormat monthFormatter = new SimpleDateFormat("MM/yyyy");

  @Autowired
  private XMLDAOFactory xmlDaoFactory;

  /**
   * Turns a comma-separated globalIds string into a list, trimming each entry and dropping empty
   * ones, so "a, b,,c" becomes [a, b, c]. Only the MEASURE_COMPARE builders take a list; the other
   * types receive the raw string.
   */
  private final Splitter splitter = Splitter.on(',').trimResults().omitEmptyStrings();

  public void doJob() {
    // Se le notifiche non sono attive non effettuare l'invio automatico del report
    Notifications notifications = WebLoggerRegistry.get(XntfService.class).getNotifications();
    Mailserver mailserver = notifications.getMailserver();
    Mail mail = notifications.getGroups().getGeneralGroup().getMail();
    // With no mail block, or with mail disabled, the job stops before loading or generating
    // anything.
    if (mail == null || !mail.isEnabled()) {
      logger.debug("Invio automatico report energetici non possibile per notifiche disabilitate");
      return;
    }
    logger.debug("Invio automatico report energetici");
    List<Report> reports = xmlDaoFactory.newReportsDAO().getReports();
    // Genera i report
    List<File> filesToSend = Lists.newArrayList();
    for (Report report : reports) {
      logger.debug("Invio automatico report {} {}", report.getName(), (report.isEnabled() ? "Abilitato" : "Disabilitato"));
      // Salta i report non abilitati
      if (!report.isEnabled()) {
        continue;
      }

      // A frequency that is neither DAILY nor MONTHLY leaves both flags false, so mustRun returns
      // false and the report is skipped.
      boolean sendDaily = report.getFrequency().equals(SendFrequency.DAILY);
      boolean sendMonthly = report.getFrequency().equals(SendFrequency.MONTHLY);
      // Se il giorno è un giorno di invio
      boolean run = mustRun(sendDaily, sendMonthly);
      logger.debug("Il report {} nella fascia di invio", (run ? "è" : "non è"));
      if (!run) {
        continue;
      }

      // Genera il report
      try {
        // The frequency holds a single value, so at most one of these branches runs and each
        // report adds at most one file.
        if (sendDaily) {
          filesToSend.add(createDailyReport(report));
        }
        if (sendMonthly) {
          filesToSend.add(createMonthlyReport(report));
        }
      } catch (Exception e) {
        // The exception is logged and that report is dropped, while the loop goes on to build the
        // remaining reports.
        logger.error("Errore durante la generazione del report " + report.getName(), e);
        continue;
      }
    }
    try {
      // Invia le mail
      ReportUtil.sendMail(mailserver, mail, "reports.automaticSend.energy.subject", filesToSend);
    } catch (Exception e) {
      logger.error("Errore durante l'invio automatico dei report energetici", e);
      return;
    } finally {
      // Cancella i file temporanei
      for (File tempFile : filesToSend) {
        // The result of delete is only logged, so a file that cannot be deleted stays in the
        // temporary directory.
        boolean deleted = tempFile.delete();
        logger.debug("Cancellazione file {}: {}", tempFile, deleted);
      }
    }
  }

  private File createMonthlyReport(Report report) throws Exception {
    // Data di riferimento
    final Date monthToReport = ReportUtil.getMonthToReport();
    logger.info("Creazione report mensile per il mese {}", monthFormatter.format(monthToReport));

    ReportBuilder reportBuilder = null;
    switch (report.getType()) {
      case MEASURE_COMPARE:
        reportBuilder = new JRMultiMeasureMonthlyEnergyReportBuilder(
                monthToReport,
                splitter.splitToList(report.getGlobalIds()),
                "application/pdf",
                true);
        break;
      case SINGLE_MEASURE:
        reportBuilder = new JRSingleMeasureMonthlyEnergeticReportBuilder(
                monthToReport,
                report.getGlobalIds(),
                "application/pdf");
        break;
      case TIME_COMPARE:
        // Compares the reported month with the one before it. A run on 1 March gives 28 February,
        // and getPreviousMonthToReport gives 28 January.
        reportBuilder = new JRMultiTimeMonthlyEnergyReportBuilder(
                Lists.newArrayList(monthToReport, ReportUtil.getPreviousMonthToReport()),
                report.getGlobalIds(),
                "application/pdf",
                true);
        break;
      default:
        throw new IllegalArgumentException("Tipo report non supportato per l'invio automatico");
    }
    // Characters other than ASCII letters, digits, '-' and '.' become '_', so a report named "Roof
    // A" is written as monthlyReport_Roof_A.pdf. Any earlier file with that name in the temporary
    // directory is replaced.
    return ReportUtil.createReportFile(reportBuilder, ReportUtil.toSafeFileName("monthlyReport_" + report.getName() + ".pdf"));
  }

  private File createDailyReport(Report report) throws Exception {
    // Data di riferimento: il giorno precedente a quello attuale
    Calendar dayToReport = GregorianCalendar.getInstance();
    // The daily report always covers yesterday. A run on 1 March reports the last day of February.
    dayToReport.add(Calendar.DAY_OF_MONTH, -1);
    final Date day = dayToReport.getTime();
    logger.info("Creazione report giornaliero per il giorno {}", dayFormatter.format(day));

    ReportBuilder reportBuilder = null;
    switch (report.getType()) {
      case MEASURE_COMPARE:
        reportBuilder = new JRMultiMeasureDailyEnergyReportBuilder(
                day,
                splitter.splitToList(report.getGlobalIds()),
                "application/pdf",
                true);
        break;
      case SINGLE_MEASURE:
        reportBuilder = new JRSingleMeasureDailyEnergeticReportBuilder(
                day,
                report.getGlobalIds(),
                "application/pdf");
        break;
      case TIME_COMPARE:
        // The calendar is cloned so that dayToReport and day stay unchanged. Calendar clamps the
        // day of month, so going back one month from 31 March gives 28 February, or 29 in a leap
        // year.
        Calendar previousMonthDay = (Calendar) dayToReport.clone();
        previousMonthDay.add(Calendar.MONTH, -1);
        reportBuilder = new JRMultiTimeDailyEnergyReportBuilder(
                Lists.newArrayList(day, previousMonthDay.getTime()),
                report.getGlobalIds(),
                "application/pdf",
                true);
        break;
      default:
        throw new IllegalArgumentException("Tipo report non supportato per l'invio automatico");
    }
    return ReportUtil.createReportFile(reportBuilder, ReportUtil.toSafeFileName("dailyReport_" + report.getName() + ".pdf"));
  }

  private boolean mustRun(boolean sendDaily, boolean sendMonthly) {
    Calendar now = GregorianCalendar.getInstance();
    if (logger.isDebugEnabled()) {
      if (sendDaily) {
        logger.debug("Abilitata la schedulazione giornaliera");
      }
      if (sendMonthly) {
        logger.debug("Abilitata la schedulazione mensile");
      }
    }

    // Il report è attivo per l'esecuzione giornaliera
    if (sendDaily) {
      // A daily report is due on every run, whatever the date.
      return true;
    }

    // Se la schedulazione è mensile
    // viene fatto partire al primo giorno del mese
    if (sendMonthly) {
      // A monthly report is due only when the job runs on the first day of a month, which matches
      // getMonthToReport stepping back into the previous month.
      if (now.get(Calendar.DAY_OF_MONTH) == 1) {
        return true;
      }
    }
    return false;
  }
}
