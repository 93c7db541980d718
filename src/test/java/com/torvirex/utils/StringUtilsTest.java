/*
 * Checks by example the StringUtils helpers for amounts, repeated replacement and 12/24-hour
 * times.
 */
package com.torvirex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void amountsGetThousandsCommasAndTwoDecimals() {
		assertEquals("1,500.50", StringUtils.CastNumberDecimals("1500.5", 2, "."));
		// Three input decimals come back as two.
		assertEquals("1,234,567.89", StringUtils.CastNumberDecimals("1234567.891", 2, "."));
		// A whole number gets commas but no decimals; two decimals appear only when the separator
		// is present, as 1500. becoming 1,500.00 shows.
		assertEquals("1,500", StringUtils.CastNumberDecimals("1500", 2, "."));
		assertEquals("500.00", StringUtils.CastNumberDecimals("500.00", 2, "."));
		assertEquals("1,500.00", StringUtils.CastNumberDecimals("1500.", 2, "."));
	}

	/**
	 * The timeout turns a replaceAll that rescans its own output into a failure instead of a hang,
	 * because each inserted '' again contains '.
	 */
	@Test(timeout = 10000)
	public void replacementHoldingTheSearchedTextIsNotReplacedAgain() {
		assertEquals("<td>O''Brien</td><td>''</td>", StringUtils.replaceAll("<td>O'Brien</td><td>'</td>", "'", "''"));
	}

	@Test
	public void timesBetween24And12Hours() {
		assertEquals("01:05 pm", StringUtils.getDateTimeFormat12Hrs("13:05"));
		// Hour 00 becomes 12 am and hour 12 stays 12 pm; the 24-hour direction maps them back to
		// 00 and 12.
		assertEquals("12:10 am", StringUtils.getDateTimeFormat12Hrs("00:10"));
		assertEquals("12:30 pm", StringUtils.getDateTimeFormat12Hrs("12:30"));
		assertEquals("09:15 am", StringUtils.getDateTimeFormat12Hrs("09:15"));
		assertEquals("13:05", StringUtils.getDateTimeFormat24Hrs("01:05 pm"));
		assertEquals("12:30", StringUtils.getDateTimeFormat24Hrs("12:30 pm"));
		assertEquals("09:15", StringUtils.getDateTimeFormat24Hrs("09:15 am"));
		assertEquals("00:10", StringUtils.getDateTimeFormat24Hrs("12:10 am"));
	}
}
