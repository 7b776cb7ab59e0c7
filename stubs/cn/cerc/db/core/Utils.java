// Stand-in for the framework's small text and number helpers.
package cn.cerc.db.core;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.UUID;

public class Utils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isEmpty(Object[] items) {
        return items == null || items.length == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Rounds half up; a negative scale gives that many decimals (-2 keeps two), a positive one rounds
     * to tens, hundreds and so on.
     */
    public static double roundTo(double value, int scale) {
        BigDecimal v = BigDecimal.valueOf(value);
        return v.setScale(-scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static String intToStr(int value) {
        return String.valueOf(value);
    }

    public static String intToStr(double value) {
        return String.valueOf((long) value);
    }

    public static int strToIntDef(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static double strToDoubleDef(String text, double def) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Formats with a DecimalFormat pattern such as "0.##" or "#,##0.00". */
    public static String formatFloat(String pattern, double value) {
        return new DecimalFormat(pattern).format(value);
    }

    public static String safeString(String text) {
        return text == null ? "" : text.replace("'", "''");
    }

    public static String newGuid() {
        return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
    }

    public static String getGuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 1-based position of sub in text, 0 when absent. */
    public static int pos(String sub, String text) {
        return text.indexOf(sub) + 1;
    }

    /** Delphi-style copy: count characters from the 1-based start, cut at the text's end. */
    public static String copy(String text, int start, int count) {
        if (text == null || start < 1 || count <= 0 || start > text.length())
            return "";
        return text.substring(start - 1, Math.min(text.length(), start - 1 + count));
    }

    /** URL-encodes the text in the named charset. */
    public static String encode(String text, String charset) {
        try {
            return java.net.URLEncoder.encode(text, charset);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** A random string of the given number of digits. */
    public static String getNumRandom(int length) {
        java.util.Random random = new java.security.SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(random.nextInt(10));
        return sb.toString();
    }
}
