/*
 * Restarts a ZK Timer with a delay in milliseconds: a running timer is stopped, its delay is set,
 * and then it is started again. The variant without a delay reads the refresh interval from the
 * user properties and falls back to 5000. The String variant parses its argument into an int
 * first.
 */
package com.dranomex.weblogger.web.client.ui;

import com.dranomex.weblogger.web.client.constants.WLWebClientUserPropsConstants;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.zkoss.zul.api.Timer;

/**
 * Timer utility to start a timeout automatically.
 *
 */
@Component
public class TimerUtil {

  private static final Logger logger = LoggerFactory.getLogger(TimerUtil.class);

  @Autowired
  @Qualifier("wlWebclientUserProperties")
  private PropertiesConfiguration propConfig;

  public void initTimer(Timer timer) {
	  logger.debug("InitTimer");
    initTimer(timer, propConfig.getInt(WLWebClientUserPropsConstants.REFRESH_INTERVAL, 5000));
  }

  public void initTimer(Timer timer, int refreshTimeMs) {
	  // Stopping a running timer before setDelay means start always begins with the new delay in
	  // place.
	  if(timer.isRunning()){
		  timer.stop();
	  }
    logger.debug("Impostazione esecuzione timer ogni {} ms", refreshTimeMs);
    timer.setDelay(refreshTimeMs);
    logger.debug("Avvio timer");
    timer.start();
  }


  public void initTimer(Timer timer, String refreshTimeMs) {
	  logger.debug("InitTimer, {} ms",refreshTimeMs);
	    // Integer.valueOf throws NumberFormatException on null or non-numeric text such as 5s,
	    // before the timer is touched.
	    initTimer(timer, Integer.valueOf(refreshTimeMs).intValue());
	  }
}
