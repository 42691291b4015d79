/*
 * Application subclass that turns on ACRA crash reporting and supplies the ID of the form that
 * receives reports.
 */
package com.aldato.android.armoreddefense.game;

import org.acra.CrashReportingApplication;

public class ArmoredDefenseBugs extends CrashReportingApplication {
	@Override
	public String getFormId() {
		return "YOUR_FORM_ID";
	}
}
