package com.dranomex.weblogger.modem;

import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smslib.AGateway;
import org.smslib.GatewayException;
import org.smslib.Service;
import org.smslib.modem.SerialModemGateway;

/**
 * Classe per la gestione del modem GSM.
 */
public class ModemConfigurer {

  /** Istanza di logging. */
  private static final Logger log = LoggerFactory.getLogger(ModemConfigurer.class);
  /**
   * Created eagerly when the class loads, so the constructor always runs before any call to
   * startModem.
   */
  private static final ModemConfigurer _instance = new ModemConfigurer();
  private ModemInitTask modemInitTask;

  private ModemConfigurer() {
    if (SystemUtils.IS_OS_LINUX) {
      // On Linux, smslib serial polling is switched on before this class builds any gateway.
      System.setProperty("smslib.serial.polling", "true");
    }
    
  }

  public static ModemConfigurer getInstance() {
    return _instance;
  }

  
  /**
   * Avvio del modem <code>portName</code>.
   * 
   * @param portName
   *          porta seriale su cui è attaccato il modem (Es. "COM1" or "/dev/modem0")
   * @param baud
   *          velocità di comunicazione
   * @param manufacturer
   *          produttore del modem (Es. "Wavecom")
   * @param model
   *          modello del modem
   * @param pin
   *          pin della SIM (se <code>null</code> non verrà usato)
   * @param smscNumber
   *          numero dello smsc (se vuoto non verrà usato)
   * @throws GatewayException
   */
  public synchronized void startModem(String portName, int baud, String manufacturer, String model, Integer pin, String smscNumber)
      throws GatewayException {

    log.debug("Configuro il modem sulla porta {}", portName);
    SerialModemGateway modemGateway =
        new SerialModemGateway(portName, portName, baud, manufacturer, model);

    if (pin != null) {
      modemGateway.setSimPin(String.valueOf(pin));
    }

    if (!StringUtils.isBlank(smscNumber)) {
      modemGateway.setSmscNumber(smscNumber);
    }

    modemGateway.setInbound(false);
    modemGateway.setOutbound(true);

    // rimuovo eventuali modem precedenti
    List<AGateway> l = new ArrayList<AGateway>(Service.getInstance().getGateways());
    for (AGateway gw : l) {
      Service.getInstance().removeGateway(gw);
    }
    Service.getInstance().addGateway(modemGateway);

    // The service starts on its own thread, so startModem returns without waiting for the modem.
    if (!Service.getInstance().getGateways().isEmpty()) {
      log.debug("Inizializzazione modem");
      modemInitTask = new ModemInitTask();
      new Thread(modemInitTask, "initModem").start();
    }
  }

  /**
   * Ferma la connessione con il modem.
   */
  public synchronized void stopModem() {
    try {
      // A null task means the modem was never started or was already stopped, so repeated calls do
      // nothing.
      if (modemInitTask == null) {
        return;
      }

      // The stop flag is set first, so the init loop cannot start the service again after
      // stopService.
      modemInitTask.stopTask();
      if (Service.getInstance().getServiceStatus().equals(Service.ServiceStatus.STARTED)
          || Service.getInstance().getServiceStatus().equals(Service.ServiceStatus.STARTING)) {

        log.debug("Chiusura connessione con il modem");
        Service.getInstance().stopService();
        // Messages still queued are discarded, not sent later.
        Service.getInstance().getQueueManager().removeAllPendingMessages();
      }
      modemInitTask = null;
    } catch (Exception e) {
      log.error("Errore durante la chiusura dei modem", e);
    }
  }

  /**
   * Task per l'inizializzazione dei seriali dei modem.
   */
  class ModemInitTask implements Runnable {

    /**
     * Volatile, because stopTask runs on a different thread from the retry loop.
     */
    private volatile boolean stopRequested;

    public void stopTask() {
      this.stopRequested = true;
    }

    @Override
    public void run() {
      // System alarm 9 is raised only for the first failed attempt. The finally block clears
      // firstRun after every attempt, so later failures are only logged.
      boolean firstRun = true;
      // Retries every 5 seconds until the service leaves STOPPED or a stop is requested. After a
      // successful start, continue re-checks the status and the loop ends.
      while (Service.getInstance().getServiceStatus() == Service.ServiceStatus.STOPPED && !stopRequested) {
        try {
          Service.getInstance().S.SERIAL_TIMEOUT = 3000;

          Service.getInstance().startService();
          firstRun = false;
          continue;
        } catch (Exception e) {
          log.error("Errore durante l'inizializzazione dei modem, gli SMS non verranno inviati", e);

          // se e' la prima volta che viene riscontrato questo problema
          if (firstRun) {

            // viene generato un allarme
            SysAlarmUtils.insertAlarm(SysAlarmCodes.GSM_MODEM_INIT_ERROR,
                SysAlarmCodes.getDescMessage(SysAlarmCodes.GSM_MODEM_INIT_ERROR), e, true);
          }

          try { // attesa di 5 secondi prima di riprovare
            // An interrupt is ignored. Only stopRequested or a started service ends the loop.
            Thread.sleep(5000);
          } catch (InterruptedException e1) {}
        } finally {
          firstRun = false;
        }
      }
    }
  }
}
