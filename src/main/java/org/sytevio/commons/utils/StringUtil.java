package org.sytevio.commons.utils;

/**
 * 字符串工具类
 * 
 */
public class StringUtil {

    /**
     * 判断字符串是否为空(null或只含空格)
     * 
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Because of trim(), a string of only spaces counts as empty. The null check has to come
        // first, or trim would throw.
        return str == null || str.trim().length() <= 0;
    }

    /**
     * 判断字符串是否为非空
     * 
     * @param str
     * @return
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 忽略大小写比较两个字符串,两者都为null时相等
     * 
     * @param str1
     * @param str2
     * @return
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        // Two nulls are equal. A null against a non-null string is never equal, whichever side
        // holds the null.
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

}
