/*
 * Callback reporting an integer progress value and then completion.
 */
package com.dalvotec.lynn.sell.control;

public interface ProgressListener
{
    void onProgress(int progress);
    
    void onComplete();
}
