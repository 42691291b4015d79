package com.jalleria.android.deals.api;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * Background task that claims the entered coupon code and maps the server reply to an exit status.
 */
final class CouponCodeClaimTask extends CancellableAsyncTask {
	@Override
	protected final void doInBackground() {
		JalleRiaDealsController.debugSleep(5000L);
		JSONObject reply = null;
		
		// *******************************************************************
        // Now let's create the request
        // *******************************************************************
        ApiRequest request = ApiRequestFactory.getCouponCodeRequest(
        		JalleRiaDealsController.sAppId, JalleRiaDealsController.sCouponCode,
        		JalleRiaDealsController.sContext);
        
        // *******************************************************************
        // Now let's send the request
        // *******************************************************************
        String response = request.send();
        
        // *******************************************************************
        // Handle the response
        // *******************************************************************
        reply = Utils.strToJSONObject(response);
        // A missing or unparsable reply gives an empty object, so status stays null and
        // post-execute maps it to TX_ERROR.
        pushExecutionResult("status", reply.optString("status", null));
        pushExecutionResult("message", reply.optString("message", null));
        return;
    }
	
	@Override
	protected final void cancellablePostExecute(Map resultsData) {
		Log.d(JalleRiaDealsController.LOG_TAG, "Running Post-Execute");
		// Read back under the same keys pushed in doInBackground.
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
			// Only the exact status "error" is a failure. Any other non-null status, including
			// unknown ones, counts as success.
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
