/*
 * Every report becomes one error-level log line, tagged with the class name.
 */
package com.tools.logging;

import android.util.Log;

/**
 * Stand-in for the outside error-report logger the game calls (as com.tools.logging.ErrorLog.log,
 * and elsewhere as com.errorlog.report.ErrorLog.logError / ErrorReporter.log), whose library is
 * not available. It writes the report to the Android log instead of sending it.
 */
public final class ErrorLog {

	private ErrorLog() {}

	/** where: method that failed; message: what went wrong; className: class it happened in. */
	public static void log(String where, String message, String className) {
		Log.e(className, where + ": " + message);
	}
}
