/*
 * Button handler that opens a fixed web page through an ACTION_VIEW intent and then closes the
 * game via GameActivity.exitGame.
 */
package com.aldato.android.armoreddefense.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenBlogDialogListener 
implements DialogInterface.OnClickListener {

	private GameActivity activity;

	
	OpenBlogDialogListener (GameActivity actividad) {
		activity = actividad;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://game-blog.example"));
		activity.startActivity(intent);
		// exitGame runs right after startActivity, so the game closes while the browser opens.
		activity.exitGame();
	}// onClick
	
}
