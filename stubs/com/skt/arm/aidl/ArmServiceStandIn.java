/*
 * Stand-in for the carrier store's DRM (ARM) service. The real service answers 1 when the
 * device holds a purchase of the application id it is asked about. This stand-in holds no
 * purchases, so it refuses every id: it answers NO_LICENCE, and any answer other than 1 makes
 * the game take its exit path (ArmServiceConnection). Only tests of that path bind it.
 */
package com.skt.arm.aidl;

public final class ArmServiceStandIn extends IArmService.Stub {

	/** Any code other than 1 refuses; this one says the device holds no licence for the id. */
	public static final int NO_LICENCE = 0;

	@Override
	public int executeArm(String aid) {
		return NO_LICENCE;
	}
}
