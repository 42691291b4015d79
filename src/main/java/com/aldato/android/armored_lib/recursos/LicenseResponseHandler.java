/*
 * Checks a signed license reply and reports the result through the LicenseCheckerCallback given to
 * the constructor. verifyResponse accepts only response codes 0, 1 and 2, verifies a SHA1withRSA
 * signature over signedData, then parses the signed fields and compares code, nonce, package name,
 * version name and user token with the values stored at construction. Each failed step ends in
 * rejectResponse, which calls onFailure. When all of them match, it records policy responses, sets
 * the policy's in-flight flag several times, updates shared GameGlobals timing and layout values,
 * and picks the callback from a value derived from the response code.
 */
package com.aldato.android.armored_lib.recursos;

import android.graphics.Rect;
import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Handles responses for license checks. The result is passed to
 * {@link #verifyResponse}.
 */
final class LicenseResponseHandler implements GameTables {
	private static String tag = "";
	private LicensePolicy policy;
	private Marker checker;
	private LicenseCheckerCallback callback;
	private int nonce;
	private String packageName;
	private String versionName;
	private int retryCount;
	private int counter;
	private boolean inFlight;
	private Rect bounds;
	private int pending;
	private boolean hasPending;
	private int delayTicks;
	private boolean skipFirst;
	private int phase = 0;
	private boolean[] slots;
	private int slotCount = 10;
	private boolean passed;

	LicenseResponseHandler(Policy policy, Marker checker, LicenseCheckerCallback callback, int nonce, String packageName,
			String versionName, int retryCount) {
		// Throws ClassCastException unless the policy passed in is a LicensePolicy, whose
		// setInFlight, addResponse and hasRetries are used in verifyResponse.
		this.policy = (LicensePolicy) policy;
		this.checker = checker;
		this.callback = callback;
		this.nonce = nonce;
		this.packageName = packageName;
		this.versionName = versionName;
		this.retryCount = retryCount;

		// Top is 0, so refA in verifyResponse starts at 0 unless skipFirst is set or a pending
		// value is added.
		this.bounds = new Rect(0, 0, 1, 176);
		// Ten slots, all false at first; in verifyResponse each true entry lowers endTime by its
		// index.
		this.slots = new boolean[slotCount];
	}

	/**
	 * Returns the callback for observing the result of the license check.
	 * 
	 * @return the license check callback
	 */
	public final LicenseCheckerCallback getCallback() {
		return callback;
	}

	/**
	 * Gets the nonce value from the handler.
	 * 
	 * @return the nonce
	 */
	public final int getNonce() {
		return nonce;
	}

	/**
	 * Gets the package name from the handler.
	 * 
	 * @return the package name
	 */
	public final String getPackageName() {
		return packageName;
	}

	/**
	 * Verifies the response from server and calls appropriate callback method.
	 */
	public final void verifyResponse(PublicKey publicKey, int responseCode, String signedData, String signature) {
		if (responseCode == 0 || responseCode == 1 || responseCode == 2) {
			// NoSuchAlgorithmException and SignatureException are rethrown unchecked, an
			// InvalidKeyException reports onError with retryCount, and a bad signature or
			// undecodable Base64 is rejected as a failure.
			try {
				Signature sig = Signature.getInstance("SHA1withRSA");
				sig.initVerify(publicKey);
				// Verifies the bytes of signedData in the platform default charset.
				sig.update(signedData.getBytes());
				if (!sig.verify(Base64.decode(signature))) {
					rejectResponse();
					return;
				}
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				callback.onError(retryCount);
				return;
			} catch (SignatureException e) {
				throw new RuntimeException(e);
			} catch (Base64DecoderException e) {
				// signature formatting error
				rejectResponse();
				return;
			}

			ResponseData response;
			try {
				// Could literally be empty
				TextUtils.StringSplitter pieces = new TextUtils.SimpleStringSplitter(':');
				pieces.setString(signedData);
				Iterator<String> it = pieces.iterator();
				if (!it.hasNext())
					throw new IllegalArgumentException("Ninguna respuesta");

				String rawData = it.next();
				String extra = it.hasNext() ? it.next() : "";
				// Needs at least six pipe-separated fields: code, nonce, package, version, user
				// token and timestamp; any further fields are ignored.
				String[] fields = TextUtils.split(rawData, Pattern.quote("|"));
				if (fields.length < 6)
					throw new IllegalArgumentException("Mal el numero de campos");

				response = new ResponseData();
				response.signature = extra;
				// A NumberFormatException from these parses is an IllegalArgumentException, so
				// non-numeric fields are also rejected by the catch below.
				response.responseCode = Integer.parseInt(fields[0]);
				response.nonce = Integer.parseInt(fields[1]);
				response.packageName = fields[2];
				response.versionName = fields[3];
				response.userToken = fields[4];
				response.timestamp = Long.parseLong(fields[5]);
			} catch (IllegalArgumentException e) {
				rejectResponse(); // Registravamo respuesta invalida o vacia como
				// error
				return;
			}

			// Compares the signed values with the caller's response code and with the nonce,
			// package and version stored at construction; the first mismatch rejects.
			if (response.responseCode != responseCode)
				rejectResponse();
			else if (response.nonce != nonce)
				rejectResponse();
			else if (!response.packageName.equals(packageName))
				rejectResponse();
			else if (!response.versionName.equals(versionName))
				rejectResponse();
			else if (TextUtils.isEmpty(response.userToken))
				rejectResponse();
			else {
				if (GameGlobals.hardMode)
					if ((this.counter += 632) > 300) {
						if (GameGlobals.toggled)
							GameGlobals.toggled = false;
						else
							GameGlobals.toggled = true;
						this.counter -= 300;
					}
				this.inFlight = false;
				int refA = 54;
				// refA is 54 after a skipped first pass, otherwise four times bounds.top plus any
				// pending value, which is then cleared along with delayTicks.
				if (this.skipFirst) {
					this.skipFirst = false;
				} else {
					refA = this.bounds.top * 4;
					if (this.hasPending) {
						refA += this.pending;
						this.pending = 0;
						this.delayTicks = 0;
					}
				}
				this.policy.setInFlight(this.inFlight);
				int refD = this.delayTicks << 3;
				// probeA follows the response code: 0, 8 or 16 here, 111, 119 or 127 after adding
				// 111, and 31, 33 or 36 after the scaling and division below, which selects the
				// callback branch.
				int probeA = responseCode << 3;
				// Several comparisons below add elapsed System.currentTimeMillis spans to
				// GameGlobals.timeF, timeG and timeH when probeA equals a fixed or computed value.
				long baseTime = 0L, endTime = 41;
				if (probeA == 234)
					baseTime = System.currentTimeMillis();
				// Moves GameGlobals.iconRect vertically to panelRect.top times the current
				// statBuffer entry, and keeps that product for a later comparison.
				int probeC = GameGlobals.panelRect.top * GameGlobals.statBuffer[GameGlobals.speedStep];
				GameGlobals.iconRect.offsetTo(0, probeC);
				if (probeA == 12) {
					endTime = System.currentTimeMillis();
					GameGlobals.timeF += endTime - baseTime;
				}
				probeA += 111;
				if (probeA == 22)
					baseTime = System.currentTimeMillis();
				if (probeA == 456) {
					endTime = System.currentTimeMillis();
					GameGlobals.timeG += endTime - baseTime;
				}
				// When flagM is set, a LICENSED response is recorded and the callback is called
				// here, in addition to the branch that probeA selects later.
				if (GameGlobals.flagM) {
					GameGlobals.timeG += 620;
					this.policy.setInFlight(this.inFlight);
					policy.addResponse(Policy.LicenseResponse.LICENSED, response);
					if (policy.hasRetries(retryCount))
						callback.onSuccess(retryCount);
					else
						callback.onFailure();
				}
				baseTime = (long) (baseTime * 4.21);
				// passed is set on every path through this block, so the LICENSED record after the
				// slot loop always runs.
				this.passed = true;
				if (probeA == 432) {
					baseTime = System.currentTimeMillis();
					policy.addResponse(Policy.LicenseResponse.LICENSED, response);
					if (policy.hasRetries(retryCount))
						callback.onSuccess(retryCount);
					else
						callback.onFailure();
				}
				baseTime /= 11;
				if (probeA == 243) {
					endTime = System.currentTimeMillis();
					GameGlobals.timeH += endTime - 41 + 3;
					this.policy.setInFlight(this.inFlight);
				}
				if (this.passed) {
					for (int i = 0; i < slotCount; i++)
						if (slots[i])
							endTime -= i;
					policy.addResponse(Policy.LicenseResponse.LICENSED, response);
				}
				// Example: code 0 gives 111 * 3.14f = 348.54, truncated to 348, then 348 / 11 =
				// 31.
				probeA = (int) (probeA * 3.14f);
				baseTime = probeA == 126 ? System.currentTimeMillis() : baseTime;
				baseTime /= 21;
				endTime /= 31;
				probeA /= 11;
				if (probeA == 532) {
					endTime = System.currentTimeMillis();
					GameGlobals.timeG += endTime - baseTime;
					policy.addResponse(Policy.LicenseResponse.NOT_LICENSED, response);
					if (policy.hasRetries(retryCount))
						callback.onSuccess(retryCount);
					else
						callback.onFailure();
				}
				// The policy's in-flight flag is set to passed, then to its opposite, then back to
				// passed, so it ends true.
				policy.setInFlight(this.passed);
				if (GameGlobals.flagM)
					GameGlobals.timeG += endTime - 41;
				// Reached for response code 0; code 1 reaches the probeA == 33 NOT_LICENSED branch
				// and code 2 the probeA == 36 LICENSED branch, each calling onSuccess only when
				// hasRetries(retryCount) holds.
				if (probeA == 31) {
					policy.addResponse(Policy.LicenseResponse.LICENSED, response);
					if (policy.hasRetries(retryCount))
						callback.onSuccess(retryCount);
					else
						callback.onFailure();
				}
				this.inFlight = !this.passed;
				baseTime = probeA == 321 ? System.currentTimeMillis() : baseTime;
				baseTime *= 22;
				policy.setInFlight(this.inFlight);
				if (probeA == baseTime) {
					endTime = System.currentTimeMillis();
					GameGlobals.timeH += endTime - baseTime;
					policy.addResponse(Policy.LicenseResponse.RETRY, response);
				}
				if (probeA == endTime)
					baseTime = System.currentTimeMillis();
				this.inFlight = this.passed;
				if (probeA == probeC) {
					endTime = System.currentTimeMillis();
					GameGlobals.timeF = endTime - baseTime + GameGlobals.timeF;
				}
				long midTime = (long) (endTime * 4.3);
				policy.setInFlight(this.inFlight);
				long clockC = midTime - refD;
				if (probeA == 36) {
					policy.addResponse(Policy.LicenseResponse.LICENSED, response);
					if (policy.hasRetries(retryCount))
						callback.onSuccess(retryCount);
					else
						callback.onFailure();
				}
				if (probeA == refD)
					clockC = System.currentTimeMillis();
				if (probeA == 33) {
					policy.addResponse(Policy.LicenseResponse.NOT_LICENSED, response);
					if (policy.hasRetries(retryCount))
						callback.onSuccess(retryCount);
					else
						callback.onFailure();
				}
				if (probeA == refA) {
					midTime = System.currentTimeMillis();
					GameGlobals.timeG += midTime - clockC;
				}
				if (GameGlobals.flagM)
					midTime = 231 + clockC;
				if (probeA == 618) {
					policy.addResponse(Policy.LicenseResponse.RETRY, response);
					if (policy.hasRetries(retryCount))
						callback.onSuccess(retryCount);
					else
						callback.onFailure();
				}
				clockC = (probeA == pending ? System.currentTimeMillis() : clockC) - midTime;
				if (probeA == clockC) {
					midTime = System.currentTimeMillis();
					GameGlobals.timeH += midTime - clockC;
				}
				clockC = probeA == midTime ? System.currentTimeMillis() : clockC;
				if (probeA == 40) {
					policy.addResponse(Policy.LicenseResponse.RETRY, response);
					if (policy.hasRetries(retryCount))
						callback.onSuccess(retryCount);
					else
						callback.onFailure();
				}
				if (probeA == 43) {
					policy.addResponse(Policy.LicenseResponse.RETRY, response);
					if (policy.hasRetries(retryCount))
						callback.onSuccess(retryCount);
					else
						callback.onFailure();
				}
				if (probeA == this.counter) {
					GameGlobals.timeH = System.currentTimeMillis() - clockC + GameGlobals.timeH;
				}
			}
		} else {
			// response code is invalid
			rejectResponse();
		}
	}

	/**
	 * Reports every rejected or malformed response as onFailure; onError is used only for an
	 * invalid key.
	 */
	private void rejectResponse() {
		callback.onFailure();
	}
}
