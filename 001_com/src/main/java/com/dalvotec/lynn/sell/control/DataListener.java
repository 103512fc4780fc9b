/*
 * Callback for a text message or for a reading of two float values with a unit.
 */
package com.dalvotec.lynn.sell.control;

public interface DataListener
{
    void onMessage(String message);
    
    void onReading(float value1, float value2, String unit);
}
