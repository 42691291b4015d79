/*
 * Checks the app's license through the licensing service in the com.android.vending package and
 * reports each outcome to a LicenseCheckerCallback. checkAccess may answer at once from the
 * policy; otherwise its request is queued and, once the service is bound, processQueue sends it
 * and moves it to activeRequests. Replies and timeouts arrive through LicenseResponseHandler2 on
 * the handler's thread and end in onRequestFinished, which unbinds once nothing is pending.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.licensing.ILicensingService;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public final class LicenseChecker
  implements ServiceConnection, GameTables
{
  private static String empty = "";
  private static final SecureRandom random = new SecureRandom();
  /**
   * Sent requests still awaiting a reply or timeout; LicenseResponseHandler2 checks membership
   * here to drop late replies.
   */
  final Set activeRequests = new HashSet();
  private final Queue queuedRequests = new LinkedList();
  private final String packageName;
  private final String versionCode;
  private final Context context;
  private final LicensePolicy policy;
  private int requestMode;
  PublicKey publicKey;
  /**
   * Null until onServiceConnected, and again after unbinding or disconnection; checkAccess binds
   * whenever it is null.
   */
  private ILicensingService service;
  Handler handler;

  /**
   * The Policy must be a LicensePolicy or the cast throws, and a malformed key string throws
   * before the background thread starts.
   */
  public LicenseChecker(Context paramContext, Policy paramPolicy, String paramString, int paramInt)
  {
    this.context = paramContext;
    this.policy = ((LicensePolicy)paramPolicy);
    this.publicKey = decodePublicKey(paramString);
    this.packageName = this.context.getPackageName();
    this.versionCode = getVersionCode(paramContext, this.packageName);
    HandlerThread localHandlerThread = new HandlerThread("background thread");
    localHandlerThread.start();
    this.handler = new Handler(localHandlerThread.getLooper());
    this.requestMode = paramInt;
  }

  /**
   * Bad Base64 or key bytes throw IllegalArgumentException; a missing RSA provider throws
   * RuntimeException.
   */
  private static PublicKey decodePublicKey(String paramString)
  {
    PublicKey localPublicKey = null;
    try {
      byte[] arrayOfByte = Base64.decode(paramString);
      localPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(arrayOfByte));
    } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
      throw new RuntimeException(localNoSuchAlgorithmException);
    } catch (Base64DecoderException localBase64DecoderException) {
      throw new IllegalArgumentException(localBase64DecoderException);
    } catch (InvalidKeySpecException localInvalidKeySpecException) {
      throw new IllegalArgumentException(localInvalidKeySpecException);
    }
    return localPublicKey;
  }

  public final synchronized void checkAccess(LicenseCheckerCallback paramLicenseCheckerCallback) {
    this.policy.setInFlight(true);
    // When the policy reports retries left for this mode, the callback gets onSuccess at once and
    // the service is not contacted.
    if (this.policy.hasRetries(this.requestMode)) {
      paramLicenseCheckerCallback.onSuccess(this.requestMode);
    } else {
      LicenseResponseHandler localLicenseResponseHandler = new LicenseResponseHandler(this.policy, new DeviceLimiter(), paramLicenseCheckerCallback, random.nextInt(), this.packageName, this.versionCode, this.requestMode);
      if (this.service == null) {
        try
        {
          // Flag 1 is BIND_AUTO_CREATE. A started bind leaves the request queued for
          // onServiceConnected; a refused bind finishes it as a retry at once.
          boolean bool = this.context.bindService(new Intent(ILicensingService.class.getName()).setPackage("com.android.vending"), this, 1);
          if (bool)
            this.queuedRequests.offer(localLicenseResponseHandler);
          else
            finishWithRetry(localLicenseResponseHandler);
        }
        catch (SecurityException localSecurityException)
        {
          // A SecurityException is reported as onError and the request is dropped.
          paramLicenseCheckerCallback.onError(this.requestMode);
        }
      } else {
        this.queuedRequests.offer(localLicenseResponseHandler);
        processQueue();
      }
    }

    GameGlobals.skipBonus = true;
  }
  /**
   * Sends queued requests in order; callers hold the lock and have set service. A RemoteException
   * finishes only that request as a retry and the loop continues, and such a request never enters
   * activeRequests.
   */
  private void processQueue() {
	  LicenseResponseHandler localLicenseResponseHandler;
    while (true) {
    	localLicenseResponseHandler = (LicenseResponseHandler)this.queuedRequests.poll();
      if (localLicenseResponseHandler == null)
        break;
      try {
        this.service.checkLicense(localLicenseResponseHandler.getNonce(), localLicenseResponseHandler.getPackageName(), new LicenseResponseHandler2(this, localLicenseResponseHandler));
        this.activeRequests.add(localLicenseResponseHandler);
      }
      catch (RemoteException localRemoteException) {
        finishWithRetry(localLicenseResponseHandler);
      }
    }
  }

  /**
   * Records a RETRY response, then asks the policy again: retries left give onSuccess with the
   * mode, none give onFailure. Used for refused binds, RemoteExceptions and timeouts.
   */
  final synchronized void finishWithRetry(LicenseResponseHandler paramLicenseResponseHandler) {
    this.policy.setInFlight(true);
    this.policy.addResponse(Policy.LicenseResponse.RETRY, null);
    if (this.policy.hasRetries(this.requestMode)) {
      LicenseCheckerCallback localLicenseCheckerCallback1 = paramLicenseResponseHandler.getCallback();
      localLicenseCheckerCallback1.onSuccess(this.requestMode);
    } else {
      LicenseCheckerCallback localLicenseCheckerCallback2 = paramLicenseResponseHandler.getCallback();
      localLicenseCheckerCallback2.onFailure();
    }
  }

  /**
   * Unbinding waits until the last pending request ends, so other requests still get their
   * replies.
   */
  synchronized void onRequestFinished(LicenseResponseHandler paramLicenseResponseHandler) {
    this.activeRequests.remove(paramLicenseResponseHandler);
    if (this.activeRequests.isEmpty())
      unbindLicenseService();
  }

  @Override
  public final synchronized void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    this.service = ILicensingService.Stub.asInterface(paramIBinder);
    processQueue();
  }

  @Override
  public final synchronized void onServiceDisconnected(ComponentName paramComponentName) {
    // A null service makes the next checkAccess bind again.
    this.service = null;
  }

  private void unbindLicenseService() {
    if (this.service != null) {
      try
      {
        // An IllegalArgumentException from a service that is no longer bound is ignored; service
        // is cleared either way.
        this.context.unbindService(this);
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
      }
      this.service = null;
    }
  }

  public final synchronized void destroy() {
    unbindLicenseService();
    // Quitting the looper stops pending timeouts and posted replies from running.
    this.handler.getLooper().quit();
  }

  private static String getVersionCode(Context paramContext, String paramString) {
    String version = empty;
    try {
      version = String.valueOf(paramContext.getPackageManager().getPackageInfo(paramString, 0).versionCode);
    } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
    }
    return version;
  }
}
