package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.dao.bean.EventSnapshotData;
import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;
import com.dranomex.weblogger.xml.LogDataHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider di dati per {@link Differential} prese dal database di weblogger.
 *
 * <p>Ha una cache temporale, aggiornata su richiesta ed inica per l'intera durata
 * dell'oggetto. Si lavora solo con variabili snapshot di tipo numerico e non stringa (sarebbe inpossibile fare
 * calcoli div differenziali con stringhe).</p>
 */
public abstract class DataProvider {

  /**
   * Slack added on both sides of a requested interval when matching cycles, so timestamps slightly
   * outside the bounds still count. For example, [1000, 5000] accepts differentials with d1 >= 800
   * and d2 <= 5200.
   */
  private static final int CYCLE_TIMESTAMP_TOLERANCE_MILLIS = 200;

  /**
   * Defaults are a one-minute window and a max age of 0, so each update reloads unless it comes
   * within the same millisecond as the last load.
   */
  private int cacheWindowMinutes = 1;
  private long maxCacheAgeMillis = 0;

  /**
   * Mappa {@link SnapshotVariable} - {@link Differential}
   */
  private final Map<SnapshotVariable, List<Differential>> cache = new HashMap<SnapshotVariable, List<Differential>>();
  /**
   * Both stay null until an update completes, and both are reset whenever the cache is cleared.
   */
  private Date startCacheDate;
  private Date endCacheDate;
  private final boolean ignoreQualityFalse = true;

  private final Logger logger = LoggerFactory.getLogger(DataProvider.class);

  /**
   * Holds the sum of the matched differentials and how many contributed. An intervalCount of 0
   * separates an empty match from a real zero total.
   */
  public static class DifferentialStat {

    private final double value;
    private final int intervalCount;

    public DifferentialStat(double value, int intervalCount) {
      this.value = value;
      this.intervalCount = intervalCount;
    }

    public double getValue() {
      return value;
    }

    public int getIntervalCount() {
      return intervalCount;
    }
  }

  public DataProvider() {
  }

  /**
   * Restituisce l'eta della cache in millisecondi, rispetto al termine
   * della finestra della possibile cache (che equivale all'istante di caricamento dei dati)
   */
  public synchronized long getCacheAgeMillis() {
    // Before any load endCacheDate is null, so the age equals the current epoch millis and update
    // reloads.
    long t1 = endCacheDate == null ? 0 : endCacheDate.getTime();
    return new Date().getTime() - t1;
  }

  /**
   * Imposta l'eta massima in millisecondi della cache
   * quando viene chiesto di aggiornarla. Se chiesto ma la cache e piu recente
   * di questo valore non viene aggiornata. Default: 0.
   */
  public synchronized void setMaxCacheAgeMillis(long maxCacheAgeMillis) {
    this.maxCacheAgeMillis = maxCacheAgeMillis;
  }

  /**
   * Imposta la durata della finestra temporale di cui ne capiamo l'ultima parte in cache.
   * @param minutes minuti da contare a partire dall'istante attuale.
   */
  public synchronized void setCacheWindowMinutes(int minutes) {
    // The cached differentials cover the old window, so a changed value drops them and the dates.
    // Setting the same value keeps them.
    final boolean changed = minutes != cacheWindowMinutes;
    cacheWindowMinutes = minutes;
    if (changed) {
      cache.clear();
      startCacheDate = null;
      endCacheDate = null;
    }
  }

  /**
   * Restituisce la durata della finestra temporale di cui ne capiamo l'ultima parte in cache.
   * @return minuti da contare a partire dall'istante attuale.
   */
  public synchronized int getCacheWindowMinutes() {
    return cacheWindowMinutes;
  }

  /**
   * Aggiorna la cache dei differenziali per le variabili specificate tramite
   * <b>getter interno</b>
   * Se i dati in memoria sono piu recenti della <b>maxCacheAgeMillis</b> impostata
   * (default: 0 millisecondi) non fara niente.
   *
   * @return true se ha effettuato l'update, false altrimenti.
   */
  protected synchronized boolean update(Collection<SnapshotVariable> allVariables) throws SQLException {
    logger.debug("Aggiornamento cache machine pack con {} varibili", allVariables == null ?
                    "null" : allVariables.size());
    // The cache is reused only when it is fresh enough and was built for exactly the same
    // variables. Either kind of change forces a full reload.
    boolean upToDate = getCacheAgeMillis() <= maxCacheAgeMillis;
    boolean sameVariables = sameVariables(allVariables, cache.keySet());

    if (upToDate && sameVariables) {
      // cache ancora utilizzabile
      logger.debug("Cache upToDate");
      return false;
    }

    cache.clear();
    startCacheDate = null;
    endCacheDate = null;
    final Date endDate = new Date(); // adesso
    // The window ends now and reaches cacheWindowMinutes back. For example, 60 loads the last
    // hour.
    final Date startDate = DateUtils.addMinutes(endDate, -cacheWindowMinutes);
    // assegnazione efficiente dell'output
    List<EventSnapshotData> datas;
    List<Differential> edd;
    // A null collection leaves the cache empty but still sets the dates, so it counts as a
    // completed load.
    if (allVariables != null) {
      for (SnapshotVariable variable : allVariables) {
        logger.debug("Prelevo dati dal db per {}", variable);
        try {
          datas = LogDataHelper.getEventSnapshotData(variable.getGlobalId(), startDate, endDate,
                  variable.getEventId(), variable.getEventNumericValue());
        } catch (Exception e) {
          logger.error("Errore durante la query per il recupero dei dati della variabile {}", variable);
          datas = new ArrayList<EventSnapshotData>();
        }
        logger.debug("Prelevati {} record", datas.size());
        edd = calcDifferentials(datas);
        logger.debug("Calcolati {} energy differentials", edd.size());
        if (!edd.isEmpty()) {
          logger.debug("Primo ED {}", edd.get(0));
          logger.debug("Ultimo ED {}", edd.get(edd.size() - 1));
        }
        cache.put(variable, edd);
      }
    }
    // Dates are set only after every variable has been loaded.
    startCacheDate = startDate;
    endCacheDate = endDate;
    return true;
  }

  /**
   * Aggiorna la cache dei differenziali per le variabili specificate tramite
   * <b>getter interno</b>
   * Se i dati in memoria sono piu recenti della <b>maxCacheAgeMillis</b> impostata
   * (default: 0 millisecondi) non fara niente.
   */
  public abstract void update() throws SQLException;

  /**
   * Order-insensitive comparison that relies on SnapshotVariable equals and hashCode, with null
   * and empty treated as equal. A collection holding duplicates never matches the key set, because
   * its size differs.
   */
  private static boolean sameVariables(Collection<SnapshotVariable> v1, Collection<SnapshotVariable> v2) {
    boolean blankV1 = v1 == null || v1.isEmpty();
    boolean blankV2 = v2 == null || v2.isEmpty();
    if (blankV1) {
      return blankV2;
    } else if (blankV2) {
      return false;
    } else if (v1.size() != v2.size()) {
      return false;
    }
    for (SnapshotVariable v1Var : v1) {
      if (!v2.contains(v1Var)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Restituisce tutte le informazioni di differenziale calcolate fino ad
   * ora. Attenzione: completamente non aggiornato con gli eventi fino al presente (genera gap). Restituisce direttamente
   * il riferimento, perche gli oggetti non dovrebbero essere modificati.
   *
   * @param variable variabile
   * @return lista di differenziali ordinati per timestamp 1 ascendente
   */
  @Nonnull
  public synchronized List<Differential> getDifferentials(@Nonnull SnapshotVariable variable) throws SQLException {
    // Returns the cached list itself, not a copy, so callers must not change it. An unknown
    // variable gets a new empty list.
    if (!cache.containsKey(variable)) {
      logger.warn("Nessun dato presente in cache per la variabile {}", variable);
      return new ArrayList<Differential>();
    }
    return cache.get(variable);
  }

  /**
   * Restituisce tutte le informazioni di differenziale calcolate in un
   * certo intervallo tempodale. Completamente non aggiornato con gli eventi fino al presente (genera gap).
   * 
   * @param timeInterval intervallo temporale originale
   * @param variable variabile
   * @return lista di differenziali ordinati per timestamp 1 ascendente
   */
  @Nonnull
  public synchronized List<Differential> getDifferentials(Differential timeInterval,
          @Nonnull SnapshotVariable variable) throws SQLException {

    List<Differential> result = new ArrayList<Differential>();
    if (timeInterval == null) {
      // nessun intervallo di tempo trovato, fuori range
      return result;
    }
    // Same widening and overflow clamp as in cumulateDifferentials.
    long t1 = timeInterval.getD1().getTime();
    if (t1 >= Long.MIN_VALUE + CYCLE_TIMESTAMP_TOLERANCE_MILLIS) {
      t1 -= CYCLE_TIMESTAMP_TOLERANCE_MILLIS;
    } else {
      t1 = Long.MIN_VALUE;
    }
    long t2 = timeInterval.getD2().getTime();
    if (t2 <= Long.MAX_VALUE - CYCLE_TIMESTAMP_TOLERANCE_MILLIS) {
      t2 += CYCLE_TIMESTAMP_TOLERANCE_MILLIS;
    } else {
      t2 = Long.MAX_VALUE;
    }
    Differential ed;
    List<Differential> edd = getDifferentials(variable);
    // calcola il totale all'interno dei limiti
    for (int i = 0; i < edd.size(); i++) {
      ed = edd.get(i);
      // Only differentials lying wholly inside the widened bounds are kept; one that crosses a
      // bound is dropped.
      if (ed.getD1().getTime() >= t1 && ed.getD2().getTime() <= t2) {
        result.add(ed);
      }
    }
    return result;
  }

  /**
   * Calcola i differenziali dei cicli presenti nei dati.
   *
   * <p>Dalla lista di eventi periodici, seleziona solo gli intervalli aperti, poi seleziona le coppie
   * di intervalli che costituiscono cicli.</p>
   *
   * @param datas eventi da diff (la lista e' ordinata in maniera ascendente temporalmente)
   * @return differenziali di ciclo associati solo alle finestre di ciclo.
   */
  @Nonnull
  private List<Differential> calcDifferentials(@Nonnull List<EventSnapshotData> datas) {

    // in definitiva, costruiamo una nuova lista composta dall'ultimo on-off di ogni stato on consecutivo
    List<Differential> edd;
    List<EventSnapshotData> cleanDatas;
    edd = new ArrayList<Differential>();
    cleanDatas = new ArrayList<EventSnapshotData>(datas.size());
    // Builds cleanDatas as alternating ON/OFF pairs: the last ON of each ON run, followed by the
    // next OFF. For example, states ON,ON,OFF,OFF,ON,OFF give pairs (1,2) and (4,5). Leading OFFs
    // are skipped.
    int i = -1; // event index
    int pairIdx;
    while (i < datas.size()) {
      i = searchNextLastOn(datas, i + 1);
      if (i < 0) {
        break;
      }
      cleanDatas.add(datas.get(i));
      i = searchNextOff(datas, i + 1);
      // A trailing ON with no OFF after it is dropped. This keeps cleanDatas at an even size, so
      // pairIdx + 1 stays in range.
      if (i < 0) {
        // ultimo off mancante...
        cleanDatas.remove(cleanDatas.size() - 1);
        break;
      }
      cleanDatas.add(datas.get(i));
    }
    // ora la lista clearDatas e' popolata solo con valori di eventi validi
    EventSnapshotData s1, s2;
    Double v1, v2;
    Date d1, d2;
    for (pairIdx = 0; pairIdx < cleanDatas.size(); pairIdx += 2) {
      s1 = cleanDatas.get(pairIdx);
      s2 = cleanDatas.get(pairIdx + 1);
      // se uno e' null non lo consideriamo
      v1 = s1.getLogData().getNumericValue();
      v2 = s2.getLogData().getNumericValue();
      // A pair with a null value or bad quality at either end is skipped, so there can be fewer
      // differentials than cycles.
      if (v1 != null && v2 != null) { // null check
        // controllo di qualita
        if (s1.getLogData().isQuality() && s2.getLogData().isQuality()) {
          // The cycle value is the end reading minus the start reading. For example, 1250.5 -
          // 1200.0 = 50.5.
          double deltaEnergy = v2 - v1;
          // bordi temporali, per controllarne posizione relativa rispetto ad altri intervalli
          // (usiamo le date UTC per non fare casini. Qualunque datetime si puo ordinare
          // tranquillamente usando dei long).
          d1 = s1.getLogData().getLogTimestampUTC();
          d2 = s2.getLogData().getLogTimestampUTC();
          edd.add(new Differential(deltaEnergy, d1, d2));
        }
      }
    }
    return edd;
  }

  /**
   * Cerca la prossima occorrenze di un evento OFF. Se cercato da un evento OFF torna l'indice di questo evento (non
   * cerca l'occorrenza successiva)
   *
   * @param datas lista di eventi
   * @param i indice di partenza
   * @return l'indice dell'evento trovato, se ha raggiunto la fine senza averlo trovato restituisce -1
   */
  private static int searchNextOff(@Nonnull List<EventSnapshotData> datas, int i) {
    // Returns i itself when it already points at an OFF.
    for (; i < datas.size(); i++) {
      if (!datas.get(i).isEventState()) {
        // e' un off
        return i;
      }
    }
    return -1; // nexts not found.
  }

  /**
   * Da un dato indice, cerca il prossimo evento OFF. Restituisce l'ultima
   * occorrenza di un evento ON (l'ultima prima di un OFF).
   *
   * @param datas lista di eventi
   * @param i indice di partenza
   * @return l'indice dell'evento ON precedente ad un evento OFF, se si esce dai limit senza trovare (se ci sono degli
   * ON prima della fine della lista) restiuisce l'indice dell'ultimo ON.
   */
  private static int searchNextLastOn(@Nonnull List<EventSnapshotData> datas, int i) {
    // Skips OFFs until an ON appears, then returns the last ON of that run. At the end of the list
    // it returns the last ON seen, or -1 if there was none.
    int lastOn = -1;
    for (; i < datas.size(); i++) {
      if (datas.get(i).isEventState()) {
        lastOn = i;
      } else if (lastOn >= 0) {
        // c'era un on in buffer
        return lastOn;
      }
    }
    // siamo fuori dai limiti come se avessimo trovato un evento OFF
    return lastOn;
  }

  /**
   * Returns null when the variable has no cached differentials. It reads the cache without
   * reloading.
   */
  public Differential getLastDifferential(@Nonnull SnapshotVariable variable) throws SQLException {
    List<Differential> edd = getDifferentials(variable);
    if (edd != null && !edd.isEmpty()) {
      return edd.get(edd.size() - 1);
    } else {
      return null;
    }
  }

  public Differential getFirstDifferential(@Nonnull SnapshotVariable variable) throws SQLException {
    List<Differential> edd = getDifferentials(variable);
    if (edd != null && !edd.isEmpty()) {
      return edd.get(0);
    } else {
      return null;
    }
  }

  /**
   * Calcola il valore equivalente agli snapshot finali meno quelli iniziali tra
   * quelli presenti in cache compresi in un certo intervallo tempodale.
   * <br><b>Deve essere stato manualmente aggiornato prima di richiamare questo metodo</b>, dato che non lo fa
   * autonomamente.
   *
   * @param timeInterval intervallo temporale, estremi compresi
   * @param variable variabile di cui calcolare i differenziali
   * @return valore differenziale in quell'intervallo
   */
  @Nonnull
  public DifferentialStat cumulateDifferentials(Differential timeInterval,
          @Nonnull SnapshotVariable variable) throws SQLException {
    // A null interval yields a zero total with a count of 0.
    if (timeInterval == null) {
      return new DifferentialStat(0, 0);
    }
    return cumulateDifferentials(timeInterval.getD1(), timeInterval.getD2(), variable);
  }

  /**
   * Calcola il valore equivalente agli snapshot finali meno quelli iniziali tra
   * tutti quelli presenti in cache
   * <br><b>Deve essere stato manualmente aggiornato prima di richiamare questo metodo</b>, dato che non lo fa
   * autonomamente.
   *
   * @param variable variabile di cui calcolare i differenziali
   * @return valore differenziale in quell'intervallo
   */
  @Nonnull
  public DifferentialStat cumulateDifferentials(@Nonnull SnapshotVariable variable) throws SQLException {
    // The clamps in the long overload keep MIN_VALUE and MAX_VALUE from overflowing, so this
    // covers every cached differential.
    return cumulateDifferentials(Long.MIN_VALUE, Long.MAX_VALUE, variable);
  }

  /**
   * Calcola il valore equivalente agli snapshot finali meno quelli iniziali tra
   * quelli presenti in cache compresi in un certo intervallo tempodale.
   * <br><b>Deve essere stato manualmente aggiornato prima di richiamare questo metodo</b>, dato che non lo fa
   * autonomamente.
   *
   * @param startTime l'intervallo comprende gli estremi
   * @param endTime l'intervallo comprende gli estremi
   * @param variable variabile di cui calcolare i differenziali
   * @return valore differenziale in quell'intervallo
   */
  @Nonnull
  public DifferentialStat cumulateDifferentials(@Nonnull Date startTime, @Nonnull Date endTime,
          @Nonnull SnapshotVariable variable) throws SQLException {
    return cumulateDifferentials(startTime.getTime(), endTime.getTime(), variable);
  }

  /**
   * Calcola il valore equivalente agli snapshot finali meno quelli iniziali tra
   * quelli presenti in cache compresi in un certo intervallo tempodale.
   * <br><b>Deve essere stato manualmente aggiornato prima di richiamare questo metodo</b>, dato che non lo fa
   * autonomamente.
   *
   * @param startTime l'intervallo comprende gli estremi
   * @param endTime l'intervallo comprende gli estremi
   * @param variable variabile di cui calcolare i differenziali
   * @return valore differenziale in quell'intervallo
   */
  @Nonnull
  public DifferentialStat cumulateDifferentials(long startTime, long endTime,
          @Nonnull SnapshotVariable variable) throws SQLException {
    // Widens by the tolerance, clamping at the long limits instead of wrapping. For example,
    // Long.MIN_VALUE + 100 becomes Long.MIN_VALUE.
    if (startTime >= Long.MIN_VALUE + CYCLE_TIMESTAMP_TOLERANCE_MILLIS) {
      startTime -= CYCLE_TIMESTAMP_TOLERANCE_MILLIS;
    } else {
      startTime = Long.MIN_VALUE;
    }
    if (endTime <= Long.MAX_VALUE - CYCLE_TIMESTAMP_TOLERANCE_MILLIS) {
      endTime += CYCLE_TIMESTAMP_TOLERANCE_MILLIS;
    } else {
      endTime = Long.MAX_VALUE;
    }
    Differential ed;
    double total = 0;
    int count = 0; // numero di prese in considerazione.
    List<Differential> edd = getDifferentials(variable);
    // calcola il totale all'interno dei limiti
    for (Differential edd1 : edd) {
      ed = edd1;
      // Uses the same wholly-inside rule as getDifferentials(timeInterval, variable).
      if (ed.getD1().getTime() >= startTime && ed.getD2().getTime() <= endTime) {
        total += ed.getValue();
        count += 1;
      }
    }
    // No matches gives a total of 0 and only a warning; check intervalCount to tell this apart
    // from a real zero.
    if (count == 0) {
      logger.warn("Nessun intervallo trovato");
    }
    return new DifferentialStat(total, count);
  }

  public Date getStartCacheDate() {
    return startCacheDate;
  }

  public Date getEndCacheDate() {
    return endCacheDate;
  }
}
