package com.dranomex.weblogger.web.client.pvmodule.job;

import com.dranomex.weblogger.mail.Attachment;
import com.dranomex.weblogger.mail.MailData;
import com.dranomex.weblogger.mail.MailSender;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.web.client.controller.report.common.ReportBuilder;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.CharUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Utility per la generazione e l'invio automatico dei report.
 */
public class ReportUtil {

  private static final Logger logger = LoggerFactory.getLogger(ReportUtil.class);

  /**
   * Ritorna la data per la quale generare il report mensile.<br/>
   * Se oggi è il primo giorno del mese viene restituito il giorno precedente
   * (ultimo giorno del mese precedente), altrimenti la data attuale.
   */
  public static Date getMonthToReport() {
    // For example, on the first day of March this returns the last day of February. On any other
    // day it returns now.
    Calendar monthToReport = GregorianCalendar.getInstance();
    if (monthToReport.get(Calendar.DAY_OF_MONTH) == 1) {
      monthToReport.add(Calendar.DAY_OF_MONTH, -1);
    }
    return monthToReport.getTime();
  }

  /**
   * Ritorna la data del mese precedente a quello restituito da
   * {@link #getMonthToReport()}.
   */
  public static Date getPreviousMonthToReport() {
    // On the first day of March this steps back to the end of February and then one month, giving
    // a January date. On other days it moves back one month. Calendar clamps the day, so the 31st
    // of March gives the last day of February.
    Calendar monthToReport = GregorianCalendar.getInstance();
    if (monthToReport.get(Calendar.DAY_OF_MONTH) == 1) {
      monthToReport.add(Calendar.DAY_OF_MONTH, -1);
      monthToReport.add(Calendar.MONTH, -1);
    } else {
      monthToReport.add(Calendar.MONTH, -1);
    }
    return monthToReport.getTime();
  }

  /**
   * Crea un file di report nella directory temporanea e restituisce l'oggetto file
   */
  public static File createReportFile(ReportBuilder reportBuilder, String fileName) throws Exception {
    // The file name depends only on its argument, so an existing file of the same name is
    // replaced.
    File tempReport = new File(FileUtils.getTempDirectory(), fileName);
    tempReport.delete();
    tempReport.createNewFile();
    // The stream is closed in finally even when build throws. The exception still reaches the
    // caller.
    OutputStream os = null;
    try {
      os = new FileOutputStream(tempReport);
      reportBuilder.build(os);
    } finally {
      IOUtils.closeQuietly(os);
    }
    return tempReport;
  }

  public static void sendMail(Mailserver mailserver, Mail mail, String mailSubjectKey, List<File> filesToSend) throws MessagingException, IOException {
    // Nessun file di report, non mandare nulla
    if (filesToSend.isEmpty()) {
      return;
    }
    // Create MailData
    logger.debug("Creazione mail");
    MailSender mailSender = new MailSender(
            mailserver.getUsername(),
            mailserver.getPassword(),
            mailserver.getServerName(),
            mailserver.getPort(),
            mailserver.isUseSSL());
    MailData mailData = new MailData();
    // The plant name is passed as the first parameter of the subject label.
    String subject = Labels.getLabel(mailSubjectKey, new String[]{PlantNameUtil.getPlantName()});
    mailData.setSubject(subject);
    mailData.setFrom(mailserver.getFrom());
    mailData.setText(Labels.getLabel("reports.automaticSend.text"));
    // Recipients are separated by ';' and blanks are dropped. A null to or cc field counts as
    // empty.
    Splitter splitter = Splitter.on(";").trimResults().omitEmptyStrings();
    Iterable<String> splitted = splitter.split(Strings.nullToEmpty(mail.getTo()));
    for (String to : splitted) {
      mailData.getTo().add(to);
    }
    splitted = splitter.split(Strings.nullToEmpty(mail.getCc()));
    for (String cc : splitted) {
      mailData.getCc().add(cc);
    }
    // Aggiunge tutti i report come allegati
    for (File attachedFile : filesToSend) {
      logger.debug("Inserimento report {} come allegato", attachedFile);
      // Bisogna leggere il file
      Attachment att = new Attachment(FileUtils.readFileToByteArray(attachedFile), attachedFile.getName(), "application/pdf");
      mailData.getAttachments().add(att);
    }
    logger.debug("Invio mail");
    mailSender.send(mailData);
  }

  /**
   * Restituisce una stringa con solo i caratteri <code>[a-zA-Z0-9-\.]</code>,
   * sostituendo gli altri caratteri con un <code>_</code>.
   */
  public static String toSafeFileName(String unsafeFileName) {
    // Null is returned unchanged.
    if (unsafeFileName == null) {
      return null;
    }

    StringBuilder b = new StringBuilder();
    for (int i = 0; i < unsafeFileName.length(); i++) {
      char ch = unsafeFileName.charAt(i);
      // Only ASCII letters, digits, '-' and '.' are kept, so "monthlyReport_Impianto Sud.pdf"
      // becomes "monthlyReport_Impianto_Sud.pdf" and accented letters become '_'.
      if (!CharUtils.isAsciiAlphanumeric(ch) && ch != '-' && ch != '.') {
        b.append('_');
      } else {
        b.append(ch);
      }
    }

    return b.toString();
  }

}
