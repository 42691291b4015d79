package com.jalleria.android.deals.api;

import static com.jalleria.android.deals.api.JalleRiaDealsControllerTest.shown;
import static com.jalleria.android.deals.api.JalleRiaDealsControllerTest.submit;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.jalleria.android.deals.server.DealsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example, not a test (the name keeps it out of the normal test run): an Activity that offers its
 * deal with one call to processRebate, played against the stand-in server.
 *
 *   mvn -q test -Dtest=DealsExample
 */
@RunWith(RobolectricTestRunner.class)
public class DealsExample {

	/** What a program using the library writes. */
	public static class DealActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			JalleRiaDealsController.processRebate(this, 42L);
		}
	}

	@Test
	public void run() throws Exception {
		DealsServer server = new DealsServer("DEAL-2024");
		System.setProperty(ApiRequest.SERVER_PROPERTY, server.getAddress());
		System.out.println("stand-in server at " + server.getAddress() + ", deal code DEAL-2024");
		Robolectric.setupActivity(DealActivity.class);

		AlertDialog dialog = shown("Enter Deal Code");
		System.out.println("dialog: Enter Deal Code; the user types DEAL-2024 and presses Submit");
		dialog = submit(dialog, "DEAL-2024", "Code Accepted");
		System.out.println("dialog: Code Accepted: " + ((ShareDialog) dialog).mResponseMessage.getText());
		System.out.println("server claims: " + server.getClaims());
		dialog.cancel();
		server.stop();
	}
}
