/*
 * Stateless helpers that turn dialed text into plain digits, check and trim numbers, cut values
 * out of reply text and highlight search matches.
 */
package talvimex.sip.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text helpers for phone numbers and server replies.
 */
public class StringTools {

	/** True for null or "". */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Text after the first begin ("" = from the start) up to the next end ("" or absent = to the
	 * end). "" when src is null or begin is absent.
	 */
	public static String getValue(String src, String begin, String end) {
		if (src == null) {
			return "";
		}
		int start = src.indexOf(begin);
		if (start < 0) {
			return "";
		}
		start += begin.length();
		// Example: src "a=1;b=2" with begin "a=" and end ";" gives "1"; with begin "b=" no ";"
		// follows, so the rest, "2", is returned.
		int stop = isNull(end) ? -1 : src.indexOf(end, start);
		return stop < 0 ? src.substring(start) : src.substring(start, stop);
	}

	/** Digits only, a leading +86 or 0086 dropped; "" for null. */
	public static String convertToCallPhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		// "+86 139-0000-0005" becomes "+8613900000005", then the prefix goes, leaving
		// "13900000005"; a plus sign anywhere else is removed at the end.
		String str = number.replaceAll("[^0-9+]", "");
		if (str.startsWith("+86")) {
			str = str.substring(3);
		} else if (str.startsWith("0086")) {
			str = str.substring(4);
		}
		return str.replace("+", "");
	}

	/** 11 digits: 1, then 3 to 9, then 9 more. */
	public static boolean isChinaMobilePhoneNumber(String number) {
		return number != null && number.matches("1[3-9][0-9]{9}");
	}

	/** The number without its leading zeros. */
	public static String Remove0ToPhoneNumber(String number) {
		// Example: "00123" gives "123".
		return number == null ? "" : number.replaceFirst("^0+", "");
	}

	/** The text with every match (ignoring case) coloured. */
	public static SpannableStringBuilder getSpanNameString(String text, String match) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		// Null text still yields an empty builder rather than null.
		if (isNull(text) || isNull(match)) {
			return builder;
		}
		String lower = text.toLowerCase();
		String key = match.toLowerCase();
		int index = lower.indexOf(key);
		while (index >= 0) {
			builder.setSpan(new ForegroundColorSpan(Color.rgb(0x1e, 0x90, 0xff)), index,
					index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after each match, so matches never overlap: "aaa" with "aa"
			// colours only positions 0 to 2.
			index = lower.indexOf(key, index + key.length());
		}
		return builder;
	}
}
