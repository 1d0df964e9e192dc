/*
 * Builds the plain-text e-mail body for general notifications: a localized header, then for each
 * entry a labelled date and, when present, the entry's text on its own line. Each entry is
 * followed by a blank line.
 */
package com.dranomex.weblogger.notifier.mail;

import com.dranomex.weblogger.dao.bean.GeneralNotificationData;
import com.dranomex.weblogger.notifier.GeneralMessageTextCreator;
import com.dranomex.weblogger.util.I18nMessages;

import java.text.DateFormat;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe utilizzata per creare il messaggio di notifica di tipo generale da inviare via e-mail
 * 
 * 
 */
public class MailGeneralMessageTextCreator implements GeneralMessageTextCreator {

    @Override
    public String createText(Collection<GeneralNotificationData> notificationData) {
        // Formatter in the default locale and style, created on each call.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        StringBuffer sb = new StringBuffer();

        sb.append(I18nMessages.getMessage("mailGeneralMessageText.a"));
        sb.append("\n\n");

        for (GeneralNotificationData data : notificationData) {
            sb.append(I18nMessages.getMessage("mailGeneralMessageText.b"));
            sb.append(" ");
            sb.append(dateFormat.format(data.getDatetime()));

            // Blank text omits the line entirely, so the entry then holds only its dated label.
            if (!StringUtils.isBlank(data.getText())) {
                sb.append("\n");
                sb.append(data.getText());
            }

            sb.append("\n\n");
        }

        return sb.toString();
    }

}
