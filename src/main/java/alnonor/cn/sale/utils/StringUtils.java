/*
 * True for null or zero-length text; text of only spaces counts as non-empty.
 */
package alnonor.cn.sale.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
