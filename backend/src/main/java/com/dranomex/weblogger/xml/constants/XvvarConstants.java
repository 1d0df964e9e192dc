package com.dranomex.weblogger.xml.constants;

/**
 * Costanti per il db delle variabili calcolate (file xvvar).
 */
public class XvvarConstants {

  /**
   * Contiene la lista degli id delle variabili globali riferite
   * dalla variabile calcolata.
   */
  public static final String REFERENCED_GLOBAL_IDS_PARAM = "referencedGlobalIds";
  
  /**
   * Contiene l'id dell'allarme riferito dalla variabile calcolata
   * in modo diretto.
   */
  public static final String REFERENCED_CONDITION = "referencedCondition";
    
  /**
   * No instance is ever needed, since every member is a static key string.
   */
  private XvvarConstants() {
    // Costruttore privato per classe di utilità
  }
}
