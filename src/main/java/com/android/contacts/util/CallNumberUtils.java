package com.android.contacts.util;

/**
 * Splits phone book numbers written as "number@line".
 */
public class CallNumberUtils {

    /** "1001@2" -> "1001"; a number whose part after '@' is no line is returned whole. */
    public static String getNumberFromNum(String num) {
        if (num == null) {
            return "";
        }
        int at = num.lastIndexOf('@');
        return getLineFromNumber(num) > 0 ? num.substring(0, at) : num;
    }

    /** "1001@2" -> 2; 0 when there is no line. */
    public static int getLineFromNumber(String num) {
        int at = num == null ? -1 : num.lastIndexOf('@');
        if (at < 0) {
            return 0;
        }
        try {
            int line = Integer.parseInt(num.substring(at + 1).trim());
            return line > 0 ? line : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
