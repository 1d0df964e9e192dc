package com.dranomex.weblogger.web.client.controller.config.devices;

import com.dranomex.weblogger.web.client.AppContext;

import org.apache.commons.configuration.PropertiesConfiguration;

public abstract class DeviceIdGenerator {

   /**
    * Genera il prossimo id di device disponibile e, conseguentemente, salva il prossimo ID da utilizzare.
    * @param numberOfIdsToReserve il numero di id di device da riservare per la creazione di nuovi device; deve essere maggiore di zero
    * @return il prossimo id disponibile per la creazione di un nuovo device.
    * @throws IllegalArgumentException se il numero di id da riservare non è maggiore di zero
    */
   public static int generateNextDeviceIds(int numberOfIdsToReserve) throws Exception {
      // Zero or a negative count would reserve nothing or move the counter backwards.
      if (numberOfIdsToReserve <= 0) {
         throw new IllegalArgumentException("Il numero di id da riservare specificato (" + numberOfIdsToReserve + ") deve essere > 0");
      }

      PropertiesConfiguration propConfig = AppContext.getApplicationContext().getBean("wlWebclientUserProperties", PropertiesConfiguration.class);
      // The counter starts at 1 when the property is absent. The caller gets the first id of a
      // contiguous block: with nextDeviceId 5 and 3 ids, it returns 5 and stores 8.
      final int deviceId = propConfig.getInt("nextDeviceId", 1);
      propConfig.setProperty("nextDeviceId", deviceId + numberOfIdsToReserve);
      return deviceId;
   }

}
