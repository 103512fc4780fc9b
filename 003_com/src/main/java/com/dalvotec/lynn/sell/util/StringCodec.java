/*
 * Shifts every char of a string up by 0xBF to encode and down by 0xBF to decode, keeping the
 * length; null becomes an empty string.
 */
package com.dalvotec.lynn.sell.util;

/**
 * Offsetしていますが総文字数暗号化しない
 */
public final class StringCodec {

    private static final char KEY_OFFSET = 0xBF;

    public static String encode(String in) {
        String mOut = "";
        if (in != null) {
            char[] data = in.toCharArray();
            for(int i=0;i<data.length;i++){
                // char arithmetic wraps modulo 65536, so decode undoes encode for any input: 'A'
                // (0x41) becomes 0x100, and 0xFF50 wraps to 0x000F.
                data[i] += KEY_OFFSET;
            }
            mOut = String.valueOf(data);
        }
        return mOut;
    }

    public static String decode(String in) {
        String mOut = "";
        if (in != null) {
            char[] data = in.toCharArray();
            for(int i=0;i<data.length;i++){
                data[i] -= KEY_OFFSET;
            }
            mOut = String.valueOf(data);
        }
        return mOut;
    }
}
