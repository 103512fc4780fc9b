/*
 * Computes an 8-bit additive checksum over the body of a byte frame and checks it against the byte
 * third from the end.
 */
package com.dalvotec.lynn.sell.util;

public final class Checksum
{
    // Sums the bytes from index 2 up to, but not including, the last three bytes
    public static byte checksum(byte[] data)
    {
        int sum = 0;
        byte result = 0;
        if (data != null && data.length > 6)
        {
            int end = data.length - 3;

            for (int i = 2; i < end; ++i)
            {
                sum += data[i] & 255;
            }

            // Only the low 8 bits survive: bytes summing to 300 give 44.
            result = (byte) sum;
        }

        return result;
    }

    private static boolean verify(byte[] data)
    {
        boolean valid;
        if (data != null && data.length >= 5)
        {
            // A 5- or 6-byte array gets checksum 0, so it passes only if that byte is 0.
            if (data[data.length - 3] == checksum(data))
            {
                valid = true;
            }
            else
            {
                valid = false;
            }
        }
        else
        {
            valid = false;
        }

        return valid;
    }
}
