package com.aldato.android.armored_lib.recursos;

//CALLBACK

public interface LicenseCheckerCallback {
	//EXITO
	public void onSuccess(int PublicKey);
	//FALLO
	public void onFailure();
	//ERROR
	public void onError(int PublicKey);
}
