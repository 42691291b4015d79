/*
 * Checks the app's license through a bound service. When the connection arrives it gets the
 * service interface and calls executeArm with GameGlobals.armKey. Any result other than 1 shuts
 * the whole process down; otherwise it asks GameActivity to unbind. onServiceDisconnected clears
 * the armService field it shares with GameActivity.
 */
package com.aldato.android.armoreddefense.game;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.aldato.android.armored_lib.recursos.GameGlobals;

final class ArmServiceConnection
implements ServiceConnection{

	private GameActivity activity;

	ArmServiceConnection(GameActivity actividad) {
		activity = actividad;
	}


	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {

		// An interface left from an earlier connection is reused; one is built from the binder
		// only when the field is null.
		if (activity.armService == null) {
			activity.armService = com.skt.arm.aidl.IArmService.Stub.asInterface(service);
		}

		try {
			int resCode = activity.armService.executeArm(GameGlobals.armKey);
			System.out.println("resCode = " + resCode);
			System.out.println("resCode = " + Integer.toHexString(resCode));

			// Only a result of 1 lets the game continue; any other code runs the activity's stop,
			// destroy and finish calls and then exits the process.
			if (resCode != 1) {
				System.out.println("resCode armerr "
						+ Integer.toHexString(resCode));

				/* ERROR HANDLING : if Arm is damaged then game will be destroyed */
				activity.onStop();
				activity.onDestroy();
				activity.finish();
				System.exit(0);
			} else {
				switch(resCode){
				default:
					break;
				}
			}
		} catch (Exception e) {
			activity.unbindArmService();
			return;
		}
		
		// Unbinds right after the single check, since no other call goes through this connection.
		activity.unbindArmService();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		/*
		 * If Arm Service is disconnected, the value should set to null so that
		 * it will be requested again to arm service
		 */
		activity.armService = null;
	}
}
