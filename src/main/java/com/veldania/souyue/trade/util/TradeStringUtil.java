package com.veldania.souyue.trade.util;

public class TradeStringUtil {

	/**
	 * The first max characters of text.
	 */
	public static String truncate(String text, int max) {
		return text == null || text.length() <= max ? text : text.substring(0, max);
	}
}
