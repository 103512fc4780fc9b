/*
 * Encodes text by adding a fixed offset to every char and decodes by subtracting it; null input
 * gives the empty string.
 */
package com.dalvotec.lynn.sell.util;

/**
 * 字符串按字符移位的简单编码
 */
public final class StringShifter {
    private static final char offset = '\u00BF';

    /**
     * 将入参字符串的每个字符后移offset位
     */
    public static String shiftChars(String text) {
        String str = "";
        if (text != null) {
            char[] chrs = text.toCharArray();
            for (int i = 0; i < chrs.length; i++) {
                // Char arithmetic wraps at 65536, so unshift always restores the input: 'A' (65)
                // plus 0xBF (191) gives U+0100.
                chrs[i] += offset;
            }
            str = String.valueOf(chrs);
        }
        return str;
    }

    /**
     * 每个字符前移offset位
     */
    public static String unshiftChars(String text) {
        String str = "";
        if (text != null) {
            char[] chrs = text.toCharArray();
            for (int i = 0; i < chrs.length; i++) {
                chrs[i] -= offset;
            }
            str = String.valueOf(chrs);
        }
        return str;
    }

}
