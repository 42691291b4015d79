/*
 * Starts GameActivity under Robolectric to check three things: the first-run EULA dialog, the main
 * menu with the licence check answered by LicensingServiceStandIn, and the exit when
 * ArmServiceStandIn answers the carrier service. Before each test the licensing intent is routed
 * to its service. After each test, the render thread of the view with id 1111 is stopped and
 * joined before the activity is torn down, so no game thread outlives the test.
 */
package com.aldato.android.armoreddefense.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.aldato.android.armored_lib.recursos.GameGlobals;
import com.aldato.android.armored_lib.recursos.MenuLoopThread;
import com.android.vending.licensing.LicensingServiceStandIn;
import com.skt.arm.aidl.ArmServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each test builds its own activity, and a test that leaves controller null makes exitGame skip
 * teardown.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private Application app;
	private ActivityController<GameActivity> controller;

	@Before
	public void registerLicensingStandIn() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "LicensingService"), new LicensingServiceStandIn());
	}

	@After
	public void exitGame() throws InterruptedException {
		if (controller != null) {
			GameSurfaceView view = (GameSurfaceView) controller.get().findViewById(1111);
			view.getRenderThread().setRunning(false);
			// The thread may never have been started, so it is joined only while it is alive.
			if (((Thread) view.getRenderThread()).isAlive())
				((Thread) view.getRenderThread()).join();
			controller.pause().stop().destroy();
		}
	}

	private GameSurfaceView start() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		return (GameSurfaceView) controller.get().findViewById(1111);
	}

	@Test
	public void firstStartShowsEulaAndAcceptingStoresIt() {
		start();
		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(eula.isShowing());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's work, so the preference is written before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
	}

	@Test
	public void mainMenuComesUpAndLicenceCheckIsRefused() throws InterruptedException {
		GameSurfaceView view = start();
		assertTrue(view.getRenderThread() instanceof MenuLoopThread);
		// The built-in fake holder reports a 480x320 surface change to the menu view's callbacks,
		// which sets the menu build going.
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 320);
		// the menus are built, and the licence check asked, before the menu loop runs
		for (int i = 0; i < 100 && !shadowOf(app).getUnboundServiceConnections().contains(GameGlobals.licenseChecker); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(((Thread) view.getRenderThread()).isAlive());
		// the stand-in's refusal ended the request: the service was unbound and access not granted
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(GameGlobals.licenseChecker));
		// skipBonus set and bonusActive clear are the globals the refused check leaves behind.
		assertTrue(GameGlobals.skipBonus);
		assertFalse(GameGlobals.bonusActive);
	}

	@Test
	public void carrierDrmRefusalExits() {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.skt.arm.aidl.IArmService").setPackage("com.skt.skaf.A000Z00040"),
				new ComponentName("com.skt.skaf.A000Z00040", "ArmService"), new ArmServiceStandIn());
		// The previous security manager is kept so the finally block can restore it for later
		// tests.
		SecurityManager previous = System.getSecurityManager();
		// checkPermission allows everything and only checkExit throws, so a System.exit during
		// setup surfaces as a SecurityException instead of stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		controller = Robolectric.buildActivity(GameActivity.class);
		try {
			controller.setup();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(previous);
		}
		// Whether or not setup got as far as exiting, the activity must be finishing afterwards.
		assertTrue(controller.get().isFinishing());
		// Cleared so exitGame doesn't try to tear down this activity.
		controller = null;
	}
}
