/*
 * Small string helpers: null-tolerant comparisons, StringBuffer clearing, quoting through a shared
 * buffer, and width-based cropping with an ellipsis, measured by a shared Paint.
 */
package com.bratenor.sdk.util;

import android.graphics.Paint;

public class TextUtil {

	static Paint paint = new Paint();
	static StringBuffer workBuffer = new StringBuffer(30);

	public static boolean isEmpty(String textString) {
		return (textString == null || textString.length() == 0); 
	}

	/**
	 * A string that already starts with a quote is returned unchanged; any other string is wrapped
	 * in double quotes, so an empty string becomes two quote characters. The shared workBuffer is
	 * emptied first, and toString copies its contents into a new String.
	 */
	public static String convertToQuotedString(String string) {
		if (string.length() != 0 && string.charAt(0) == '"'){
			//already quoted
			return string;
		}
		empty(workBuffer);
		workBuffer.append("\"");
		workBuffer.append(string);
		workBuffer.append("\"");
		return workBuffer.toString();
	}
	
	
	public static boolean strEqualIgnoreCase(String str1, String str2) {
		// Both null gives true; exactly one null gives false.
		return str1 == str2 || (str1 != null && str2 != null && str1.compareToIgnoreCase(str2) == 0);
	}
	
	public static boolean strEqual(String str1, String str2) {
		return str1 == str2 || (str1 != null && str1.equals(str2));
	}
	
	public static void setStr(StringBuffer stringBuffer, String strToSet) {
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append(strToSet);
	}
	
	public static void empty(StringBuffer stringBuffer) {
		stringBuffer.delete(0, stringBuffer.length());
	}
	
	public static void empty(StringBuilder sb) {
		sb.delete(0, sb.length());
	}
	
	public static String cropText(String text, float availableWidth, float textSize) {

		String newText = text;
		if (newText.length() == 0 || availableWidth == 0 || textSize == 0)
			return newText;

		paint.setAntiAlias(true);
		paint.setTextSize(textSize);

		float availableWidthLeft;
		// breakText returns how many leading characters fit in availableWidth; if all of them fit,
		// the text is returned whole.
		int allowed = paint.breakText(newText, true, availableWidth, null);
		if (allowed < newText.length()) {

			float ellipsisWidth = paint.measureText("...");
			// The width is measured again with room left for the ellipsis. For example, a width of
			// 100 with an ellipsis of 12 leaves 88, and the characters that fit in 88 are kept
			// before "..." is appended.
			availableWidthLeft = availableWidth - ellipsisWidth;
			allowed = paint.breakText(newText, true, availableWidthLeft, null);

			newText = newText.substring(0, allowed);
			newText += "...";

		}

		return newText;
	}

}
