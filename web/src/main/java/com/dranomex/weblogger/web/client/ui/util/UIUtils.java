package com.dranomex.weblogger.web.client.ui.util;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Decode;
import com.dranomex.weblogger.schema.xmod.Value;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.zkoss.util.Locales;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Listcell;

/**
 * Classe che contiene diverse utility riguardanti la manipolazione dei dati.
 */
public abstract class UIUtils {

    /**
     * Decodifica i valori ad essa passati.
     * 
     * @param globalId          stringa contenente il global variable id
     * @param valueToDecode     valore da decodificare
     * @param xvarService       servizio incaricato della gestione della variabile xvar (vedi {@link com.dranomex.weblogger.xml.xvar.XvarService})
     * @param xcfgService       servizio incaricato della gestione della variabile xcfg (vedi {@link com.dranomex.weblogger.xml.xcfg.XcfgService})
     * @param xmodService       servizio incaricato della gestione della variabile xmod (vedi {@link com.dranomex.weblogger.xml.xmod.XmodService})
     *
     * @return                  valore decodificato
     */
    public static String decodeValue(String globalId, Object valueToDecode, XvarService xvarService,
            XcfgService xcfgService, XmodService xmodService) {
        // A null value returns before any of the service lookups.
        if (valueToDecode == null) {
            return null;
        }
        // Three lookups lead to the decode table. The xvar element gives the device and variable
        // ids, the device gives the xmod key, and the model gives the variable.
        final XvarElement xvarElem = xvarService.getItem(globalId).getXvarElement();
        final XmodKey xmodKey = xcfgService.getDeviceXmodKey(xvarElem.getDeviceId());
        final Decode decode = xmodService.getVariable(xmodKey, xvarElem.getVariableId()).getDecode();
        // A variable with no decode table yields null, and so does a value with no matching entry.
        // The caller then formats the raw value.
        if (decode == null) {
            return null;
        }
        final String stringValue = valueToDecode.toString();

        // Entries are matched against the value's string form, ignoring case, and the first match
        // wins. For example, value 1 matches an entry whose in is "1".
        for (final Value decodeItem : decode.getValue()) {
            if (stringValue.equalsIgnoreCase(decodeItem.getIn())) {
                return decodeItem.getOut();
            }
        }
        return null;
    }

    /**
     * Torna un {@code DecimalFormat} per stampare i numeri a video con la formattazione di default.
     * <p>
     * Al momento prevede due cifre decimali in accordo con il locale corrente
     * 
     * @return      il formattatore di default
     */
    public static DecimalFormat getDefaultUIFormatter() {
        // Separators follow the current ZK locale. A new formatter is built on every call, so
        // callers may change it without affecting others.
        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locales.getCurrent());
        // For example, in an Italian locale 1234.5678 formats as 1.234,57.
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat;
    }

    /**
     * Torna un {@code DecimalFormat} per stampare i numeri a video con la precisione maggiore.
     * <p>
     * Al momento prevede otto cifre decimali in accordo con il locale corrente
     * 
     * @return      formattatore ad alta precisione
     */
    public static DecimalFormat getHighPrecisionUIFormatter() {
        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(Locales.getCurrent());
        // For example, in an English locale 0.123456789 formats as 0.12345679.
        numberFormat.setMaximumFractionDigits(8);
        return numberFormat;
    }

    /**
     * Ritorna una stringa contenente il formattato solo se la variabile è valida.
     * 
     * @param globalId              nome globale che identifica la variabile
     * @param value                 valore attuale della variabile
     * @param lastValidUpdateTime   data/ora di ultima ricezione valore utile
     * @param engUnit               unità di misura della variabile
     * 
     * @return                      un testo formattato con il valore della variabile, oppure il segnaposto {@link UIUtils#getEmptyCellValue()} se il valore non è valido
     */
    public static String getFormattedVariableValue(String globalId, Object value, Date lastValidUpdateTime, String engUnit) {
        // The services are fetched from the registry on every call.
        XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

        String formattedValue;
        // Both a value and a last valid update time are required; otherwise the localized
        // placeholder is shown.
        if (lastValidUpdateTime != null && value != null) {
            Object valueToFormat = value;
            // Only device variables get decoding, type handling and the unit. Other variables show
            // value.toString() with no unit.
            if (VariableUtil.isDeviceVariable(globalId)) {
                String decodedValue = decodeValue(globalId, value, xvarService, xcfgService, xmodService);
                // When no decode entry matches, the raw value is formatted instead.
                if (decodedValue != null) {
                    valueToFormat = decodedValue;
                }
                // The variable definition is looked up again, using the ids parsed from the global
                // id, to read its declared return type.
                Device dev = xcfgService.getDevice(GlobalIdUtil.getDeviceId(globalId));
                XmodKey deviceXmodKey = XcfgService.getDeviceXmodKey(dev);
                Variable var = xmodService.getVariable(deviceXmodKey, GlobalIdUtil.getVariableId(globalId));
                ReturnDataType returnType = var.getReturnDataType();
                if (returnType.compareTo(ReturnDataType.STRING) == 0) {
                    formattedValue = valueToFormat.toString();
                } else if (returnType.compareTo(ReturnDataType.BOOLEAN) == 0) {
                    // This shows false for "false" or "0" in any case, and true for anything else.
                    // For example, "2" or "no" shows true.
                    formattedValue = valueToFormat.toString().equalsIgnoreCase("false") || valueToFormat.toString().equalsIgnoreCase("0")
                        ? "false" : "true";
                } else {
                    try {
                        // The date custom types read the raw value, not the decoded one, as epoch
                        // milliseconds, and format it in the JVM default time zone. For example,
                        // 86400000 shows 02/01/1970 in UTC. A non-BigDecimal value throws and
                        // falls to the catch.
                        if (!StringUtils.isEmpty(var.getCustomType()) && var.getCustomType().equalsIgnoreCase("DATE")) {
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                            Date result = new Date(((BigDecimal) value).longValue());
                            formattedValue = df.format(result);
                        } else if (!StringUtils.isEmpty(var.getCustomType()) && var.getCustomType().equalsIgnoreCase("DATE_AND_TIME")) {
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
                            Date result = new Date(((BigDecimal) value).longValue());
                            formattedValue = df.format(result);
                        } else if (!StringUtils.isEmpty(var.getCustomType()) && var.getCustomType().equalsIgnoreCase("TIME")) {
                            DateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
                            Date result = new Date(((BigDecimal) value).longValue());
                            formattedValue = df.format(result);
                        } else {
                            // A decoded String reaching this call makes it throw
                            // IllegalArgumentException, which the catch handles.
                            formattedValue = getDefaultUIFormatter().format(valueToFormat);
                        }
                    } catch (Exception e) {
                        // Any formatting failure falls back to the value's string form instead of
                        // failing the cell.
                        formattedValue = valueToFormat.toString();
                    }
                }
                // A null or blank unit adds nothing. Otherwise the unit follows after one space,
                // for example 12.5 V, and this applies to string and boolean values too.
                final String u = StringUtils.stripToEmpty(engUnit);
                if (!u.isEmpty()) {
                    formattedValue += " " + u;
                }
                return formattedValue;
            } else {
                return valueToFormat.toString();
            }
        } else {
            return getEmptyCellValue();
        }
    }
    
    /**
     * Ritorna una stringa contenente il formattato solo se l'allarme è valido.
     * 
     * @param alarmed       <code>true</code> se l'allarme è scattato
     * @param quality       <code>true</code> se la qualità dell'allarme è valida
     * 
     * @return              un testo formattato con il valore della variabile, oppure il segnaposto {@link UIUtils#getEmptyCellValue()} se l'allarme non ha una qualità valida
     */
    public static String getFormattedAlarmValue(boolean alarmed, boolean quality) {
        // Quality takes precedence: when it is invalid, the placeholder is shown whatever alarmed
        // says.
        if (!quality) {
            return getEmptyCellValue();
        }
        return Boolean.toString(alarmed);
    }

    /**
     * Restituisce il segnaposto che viene messo nelle liste per segnalare l'esistenza di un
     * valore non utilizzabile.<br>
     * Il segnaposto varia in funziona dalla lingua.
     * 
     * @return  segnaposto
     */
    public static String getEmptyCellValue() {
        return Labels.getLabel("emptyCellValue");
    }

    /**
     * Crea una cella della griglia contenente al proprio interno il componente ad essa passato.
     * 
     * @param c         componente da inserire nella cella
     * 
     * @return          la cella con il componente all'interno
     * 
     * @see #wrapInCell(Component, String)
     * @see #wrapInCell(Component, String, String)
     */
    public static Cell wrapInCell(Component c) {
        return wrapInCell(c, null, null);
    }

    /**
     * Crea una cella della griglia contenente al proprio interno il componente ad essa passato,
     * e avente l'allineamento passato.
     * 
     * @param c         componente da inserire nella cella
     * @param hAlign    allineamento orizzontale della cella
     * 
     * @return          la cella con il componente allineato allinterno
     * 
     * @see #wrapInCell(Component, String)
     * @see #wrapInCell(Component, String, String)
     */
    public static Cell wrapInCell(Component c, String hAlign) {
        return wrapInCell(c, null, hAlign);
    }

    /**
     * Crea una cella della griglia contenente al proprio interno il componente ad essa passato,
     * avendo il id passato ed allineandolo con l'allineamento passato.
     * 
     * @param c         componente da inserire nella cella
     * @param cellId    id di identificazione da attribuire alla cella
     * @param hAlign    allineamento orizzontale della cella
     * 
     * @return          la cella con il componente allinemaneto ed identificato allinterno
     * 
     * @see #wrapInCell(Component, String)
     * @see #wrapInCell(Component, String, String)
     */
    public static Cell wrapInCell(Component c, String cellId, String hAlign) {
        Cell cell = new Cell();
        // Content is always centered vertically. Alignment and id are set only when not null, so a
        // null keeps the Cell defaults.
        cell.setValign("middle");
        if (hAlign != null) {
            cell.setAlign(hAlign);
        }
        if (cellId != null) {
            cell.setId(cellId);
        }
        cell.appendChild(c);
        return cell;
    }

    /**
     * Crea una cella della lista contenente al proprio interno il componente ad essa passato.
     * 
     * @param c         componente da inserire nella cella
     * 
     * @return          la cella con il componente all'interno
     * 
     * @see #wrapInCell(Component, String)
     * @see #wrapInCell(Component, String, String)
     */
    public static Listcell wrapInListcell(Component c) {
        return wrapInListcell(c, null);
    }

    /**
     * Crea una cella della lista contenente al proprio interno il componente ad essa passato,
     * avendo il id passato.
     * 
     * @param c         componente da inserire nella cella
     * @param cellId    id di identificazione da attribuire alla cella
     * 
     * @return          la cella della lista con il componente allinemaneto ed identificato
     *                  allinterno
     * 
     * @see #wrapInCell(Component, String)
     * @see #wrapInCell(Component, String, String)
     */
    public static Listcell wrapInListcell(Component c, String cellId) {
        final Listcell lc = new Listcell();
        // Unlike wrapInCell, a blank id is ignored here, not only a null one.
        if (!StringUtils.isBlank(cellId)) {
            lc.setId(cellId);
        }
        lc.appendChild(c);
        return lc;
    }

}
