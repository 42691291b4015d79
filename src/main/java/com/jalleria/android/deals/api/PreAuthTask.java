package com.jalleria.android.deals.api;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Background task that asks the server to authorize by app id and device alone, without a coupon
 * code.
 */
final class PreAuthTask extends CancellableAsyncTask {	
	
	@Override
	protected final void doInBackground() {
    	JalleRiaDealsController.debugSleep(5000L);
    	JSONObject reply = null;
    	
    	// *******************************************************************
        // Now let's create the request
        // *******************************************************************
        ApiRequest request = ApiRequestFactory.getPreAuthRequest(
        		JalleRiaDealsController.sAppId, JalleRiaDealsController.sContext);
        
        // *******************************************************************
        // Now let's send the request
        // *******************************************************************
        String response = request.send();
        
        // *******************************************************************
        // Handle the response
        // *******************************************************************
        reply = Utils.strToJSONObject(response);
        // Absent keys are stored as null; post-execute treats a null status as a transmission
        // error.
        pushExecutionResult("status", reply.optString("status", null));
        pushExecutionResult("message", reply.optString("message", null));
        return;
    }
	

	@Override
	protected final void cancellablePostExecute(Map resultsData) {
		Log.d(JalleRiaDealsController.LOG_TAG, "Running Post-Execute");
		// Keys must match those pushed in doInBackground.
		JalleRiaDealsController.sResponseMessage = (String) resultsData.get("message");
		JalleRiaDealsController.sResponseStatus = (String) resultsData.get("status");

		// Remove the dialog
		this.getAlertDialog().dismiss();
		
		// Now, depending on the response status set the exit status
		if (JalleRiaDealsController.sResponseStatus == null) {
			// No usable response from the server
			JalleRiaDealsController.sExitStatus =
				JalleRiaDealsController.ExitStatus.TX_ERROR;
		}
		else {
			// Any non-null status other than "error" is treated as a successful authorization.
			if (JalleRiaDealsController.sResponseStatus.equals("error")) {
				JalleRiaDealsController.sExitStatus =
					JalleRiaDealsController.ExitStatus.FAILURE;

			}
			else { 
				// We must have had a successful authorization
				JalleRiaDealsController.sExitStatus =
					JalleRiaDealsController.ExitStatus.SUCCESS;
			}
		}

        // Let the controller thread move on with the set exit code.
		JalleRiaDealsController.controllerNotify();
    }
}
