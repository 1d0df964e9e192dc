package com.dranomex.weblogger.xml.expression;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service utilizzato per manipolare le espressioni jexl.<br>
 * sia quelle locali (variabili), sia quelle globali (allarmi, variabili
 * logging, ecc.).
 */
public class JEXLExpressionManager {
	
	/**
	 * Pattern per ricercare all'interno di un'espressione jexl le
	 * variabili identificate da un id.
	 */
	private static final Pattern FIND_VARIABLE_ID_PATTERN = Pattern.compile("\\$([0-9_]+)[^\\$]*");
	
	/**
	 * Pattern per ricercare all'interno di un'espressione jexl le
	 * variabili globali identificate da un globalId.
	 */
	private static final Pattern FIND_GLOBAL_ID_PATTERN = Pattern.compile("\\$(G_[TV0-9_]+)[^\\$]*");
		
	/**
	 * Pattern per la ricerca degli allarmi all'interno di un'espressione
	 * jexl
	 */
	private static final Pattern FIND_ALARM_PATTERN = Pattern.compile("\\$ALARM_([0-9]+)[^\\$]*");
	
	/**
	 * Prefisso delle variabili locali che indicano che l'espressione
	 * usa come interlock un allarme.
	 */
	private static final String ALARM_VARIABLE_PREFIX = "$ALARM_";

	/**
	 * One engine shared by every evaluation, configured once in the static block before first use.
	 */
	private static final JexlEngine jexl;
		
	static {		
		jexl = new JexlEngine();
		// Keeps up to 100 parsed expressions, so repeated evaluation of the same text skips
		// parsing.
		jexl.setCache(100);
		// Strict and not silent: undefined variables or bad calls raise exceptions, which evaluate
		// turns into a null result.
		jexl.setLenient(false);
		jexl.setSilent(false);
		
		Map<String, Object> funcs = new HashMap<String, Object>();
		// Callable inside expressions through their prefixes, for example time:after('08:00:00').
		funcs.put("math", Math.class);
		funcs.put("time", new TimeFunctions());
		jexl.setFunctions(funcs);
	}	
	
	/**
	 * Recupera tutti gli id delle variabili locali usate all'interno
	 * di un'espressione jexl.
	 * 
	 * @param jexlExpression espressione jexl
	 * @return set di variableId
	 */
	public static Set<Integer> getReferencedVariableIds(String jexlExpression) {
		Logger logger = LoggerFactory.getLogger(JEXLExpressionManager.class);
		logger.debug("Calcolo gli id delle variabili usate nell'espressione JEXL {}", jexlExpression);
		// Only digits and underscores may follow the dollar, so "$12 + $7 > 3" yields {12, 7},
		// while $ALARM_3, $G_V1 and $HOUR_OF_DAY are not matched.
		return parseForInteger(FIND_VARIABLE_ID_PATTERN, jexlExpression);
	}
	
	/**
	 * Recupera tutti gli id logici delle variabili globali usate all'interno
	 * di un'espressione jexl.
	 * 
	 * @param jexlExpression espressione jexl
	 * @return set di globalIds 
	 */
	public static Set<String> getReferencedGlobalIds(String jexlExpression) {
		Logger logger = LoggerFactory.getLogger(JEXLExpressionManager.class);
		logger.debug("Calcolo gli id delle variabili usate nell'espressione JEXL {}", jexlExpression);
		// Only names starting with G_ followed by T, V, digits or underscores match; "$G_V12 > 0"
		// yields "G_V12", returned without the dollar.
		return parseForString(FIND_GLOBAL_ID_PATTERN, jexlExpression);
	}
	
	/**
	 * Recupera l'id di tutti gli allarmi eventualmente usati all'interno
	 * di un'espressione jexl.
	 * 
	 * @param jexlExpression espressione jexl
	 * @return set di alarmIds
	 */
	public static Set<Integer> getReferencedAlarmIds(String jexlExpression) {
		Logger logger = LoggerFactory.getLogger(JEXLExpressionManager.class);
		logger.debug("Calcolo gli id degli allarmi usati nell'espressione JEXL {}", jexlExpression);
	    // "$ALARM_3 && $5 > 0" yields {3}; the id must be digits only.
	    return parseForInteger(FIND_ALARM_PATTERN, jexlExpression);
	}
	
	/**
	 * Effettua la valutazione di un'espressione jexl con una mappa di variabili,
	 * i cui valori possono essere sia boolean sia double.
	 * 
	 * @param jexlExpression espressione jexl da valutare
	 * @param variableValues mappa contenente i valori delle variabili presenti all'interno
	 *   dell'espressione.
	 *   
	 * @return Object che contiene il risultato dell'espressione. L'oggetto restituito sarà un
	 *   Double o un Boolean a seconda del risultato dell'espressione. Nel caso in cui il
	 *   risultato sia null, allora anche il valore restituito sarà null.
	 */
	public static Object evaluate(String jexlExpression,
			Map<String, Object> variableValues) {
		Logger logger = LoggerFactory.getLogger(JEXLExpressionManager.class);
		logger.debug("Calcolo il risultato dell'espressione {}", jexlExpression);
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);		
		Map<String, Object> contextVars = new HashMap<String, Object>();
		
		// Calcola la condizione dell'interlock in base alla variabili dell'espressione
		Set<Integer> referencedAlarmIds = getReferencedAlarmIds(jexlExpression);
		if(logger.isDebugEnabled() && !referencedAlarmIds.isEmpty()) {
			logger.debug("L'espressione usa come interlock gli allarmi {}", referencedAlarmIds);
		}
		
		// Each referenced alarm's condition is evaluated with no local variables and bound as
		// $ALARM_<id>; a failed condition binds null.
		for(int alarmId : referencedAlarmIds) {
			logger.debug("Valuto la condizione dell'allarme referenziato {}", alarmId);
			Alarm alarm = xvarService.getAlarm(alarmId);
			Object alarmEvalResult = evaluate(alarm.getCondition());
			logger.debug("L'allarme referenziato ha dato come risultato {}", alarmEvalResult);
			contextVars.put(ALARM_VARIABLE_PREFIX + alarmId, alarmEvalResult);
		}
		
		// Only failures from here on are caught; exceptions raised while resolving alarms above
		// reach the caller.
		try {
			Expression expr = jexl.createExpression(jexlExpression);
						
			// Setta dentro la variabile di contesto
			contextVars.putAll(variableValues);
			// Order matters: caller values can overwrite alarm results, system date/time values
			// overwrite both, and global values set below overwrite everything.
			contextVars.putAll(createSystemVariables());

			// Setta nella mappa di contesto i valori delle variabili globali usate
			DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
			for(String globalId : getReferencedGlobalIds(jexlExpression)) {
				// The dollar stripped by the pattern is put back so the key matches the name
				// written in the expression.
				contextVars.put("$" + globalId, dataBuffer.getData(globalId).getValue());
			}
			
			JexlContext jexlContext = new MapContext(contextVars);
			// Result is a Double, a Boolean or null, depending on the expression.
			Object value = expr.evaluate(jexlContext);
			
			logger.debug("Valore espressione: {}", value);
			
			return value;
			
		} catch(Exception e) {
			logger.error("Errore durante il calcolo dell'espressione", e);
			// Any parse or evaluation failure yields null instead of an exception, so callers must
			// handle null.
			return null;
		}
	}
	
	/**
	 * Effettua la valutazione di un'espressione jexl che non contiene
	 * alcuna variabile.
	 * 
	 * @param jexlExpression espressione jexl da valutare
	 * @return I dettagli relativi al metodo
	 * 	<i>evaluate(String, Map)</i>.
	 */
	public static Object evaluate(String jexlExpression) {
		// No caller values; only alarm results, date/time values and globals are bound.
		return evaluate(jexlExpression, new HashMap<String, Object>());
	}
	
	/**
	 * Verifica che tutte le variabili usate all'interno dell'espressione abbiano
	 * qualità good.
	 * 
	 * @param jexlExpression espressione
	 * @return true se tutte le variabili usate hanno quality good, altrimenti
	 *   false
	 */
	public static boolean hasGlobalQuality(String jexlExpression) {
		// Local $<id> variables are not checked; only globals, including those inside referenced
		// alarm conditions, are checked recursively.
		Logger logger = LoggerFactory.getLogger(JEXLExpressionManager.class);
		logger.debug("Calcolo la qualità delle variabili dell'espressione {}", jexlExpression);
		
		// Calcola la quality dell'interlock in base alla variabili dell'espressione
		Set<Integer> referencedAlarmIds = getReferencedAlarmIds(jexlExpression);
		if(logger.isDebugEnabled() && !referencedAlarmIds.isEmpty()) {
			logger.debug("L'espressione usa come interlock gli allarmi {}", referencedAlarmIds);
		}
		
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		for(int alarmId : referencedAlarmIds) {
			logger.debug("Valuto la qualità delle variabili dell'allarme referenziato {}", alarmId);
			Alarm alarm = xvarService.getAlarm(alarmId);
			boolean quality = hasGlobalQuality(alarm.getCondition());
			logger.debug("Le variabili dell'allarme referenziato hanno qualità {}", quality);
			// Stops at the first alarm whose variables are not good.
			if(!quality) return false;
		}
		
		// Cerca i globalId usati nelle espressioni e controlla la qualità
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);		
		for(String globalId : getReferencedGlobalIds(jexlExpression)) {
			boolean quality = dataBuffer.getData(globalId).isQuality();
			logger.debug("Il globalId {} ha qualità {}", globalId, quality);
			if(!quality) {
				return false;
			}
		}
		
		// An expression with no globals and no alarms counts as good.
		return true;
	}

	/**
	 * Crea le variabili esterne all'espressione, utili per utilizzare
	 * informazioni date/time nella valutazione delle espressioni.
	 * 
	 * @return mappa contenente le variabili esterne
	 */
	private static Map<String, Object> createSystemVariables() {
		Map<String, Object> sysVars = new HashMap<String, Object>();
		
		// Read once, so all six values come from the same instant in the default time zone.
		Calendar cal = GregorianCalendar.getInstance();
		sysVars.put(ExpressionConstants.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		sysVars.put(ExpressionConstants.MINUTE, cal.get(Calendar.MINUTE));
		sysVars.put(ExpressionConstants.SECOND, cal.get(Calendar.SECOND));
		sysVars.put(ExpressionConstants.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based; adding 1 makes March 3, not 2.
		sysVars.put(ExpressionConstants.MONTH, (cal.get(Calendar.MONTH) + 1));
		sysVars.put(ExpressionConstants.YEAR, cal.get(Calendar.YEAR));
		
		return sysVars;
	}

	/**
	 * Individua tutti gli id numerici (variableId, alarmId) utili in una
	 * espressione JEXL.
	 * 
	 * @param regexPattern pattern per la ricerca (usare il group 1)
	 * @param jexlExpression espressione
	 * @return set di id trovati
	 */
	private static Set<Integer> parseForInteger(Pattern regexPattern, 
			String jexlExpression) {
		Set<Integer> variableIds = new HashSet<Integer>();
		Matcher matcher = regexPattern.matcher(jexlExpression);
		while (matcher.find()) {
			// Repeated ids collapse in the set; an expression without matches gives an empty set.
			variableIds.add(Integer.parseInt(matcher.group(1)));
		}
		return variableIds;
	}
	
	/**
	 * Individua tutti gli id stringa (globalId) utili in una
	 * espressione JEXL.
	 * 
	 * @param regexPattern pattern per la ricerca (usare il group 1)
	 * @param jexlExpression espressione
	 * @return set di id trovati
	 */
	private static Set<String> parseForString(Pattern regexPattern,
	    String jexlExpression) {
	  Set<String> variableIds = new HashSet<String>();
	  Matcher matcher = regexPattern.matcher(jexlExpression);
	  while(matcher.find()) {
	    // Same ids used several times appear once.
	    variableIds.add(matcher.group(1));
	  }
	  return variableIds;
	}
}
