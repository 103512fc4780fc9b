/*
 * Callback interface for a banknote and coin acceptor: implementers receive integer event codes
 * with amounts, box counts, status values, or an error code and message.
 */
package com.dalvotec.lynn.sell.listener;

public interface BanknoteMachineListener {

    void onCashStorageSuccessListener(int event, int boxOrAmount);

    void onCashStorageFailListener(int event, int value);

    void onCashErrorListener(int code, String message);

    void onCashReceiveListener(int event, int amount);

    void onCashEnableStatusListener(int event, int status);

    void onCoinStatusListener(int event, int status, int totalBoxes);

    void onCoinReceiveNumListener(int event, int totalBoxes);
}
