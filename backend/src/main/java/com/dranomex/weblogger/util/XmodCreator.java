/*
 * Declares an empty class with no fields or methods.
 */
package com.dranomex.weblogger.util;

public class XmodCreator {
}
