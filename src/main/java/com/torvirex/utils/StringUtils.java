/*
 * String, path, time and number helpers built on split, a literal-text splitter, so separators are
 * never read as regular expressions. Time conversion looks up hours in parallel tables of
 * two-digit strings, so hours must be zero-padded, and minutes are copied through as written. The
 * current-date methods read the default Calendar and pad every field but the year to two digits.
 * The number methods add thousands separators and fix decimals at two.
 */
package com.torvirex.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class StringUtils {

	/**
	 * Keeps everything before the last "/" and prefixes one more "/": "/sdcard/app/a.txt" splits
	 * into "", "sdcard", "app", "a.txt" and returns "//sdcard/app/". "a/b.txt" gives "/a/", and a
	 * name without "/" gives just "/".
	 */
	public static String getDirectoryOfFile(String pPath) {
		String Result = "";
		String ArrayPath[] = split(pPath, "/");
		String Route = "";
		String Separator = "/";
		if (ArrayPath != null && ArrayPath.length > 1) {
			for (int i = 0; i < (ArrayPath.length - 1); i++) {
				Route += ArrayPath[i] + Separator;
			}
		}
		Result = Separator + Route;
		return Result;
	}

	public static String getFileNameInPath(String pPath) {

		// A path without "/" splits into one element, so null is returned; "/x/f.txt" gives
		// "f.txt", and "dir/" gives an empty string.
		String NameFile = null;
		String ArrayPath[] = split(pPath, "/");
		if (ArrayPath != null && ArrayPath.length > 1) {
			NameFile = ArrayPath[ArrayPath.length - 1];
		}
		return NameFile;
	}

	/**
	 * Joins year, month, day, hour and minute with no separators; Calendar months start at 0,
	 * hence +1. Padding turns minute 5 into "05", giving 12 digits for a four-digit year.
	 */
	public static String currDateAsString() {
		Calendar c = Calendar.getInstance();

		String mo = "" + (c.get(Calendar.MONTH) + 1);
		mo = (mo.length() == 1 ? "0" : "") + mo;

		String d = "" + c.get(Calendar.DAY_OF_MONTH);
		d = (d.length() == 1 ? "0" : "") + d;

		String h = "" + c.get(Calendar.HOUR_OF_DAY);
		h = (h.length() == 1 ? "0" : "") + h;

		String mi = "" + c.get(Calendar.MINUTE);
		mi = (mi.length() == 1 ? "0" : "") + mi;

		return c.get(Calendar.YEAR) + mo + d + h + mi;
	}

	/**
	 * Same layout for the given Date with seconds appended, 14 digits for a four-digit year.
	 */
	public static String currDateAsString(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		String year = "" + c.get(Calendar.YEAR);

		String mo = "" + (c.get(Calendar.MONTH) + 1);
		mo = (mo.length() == 1 ? "0" : "") + mo;

		String d = "" + c.get(Calendar.DAY_OF_MONTH);
		d = (d.length() == 1 ? "0" : "") + d;

		String h = "" + c.get(Calendar.HOUR_OF_DAY);
		h = (h.length() == 1 ? "0" : "") + h;

		String mi = "" + c.get(Calendar.MINUTE);
		mi = (mi.length() == 1 ? "0" : "") + mi;

		String sec = "" + c.get(Calendar.SECOND);
		sec = (sec.length() == 1 ? "0" : "") + sec;

		return year + mo + d + h + mi + sec;
	}

	/**
	 * Produces text in the form "yyyy-MM-dd HH:mm:ss" in the default time zone.
	 */
	public static String currDateAsStringFormated() {
		Calendar c = Calendar.getInstance();

		String mo = "" + (c.get(Calendar.MONTH) + 1);
		mo = (mo.length() == 1 ? "0" : "") + mo;

		String d = "" + c.get(Calendar.DAY_OF_MONTH);
		d = (d.length() == 1 ? "0" : "") + d;

		String h = "" + c.get(Calendar.HOUR_OF_DAY);
		h = (h.length() == 1 ? "0" : "") + h;

		String mi = "" + c.get(Calendar.MINUTE);
		mi = (mi.length() == 1 ? "0" : "") + mi;

		String seconds = "" + c.get(Calendar.SECOND);
		seconds = (seconds.length() == 1 ? "0" : "") + seconds;

		return c.get(Calendar.YEAR) + "-" + mo + "-" + d + " " + h + ":" + mi
				+ ":" + seconds;
	}

	public static String getDateAsString(String pSeparator) {
		Calendar c = Calendar.getInstance();

		String mo = "" + (c.get(Calendar.MONTH) + 1);
		mo = (mo.length() == 1 ? "0" : "") + mo;

		String d = "" + c.get(Calendar.DAY_OF_MONTH);

		d = (d.length() == 1 ? "0" : "") + d;

		String h = "" + c.get(Calendar.HOUR_OF_DAY);
		h = (h.length() == 1 ? "0" : "") + h;

		String mi = "" + c.get(Calendar.MINUTE);
		mi = (mi.length() == 1 ? "0" : "") + mi;

		String seconds = "" + c.get(Calendar.SECOND);
		seconds = (seconds.length() == 1 ? "0" : "") + seconds;

		// Only year, month and day are joined, e.g. with "/" the form is "yyyy/MM/dd".
		return c.get(Calendar.YEAR) + pSeparator + mo + pSeparator + d;
	}

	/**
	 * Takes "HH:mm" and matches the hour text against the tables: "13:45" finds "13" at index 0
	 * and gives "01:45 pm", "12:10" matches the final "12" and gives "12:10 pm", "00:05" gives
	 * "12:05 am", and "09:30" becomes "09:30 am".
	 */
	public static String getDateTimeFormat12Hrs(String pDateTime24hr) {

		String dateTimeFormat12Hr = "";
		String ArrayDateTime24hr[] = split(pDateTime24hr, ":");
		int selectedHour = Integer.parseInt(ArrayDateTime24hr[0]);
		int selectedMinute = Integer.parseInt(ArrayDateTime24hr[1]);

		String[] ArrayFormat12Hr = { "01", "02", "03", "04", "05", "06", "07",
				"08", "09", "10", "11", "12" };

		// Parallel to ArrayFormat12Hr: index i holds the 24-hour text for the 12-hour text at the
		// same index, with "12" last so noon maps to itself.
		String[] ArrayFormat24Hr = { "13", "14", "15", "16", "17", "18", "19",
				"20", "21", "22", "23", "12" };

		if (selectedHour >= 12) {
			for (int i = 0; i < ArrayFormat24Hr.length; i++) {
				if (ArrayFormat24Hr[i].equals(ArrayDateTime24hr[0])) {
					dateTimeFormat12Hr = ArrayFormat12Hr[i] + ":"
							+ ArrayDateTime24hr[1] + " " + "pm";
					break;
				}
			}
		} else {
			dateTimeFormat12Hr = (ArrayDateTime24hr[0].equals("00") ? ArrayFormat12Hr[ArrayFormat12Hr.length - 1]
					: ArrayDateTime24hr[0])
					+ ":" + ArrayDateTime24hr[1] + " " + "am";
		}

		return dateTimeFormat12Hr;
	}

	/**
	 * Expects "hh:mm am|pm": "05:30 pm" splits into "05" and "30 pm", then into "30" and "pm",
	 * giving "17:30". Anything other than exactly "am" is read as afternoon. "12:15 pm" stays
	 * "12:15", "12:15 am" becomes "00:15", and "07:00 am" becomes "07:00".
	 */
	public static String getDateTimeFormat24Hrs(String pDateTime12hr) {

		String dateTimeFormat24Hr = "";
		String ArrayDateTime12hr[] = split(pDateTime12hr, ":");
		String ArrayHour12hr[] = split(ArrayDateTime12hr[1], " ");

		String[] ArrayFormat12Hr = { "01", "02", "03", "04", "05", "06", "07",
				"08", "09", "10", "11", "12" };

		String[] ArrayFormat24Hr = { "13", "14", "15", "16", "17", "18", "19",
				"20", "21", "22", "23", "00" };

		if (!ArrayHour12hr[1].equals("am")) {
			for (int i = 0; i < ArrayFormat24Hr.length; i++) {
				if (ArrayFormat12Hr[i].equals(ArrayDateTime12hr[0])) {
					// 12 pm stays 12 in 24-hour format
					dateTimeFormat24Hr = (i == ArrayFormat24Hr.length - 1 ? ArrayFormat12Hr[i]
							: ArrayFormat24Hr[i]) + ":"
							+ ArrayHour12hr[0];
					break;
				}
			}
		} else {
			// 12 am is hour 00 in 24-hour format
			dateTimeFormat24Hr = (ArrayDateTime12hr[0].equals(ArrayFormat12Hr[ArrayFormat12Hr.length - 1]) ? ArrayFormat24Hr[ArrayFormat24Hr.length - 1]
					: ArrayDateTime12hr[0]) + ":" + ArrayHour12hr[0];
		}
		return dateTimeFormat24Hr;
	}

	/**
	 * Splits on the space first, and accepts "a.m." as well as "am": "05:30 p.m." gives "17:30",
	 * "12:05 a.m." gives "00:05", and other morning times are returned exactly as written.
	 */
	public static String getDateTimeFormat24Hrs_(String pDateTime12hr) {

		String dateTimeFormat24Hr = "";
		String ArrayHour12hr[] = split(pDateTime12hr, " ");
		String ArrayDateTime12hr[] = split(ArrayHour12hr[0], ":");

		String[] ArrayFormat12Hr = { "01", "02", "03", "04", "05", "06", "07",
				"08", "09", "10", "11", "12" };

		String[] ArrayFormat24Hr = { "13", "14", "15", "16", "17", "18", "19",
				"20", "21", "22", "23", "00" };

		if ((!ArrayHour12hr[1].equals("am") && !ArrayHour12hr[1].equals("a.m."))) {
			for (int i = 0; i < ArrayFormat24Hr.length; i++) {
				if (ArrayFormat12Hr[i].equals(ArrayDateTime12hr[0])) {
					// 12 pm stays 12 in 24-hour format
					dateTimeFormat24Hr = (i == ArrayFormat24Hr.length - 1 ? ArrayFormat12Hr[i]
							: ArrayFormat24Hr[i]) + ":"
							+ ArrayDateTime12hr[1];
					break;
				}
			}
		} else {
			if (ArrayDateTime12hr[0].equals(ArrayFormat12Hr[ArrayFormat12Hr.length - 1])) {
				dateTimeFormat24Hr = ArrayFormat24Hr[ArrayFormat24Hr.length - 1]
						+ ":" + ArrayDateTime12hr[1];
			} else {
				dateTimeFormat24Hr = ArrayHour12hr[0];
			}
		}
		return dateTimeFormat24Hr;
	}

	/**
	 * Splits on the literal text and keeps empty pieces: "/a//b" gives "", "a", "", "b", while
	 * text without the separator gives one element holding the whole source.
	 */
	public static String[] split(String source, String regex) {
		Vector<String> v = new Vector<String>();
		String ret = source;
		while (ret.indexOf(regex) != -1) {
			v.addElement(ret.substring(0, ret.indexOf(regex)));
			ret = ret.substring(ret.indexOf(regex) + regex.length());
		}
		v.addElement(ret);
		String[] elements = new String[v.size()];
		v.copyInto(elements);

		return elements;
	}

	/**
	 * Replaces only the first literal occurrence; a source without it comes back unchanged.
	 */
	static public String replaceFirst(String source, String regex,
			String replacement) {
		String ret = source;
		String rest;
		if (ret.indexOf(regex) != -1) {
			rest = ret.substring(ret.indexOf(regex) + regex.length());
			ret = ret.substring(0, ret.indexOf(regex)).concat(replacement)
					.concat(rest);
		}
		return ret;
	}

	public static String replaceAll(String source, String regex,
			String replacement) {
		String ret = source;
		String rest;
		int from = 0;
		// the search goes on after each replacement, so a replacement holding regex is not replaced again
		while (ret.indexOf(regex, from) != -1) {
			from = ret.indexOf(regex, from);
			rest = ret.substring(from + regex.length());
			ret = ret.substring(0, from).concat(replacement)
					.concat(rest);
			// Moving past the inserted text: replaceAll("aa", "a", "ab") gives "aba", then resumes
			// at index 2 and ends with "abab".
			from += replacement.length();
		}
		return ret;
	}

	/**
	 * Groups the whole part with "," and always writes "." before exactly two decimals, cut rather
	 * than rounded: "1234567,5" with "," gives "1,234,567.50", "12.345" with "." gives "12.34",
	 * and "12." gives "12.00".
	 */
	public static String CastNumberDecimals(String pNumber, int pDecimals,
			String pDecimalSeparator) {
		String millares = "";
		String decimalComplete = "";
		String number = "";
		String number2Decimals = "";
		String ArraySplit[] = null;

		// Blank input returns an empty string.
		if (pNumber.trim().length() > 0) {
			ArraySplit = split(pNumber, pDecimalSeparator);
			if (ArraySplit.length == 2) {
				millares = ArraySplit[0];
				decimalComplete = ArraySplit[1];

				millares = CastNumberMillars(millares, ",");

				if (decimalComplete.length() == 1) {
					number = millares + "." + decimalComplete + "0";
				} else {
					number2Decimals = (decimalComplete + "00").substring(0, 2);
					number = millares + "." + number2Decimals;
				}
			} else {
				// With no separator, or more than one, only the first piece is kept and grouped,
				// so "1234" gives "1,234".
				number = ArraySplit[0];
				number = CastNumberMillars(number, ",");
			}
		}
		return number;
	}

	/**
	 * Walks from the right; count reaches 4 at every fourth character, which gets the separator
	 * after it before count restarts. "1234567" gives "1,234,567", and "-123" stays "-123" because
	 * a minus sign in that slot is not separated.
	 */
	public static String CastNumberMillars(String pNumber,
			String pMillarSeparator) {
		String Number = "";
		char ArrayNumber[] = pNumber.toCharArray();
		int count = 1;

		if (pNumber.trim().length() > 0) {
			for (int i = (pNumber.length() - 1); i >= 0; i--) {
				if (count == 4 && ArrayNumber[i] != '-') {
					Number = pMillarSeparator + Number;
					Number = ArrayNumber[i] + Number;
					count = 1;
				} else {
					Number = ArrayNumber[i] + Number;
				}
				count++;
			}
		}
		return Number;

	}

	/**
	 * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex characters,
	 * or an empty string if MD5 is unavailable.
	 */
	public final static String md5(final String password) {

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(password.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// 0xFF & maps a negative byte into 0..255, so -1 becomes "ff" rather than
				// "ffffffff"; the loop below pads values under 16, such as 10 to "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";

	}

}
