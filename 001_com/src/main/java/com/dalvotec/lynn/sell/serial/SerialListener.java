/*
 * Callback contract with one method per payload shape: a command with a raw Map and length, text,
 * raw bytes, int pairs and triples in several variants, and an int id with a name.
 */
package com.dalvotec.lynn.sell.serial;

import java.util.Map;

public interface SerialListener {
    void onPacket(int command, Map data, int length);

    void onText(String text);

    void onBytes(byte[] data);

    void onPair(int first, int second);

    void onTriple(int first, int second, int third);

    void onTripleB(int first, int second, int third);

    void onPairB(int first, int second);

    void onPairC(int first, int second);

    void onNamed(int id, String name);

    void onPairD(int first, int second);

    void onPairE(int first, int second);

    void onTripleC(int first, int second, int third);

    void onPairF(int first, int second);

    void onNamedB(int id, String name);
}
