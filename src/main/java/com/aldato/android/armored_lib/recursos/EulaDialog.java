/*
 * Shows a license dialog whenever the acceptance flag in the private "eula" preferences is not yet
 * true, with the text read from the EULA asset. showEulaIfNeeded returns the stored flag at once,
 * so it returns false while the dialog is still open. The user's choice is handled afterwards by
 * the accept, refuse and cancel listeners it attaches.
 */
package com.aldato.android.armored_lib.recursos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.aldato.android.armoreddefense.game.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public final class EulaDialog {

    public static boolean showEulaIfNeeded(final Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("eula", Context.MODE_PRIVATE);
        boolean accepted = prefs.getBoolean("eula.accepted", false);
        if (!accepted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("License");
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ok_button, new EulaAcceptListener(prefs, activity));
            builder.setNegativeButton(R.string.quit_button, new EulaRefuseListener(activity));
            builder.setOnCancelListener(new EulaCancelListener(activity));
            // The text is read on the calling thread before the dialog is shown; a read failure
            // gives an empty message rather than an exception.
            builder.setMessage(readEulaText(activity));
            builder.create().show();
        }
        return accepted;
    }

    private static CharSequence readEulaText(final Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                // readLine strips line endings, so each line is rejoined with a newline, which
                // also leaves one after the last line.
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            // Runs on both the return and the catch path; in stays null if opening the asset
            // failed, and closeQuietly skips a null.
            closeQuietly(in);
        }
    }

    /**
     * Close errors are swallowed so they cannot replace the value already being returned from
     * readEulaText.
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {

        }
    }
}
