/*
 * Declares a class with no fields, constructors or methods.
 */
package com.dranomex.weblogger.audioregister;

public class AudioManager {

}
