package com.jalleria.android.deals.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalleria.android.deals.server.DealsServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The whole rebate flow through processRebate, against the stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class JalleRiaDealsControllerTest {

	private DealsServer server;
	private Activity activity;

	@Before
	public void startServer() throws Exception {
		server = new DealsServer("GOOD-123");
		System.setProperty(ApiRequest.SERVER_PROPERTY, server.getAddress());
		activity = Robolectric.setupActivity(Activity.class);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(ApiRequest.SERVER_PROPERTY);
	}

	@Test
	public void goodCodeOpensTheShareDialogAShareReachesTheServerAndTheNextRunSkipsTheCode() throws Exception {
		JalleRiaDealsController.processRebate(activity, 42L);
		ShareDialog share = (ShareDialog) submit(shown("Enter Deal Code"), "GOOD-123", "Code Accepted");
		assertEquals("Your deal is unlocked. Thanks!", share.mResponseMessage.getText().toString());

		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		share.mSearchField.setText("an");
		await(() -> share.mContactsListAdapter.getCount() == 1);
		share.mContactsListView.performItemClick(share.mContactsListAdapter.getView(0, null, null), 0, 0);
		share.mShareButton.performClick();
		await(() -> server.getShares().size() == 1);
		JSONObject sent = server.getShares().get(0);
		assertEquals("42 device-1 sms Ana 555-0100", sent.getString("app_id") + " " + sent.getString("device_id")
				+ " " + sent.getString("type") + " " + sent.getString("name") + " " + sent.getString("endpoint"));
		share.mDoneButton.performClick();
		await(() -> !JalleRiaDealsController.sControllerThread.isAlive());

		// The claim is recorded for this device, so the pre-authorisation alone opens the share dialog.
		JalleRiaDealsController.processRebate(activity, 42L);
		ShareDialog next = (ShareDialog) shown("Code Accepted");
		assertEquals(DealsServer.ALREADY_CLAIMED, next.mResponseMessage.getText().toString());
	}

	@Test
	public void wrongCodeShowsTheCodeErrorAndTheEditedCodeIsClaimed() throws Exception {
		JalleRiaDealsController.processRebate(activity, 42L);
		AlertDialog error = submit(shown("Enter Deal Code"), "BAD-1", "Code Error");
		assertEquals("Unknown deal code.", shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog again = shown("Enter Deal Code");
		assertEquals("BAD-1", codeBox(again).getText().toString());
		submit(again, "GOOD-123", "Code Accepted");
	}

	@Test
	public void emptyCodeIsACodeError() throws Exception {
		JalleRiaDealsController.processRebate(activity, 42L);
		AlertDialog error = submit(shown("Enter Deal Code"), "  ", "Code Error");
		assertEquals("Please enter your deal code.", shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> !JalleRiaDealsController.sControllerThread.isAlive());
	}

	@Test
	public void noServerGivesTheConnectionErrorAndRetryAsksForTheCodeAgain() throws Exception {
		server.stop();
		JalleRiaDealsController.processRebate(activity, 42L);
		AlertDialog error = submit(shown("Enter Deal Code"), "GOOD-123", "Connection Error");
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shown("Enter Deal Code").cancel();
		await(() -> !JalleRiaDealsController.sControllerThread.isAlive());
	}

	/** Types the code into the deal-code dialog, presses Submit and returns the dialog that follows. */
	static AlertDialog submit(AlertDialog codeDialog, String code, String nextTitle) throws InterruptedException {
		codeBox(codeDialog).setText(code);
		codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return shown(nextTitle);
	}

	static EditText codeBox(AlertDialog codeDialog) {
		return (EditText) ((ViewGroup) shadowOf(codeDialog).getView()).getChildAt(0);
	}

	/** Runs the UI thread until the latest dialog shows with this title. */
	static AlertDialog shown(String title) throws InterruptedException {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The flow runs on its own threads and posts to the UI thread, which only runs here. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Contacts with one entry, Ana with a mobile number, as the share search reads them. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			boolean data = uri.getPath().startsWith("/data");
			if (data ? "7".equals(args[0]) : "Ana".toLowerCase().contains(uri.getLastPathSegment().toLowerCase())) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					switch (projection[i]) {
						case ContactsContract.Contacts.DISPLAY_NAME: row[i] = "Ana"; break;
						case ContactsContract.Contacts._ID: row[i] = "7"; break;
						case ContactsContract.Data.DATA1: row[i] = "555-0100"; break;
						case ContactsContract.Data.DATA2: row[i] = Phone.TYPE_MOBILE; break;
						case ContactsContract.Data.MIMETYPE: row[i] = Phone.CONTENT_ITEM_TYPE; break;
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
