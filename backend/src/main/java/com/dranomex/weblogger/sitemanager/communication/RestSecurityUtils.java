/*
 * Derives hourly credentials from the current UTC year, hour, day and month plus two static seed
 * strings, and checks supplied credentials against them. The four get methods all build the same
 * digit-and-seed string, and the one-time variants append an otp value to it. A username is the
 * SHA-256 hex of that string, and a password is the SHA-256 hex of additionalSeed followed by the
 * string reversed. The check methods take either a separate username and password or an HTTP Basic
 * Authorization header. They recompute the expected pair at the moment of the call and compare
 * both through matches.
 */
package com.dranomex.weblogger.sitemanager.communication;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class RestSecurityUtils {
	/**
	 * Seed placed between the hour and the day in every credential string, so usernames and
	 * passwords both depend on it.
	 */
	static String startingPwd = "<STARTING_PWD>";
	/**
	 * Prefix hashed in front of the reversed string, for passwords only, so a password never
	 * equals the username of the same hour.
	 */
	static String additionalSeed = "<ADDITIONAL_SEED>";
	
	// Credentials change every hour: they are derived from the current UTC date and hour
	public static String getUsername() {
		// Each field is read from a fresh UTC calendar; HOUR_OF_DAY runs from 0 to 23 and
		// String.valueOf adds no zero padding, so hour 7 contributes "7".
		int hour = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int day = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DATE);
		int month = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so the increment turns index 2 into 3 and keeps months in
		// the range 1 to 12.
		month++;
		int year = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
		// Worked example: year Y, hour 7, day 5 and MONTH index 2 give Y + "7" + startingPwd + "5"
		// + "3". getPassword and both one-time methods build this identical prefix, so changing
		// the order here alone would make usernames and passwords drift apart.
		String user = String.valueOf(year) + String.valueOf(hour) + RestSecurityUtils.startingPwd + String.valueOf(day) + String.valueOf(month);
		// Guava's HashCode.toString gives 64 lowercase hex characters, and that exact text is what
		// a client must send as the username.
		return Hashing.sha256().hashString(user, StandardCharsets.UTF_8).toString();
	}
	
	public static String getPassword() {
		int hour = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int day = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DATE);
		int month = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH);
		month++;
		int year = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
		String user = String.valueOf(year) + String.valueOf(hour) + RestSecurityUtils.startingPwd + String.valueOf(day) + String.valueOf(month);
		// Reversing the whole string before adding additionalSeed puts the month and day digits
		// first, so the string ending in "53" is hashed as additionalSeed + "35" + reversed
		// startingPwd + reversed hour and year.
		return Hashing.sha256().hashString(RestSecurityUtils.additionalSeed + new StringBuilder(user).reverse().toString(), StandardCharsets.UTF_8).toString();
	}
	
	public static String getOneTimeUsername(String otp) {
		int hour = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int day = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DATE);
		int month = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH);
		month++;
		int year = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
		// The otp is appended after the month, so the same otp yields a different username every
		// hour; a null otp is concatenated as the text "null".
		String user = String.valueOf(year) + String.valueOf(hour) + RestSecurityUtils.startingPwd + String.valueOf(day) + String.valueOf(month) + otp;
		return Hashing.sha256().hashString(user, StandardCharsets.UTF_8).toString();
	}
	
	public static String getOneTimePassword(String otp) {
		int hour = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int day = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DATE);
		int month = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MONTH);
		month++;
		int year = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
		String user = String.valueOf(year) + String.valueOf(hour) + RestSecurityUtils.startingPwd + String.valueOf(day) + String.valueOf(month) + otp;
		// Same seed-and-reverse scheme as getPassword; after the reversal the otp characters come
		// first, right after additionalSeed.
		return Hashing.sha256().hashString(RestSecurityUtils.additionalSeed + new StringBuilder(user).reverse().toString(), StandardCharsets.UTF_8).toString();
	}
	
	public static boolean checkCredentials(String username, String password) {
		// Stays false when either value is null or empty, so matches never receives a null
		// argument.
		boolean res = false;
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
			// The non-short-circuit & runs both comparisons even after the username fails. Both
			// expected values are rebuilt on every call, so a pair built in the previous UTC hour
			// is rejected.
			res = matches(username, getUsername()) & matches(password, getPassword());
		}
		return res;
	}
	
	public static boolean checkOneTimeCredentials(String username, String password, String otp) {
		boolean res = false;
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
			// The expected values must be built with the same otp the client used; a different otp
			// or a different UTC hour gives different hashes.
			res = matches(username, getOneTimeUsername(otp)) & matches(password, getOneTimePassword(otp));
		}
		return res;
	}
	
	public static boolean checkCredentials(String base64AuthorizationHeader) {
		boolean res = false;
		// The prefix test lowercases the header first, so "Basic", "BASIC" and "basic" are all
		// accepted.
		if(!StringUtils.isEmpty(base64AuthorizationHeader) && base64AuthorizationHeader != null && base64AuthorizationHeader.toLowerCase().startsWith("basic")) {
            // Get the base64-encoded credentials
            String base64Credentials = base64AuthorizationHeader.substring("Basic".length()).trim();
            
            // Decode the credentials
            byte[] credDecoded = Base64.getDecoder().decode(base64Credentials);
            // If the text after the prefix is not valid base64, the decoder throws
            // IllegalArgumentException on the line above; it is not caught here and reaches the
            // caller.
            String credentials = new String(credDecoded, StandardCharsets.UTF_8);
            
            // The format of credentials is: "username:password"
            final String[] values = credentials.split(":", 2);
            
            // The split limit of 2 keeps any further colons in the password, e.g. "u:p:q" gives
            // username "u" and password "p:q". With no colon at all the password is null and the
            // check stays false.
            String username = values[0];
            String password = values.length > 1 ? values[1] : null;
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
    			// Same comparison as the two-argument checkCredentials, applied once the header
    			// has been unpacked.
    			res = matches(username, getUsername()) & matches(password, getPassword());
    		}
        }
		return res;
	}
	
	public static boolean checkOneTimeCredentials(String base64AuthorizationHeader, String otp) {
		boolean res = false;
		// Header parsing mirrors checkCredentials(String); only the expected values differ,
		// because they are built from otp.
		if(!StringUtils.isEmpty(base64AuthorizationHeader) && base64AuthorizationHeader != null && base64AuthorizationHeader.toLowerCase().startsWith("basic")) {
            // Get the base64-encoded credentials
            String base64Credentials = base64AuthorizationHeader.substring("Basic".length()).trim();
            
            // Decode the credentials
            byte[] credDecoded = Base64.getDecoder().decode(base64Credentials);
            String credentials = new String(credDecoded, StandardCharsets.UTF_8);
            
            // The format of credentials is: "username:password"
            final String[] values = credentials.split(":", 2);
            
            String username = values[0];
            String password = values.length > 1 ? values[1] : null;
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
    			res = matches(username, getOneTimeUsername(otp)) & matches(password, getOneTimePassword(otp));
    		}
        }
		return res;
	}
	
	private static boolean matches(String given, String expected) {
		// MessageDigest.isEqual compares the UTF-8 bytes without stopping at the first difference;
		// arrays of different length compare false.
		return MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8));
	}
}
