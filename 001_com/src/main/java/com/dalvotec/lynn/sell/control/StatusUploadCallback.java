/*
 * Completion handler for status uploads. Success and failure both only call
 * FileLogger.deleteTbLog, and the response body is ignored.
 */
package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.PostListener;

final class StatusUploadCallback implements PostListener {
    private StatusReporter reporter;

    StatusUploadCallback(StatusReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void onSuccess(String response) {
        FileLogger.deleteTbLog();
    }

    @Override
    public final void onError() {
        FileLogger.deleteTbLog();
    }
}
