/*
 * Contract for log sinks: init once, then report messages or exceptions with text.
 */
package com.ixvoro.android.zview.core.log;

import android.content.Context;

public interface LogAnalysis {
    void init(Context context);
    void logException(String message, Throwable throwable);
    void logMessage(String message);
}
