/*
 * Persists a UrbanaIoTManager, and with it the map of service configurations keyed by UUID, in a
 * file resolved against the WEBLOGGER_HOME system property. Saving turns the manager into JSON
 * with Gson, encrypts it with AESUtils and writes the ciphertext as one serialized object; loading
 * reverses these steps. The constructor starts with an empty map and manager and loads the file
 * only when it exists.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.configuration.ConfigurationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrbanaIoTUtility {
  /**
   * refreshCache replaces this with the loaded manager's map, so callers of getmap must fetch it
   * again after a refresh.
   */
  private HashMap<UUID, UrbanaIoTServiceConfiguration> configurationmap;
  private UrbanaIoTManager manager = null;
  private final static Logger logger = LoggerFactory.getLogger(UrbanaIoTUtility.class);
  private final String UrbanaIotPathName = "conf/urbanaiot_conf.txt";
  private Gson gson;
  private AESUtils aesutil = new AESUtils();

  public UrbanaIoTUtility(){
    gson = new Gson();

    File urbanaiotfile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), UrbanaIotPathName);
    configurationmap = new HashMap<>();
    manager = new UrbanaIoTManager(configurationmap);
    if(urbanaiotfile.exists()){
          refreshCache();
    }

  }

  public HashMap<UUID, UrbanaIoTServiceConfiguration> getmap()
  {
      return configurationmap;
  }

  public boolean UrbanaFileExists(){
    File urbanaiotfile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), UrbanaIotPathName);
    return urbanaiotfile.exists();
  }

  public void refreshCache()
  {
    File bridgefile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), UrbanaIotPathName);
    FileInputStream fis = null;
    ObjectInputStream ois = null;

    try {

      fis = new FileInputStream(bridgefile);
      // Cleared only after the file opens: a missing file leaves the map unchanged, while a later
      // read or decrypt failure leaves it empty.
      configurationmap.clear();
      ois = new ObjectInputStream(fis);

      //File IS EMPTY NEED TO CREATE THE RECORDER OR SERVICE MANAGER
      if(fis.available() == 0)
      {
        configurationmap = new HashMap<>();
        manager = new UrbanaIoTManager(configurationmap);
      }
      // Each object read replaces both the manager and the map, so the last object in the file
      // wins; saveUrbanaconfig writes exactly one.
      while (fis.available() > 0){
        Object obj = ois.readObject();
        String cleartext = aesutil.decryptwithAES(obj.toString());
        manager = gson.fromJson(cleartext, UrbanaIoTManager.class);
        configurationmap = manager.getmap();
      }
    } catch (Exception e) {
      // Failures are only logged; the caller gets no sign that loading failed.
      logger.error(e.getMessage());
    } finally {


      try {
        if (ois != null) {
          ois.close();
        }
        if (fis != null) {
          fis.close();
        }
      }
      catch (Exception ex) {
        logger.error(ex.getMessage());
      }

    }
  }

  public void saveUrbanaconfig(){
    File bridgefile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"), UrbanaIotPathName);

    try {
      FileOutputStream fos = new FileOutputStream(bridgefile);
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      // The whole manager, including its configuration map, is serialized.
      String gsonString = gson.toJson(manager);
      try {
        String ciphertext = aesutil.encryptwithAES(gsonString);
        // By this point the output stream has already emptied the file, so a failed encryption
        // leaves a file with no configuration object in it.
        oos.writeObject(ciphertext);
      } catch (Exception e) {
        logger.error(e.getMessage());
      }
      oos.close();
      fos.close();


    } catch(FileNotFoundException e) {
        e.printStackTrace();
    } catch (Exception e) {
      logger.error(e.getMessage());
    }
  }
}
