/*
 * Callback for a swipe event code with its data string.
 */
package com.dalvotec.lynn.sell.listener;

public interface OnSwipeListener {
    void onSwipeListener(int event, String data);
}
