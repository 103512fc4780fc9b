/*
 * Formats bytes as hex text and tests strings for emptiness.
 */
package com.dalvotec.lynn.sell.util;

public final class HexUtil
{
    public static String toHexDump(byte[] bytes)
    {
        String result = "";
        if (bytes != null)
        {
            char[] digits = "0123456789ABCDEF".toCharArray();
            StringBuilder builder = new StringBuilder(bytes.length << 1);

            for (int i = 0; i < bytes.length; ++i)
            {
                // High nibble, then low nibble, then a space, so {0x1F, 0xA0} gives "1F A0 " with
                // a trailing space; null gives "".
                builder.append(digits[(bytes[i] & 240) >>> 4]);
                builder.append(digits[bytes[i] & 15]);
                builder.append(" ");
            }

            result = builder.toString();
        }

        return result;
    }

    public static String toHex(byte b)
    {
        String result;
        // Masking with 255 reads the byte as unsigned and pads to two lowercase digits: -1 gives
        // "ff", 10 gives "0a".
        if ((b & 255) > 15)
        {
            result = Integer.toHexString(b & 255);
        }
        else
        {
            result = "0" + Integer.toHexString(b & 255);
        }

        return result;
    }

    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0;
    }
}
