package com.dalvotec.lynn.sell.util;

public final class BcdUtils {

    /**
     * Decodes one BCD byte of a board frame: high nibble times 10 plus low nibble, so 0x25 gives
     * 25.
     */
    public static int decodeBcd(byte b) {
        // The & 0x0F after the shift drops the sign bits a negative byte brings, so 0x99 gives 99,
        // not a negative value.
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }
}
