/*
 * Application subclass that starts ACRA crash reporting when the app process is created.
 */
package com.aldato.android.armoreddefense.game;

import android.app.Application;

import org.acra.ACRA;

@org.acra.annotation.ReportsCrashes(formKey = "YOUR_FORM_KEY")
public class ParaACRA extends Application {
	
	@Override
	public void onCreate() {
		// ACRA is initialised before the superclass call, so it is active for the rest of startup.
		ACRA.init(this);
		super.onCreate();
	}

}
