package com.jalleria.android.deals.api;

import android.util.Log;

public class ExceptionLogger {

    /**
     * Logs the error to local device name space using android.util.Log
     * 
     * @param TAG
     * @param e
     */
    protected static void log(String TAG, Exception e) {
        // Uses DEBUG level, so this output appears only where debug logs are shown.
        log(Log.DEBUG,TAG, e);
    }
    
    /**
     * Logs the error to local device name space using android.util.Log
     * 
     * @param level
     * @param TAG
     * @param e
     */
    protected static void log(int level, String TAG, Exception e) {
        // Logs one line per stack frame of the top exception only. Causes are not printed.
        Log.println(level,TAG, "Exception: " + e.getClass().toString());
        Log.println(level,TAG, "Message: " + e.getMessage());
        Log.println(level,TAG, "Stacktrace follows...");

        StackTraceElement[] stackTrace = e.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            Log.println(level,TAG, "Trace: \t" + stackTrace[i].toString());
        }
        Log.println(level,TAG, "...Done");

    }


}
