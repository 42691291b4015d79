/*
 * Receives the licensing service's reply for one request and hands it to the checker's background
 * handler. Construction posts a 10-second timeout that finishes the request as a retry; a reply
 * arriving first cancels the timeout, verifies the response with the checker's public key and
 * finishes it. Either path ends in onRequestFinished, which removes the request from
 * activeRequests.
 */
package com.aldato.android.armored_lib.recursos;

import com.android.vending.licensing.ILicenseResultListener;

final class LicenseResponseHandler2 extends ILicenseResultListener.Stub
{
  final LicenseChecker checker;
  final LicenseResponseHandler request;
  Runnable timeoutTask;

  public LicenseResponseHandler2(LicenseChecker paramLicenseChecker, LicenseResponseHandler paramLicenseResponseHandler)
  {
    this.checker = paramLicenseChecker;
    this.request = paramLicenseResponseHandler;
    this.timeoutTask = new Runnable()
    {
      @Override
      public final void run()
      {
        LicenseResponseHandler2.this.checker.finishWithRetry(LicenseResponseHandler2.this.request);
        LicenseResponseHandler2.this.checker.onRequestFinished(LicenseResponseHandler2.this.request);
      }
    };
    this.checker.handler.postDelayed(this.timeoutTask, 10000L);
  }

  @Override
  public final void verifyLicense(final int paramInt, final String paramString1, final String paramString2)
  {
    this.checker.handler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        // A reply after the timeout, or a second reply, finds the request already removed and is
        // dropped.
        if (LicenseResponseHandler2.this.checker.activeRequests.contains(LicenseResponseHandler2.this.request))
        {
          LicenseResponseHandler2.this.checker.handler.removeCallbacks(LicenseResponseHandler2.this.timeoutTask);
          LicenseResponseHandler2.this.request.verifyResponse(LicenseResponseHandler2.this.checker.publicKey, paramInt, paramString1, paramString2);
          LicenseResponseHandler2.this.checker.onRequestFinished(LicenseResponseHandler2.this.request);
        }
      }
    });
  }
}
