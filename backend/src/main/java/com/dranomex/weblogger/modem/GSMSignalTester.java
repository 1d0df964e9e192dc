package com.dranomex.weblogger.modem;

import com.google.common.collect.Range;

/**
 * Lo scopo di questa classe è quella di eseguire dei test sulla sensibilità del
 * segnale GSM.
 */
public abstract class GSMSignalTester {

  /**
   * The four ranges split all integers without gaps or overlaps: -74 is high, -75 is good, -85 is
   * low and -97 is poor.
   */
  private static final Range<Integer> highSignalRange = Range.greaterThan(-75);
  private static final Range<Integer> goodSignalRange = Range.openClosed(-85, -75);
  private static final Range<Integer> lowSignalRange = Range.openClosed(-97, -85);
  private static final Range<Integer> poorSignalRange = Range.atMost(-97);

  /**
   * Indica se il segnale ha alta sensibilità.
   * 
   * @param value
   *          segnale in dBm
   * @return <code>true</code> se il segnale ha alta sensibilita, <code>false</code> altrimenti
   */
  public static boolean isHigh(Integer value) {
    // Guava ranges reject null, so every check here needs a non-null value.
    return highSignalRange.contains(value);
  }

  /**
   * Indica se il segnale ha buona sensibilità.
   * 
   * @param value
   *          segnale in dBm
   * @return <code>true</code> se il segnale ha buona sensibilita, <code>false</code> altrimenti
   */
  public static boolean isGood(Integer value) {
    return goodSignalRange.contains(value);
  }

  /**
   * Indica se il segnale ha bassa sensibilità.
   * 
   * @param value
   *          segnale in dBm
   * @return <code>true</code> se il segnale ha bassa sensibilita, <code>false</code> altrimenti
   */
  public static boolean isLow(Integer value) {
    return lowSignalRange.contains(value);
  }

  /**
   * Indica se il segnale ha sensibilità scarsa.
   * 
   * @param value
   *          segnale in dBm
   * @return <code>true</code> se il segnale ha sensibilita scarsa, <code>false</code> altrimenti
   */
  public static boolean isPoor(Integer value) {
    // 99 is also reported as poor, although it is far outside the dBm ranges. In GSM signal
    // reports, 99 means the signal is unknown.
    return poorSignalRange.contains(value) || value == 99;
  }

}
