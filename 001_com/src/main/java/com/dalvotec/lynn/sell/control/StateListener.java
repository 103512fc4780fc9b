/*
 * Callback for something being opened or closed.
 */
package com.dalvotec.lynn.sell.control;

public interface StateListener
{
    void onOpened();
    
    void onClosed();
}
