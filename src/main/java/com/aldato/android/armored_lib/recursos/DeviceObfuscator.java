/*
 * Encrypts and decrypts stored strings with a single AES key fixed at construction. encrypt puts a
 * fixed header before the value, encrypts it and encodes the result as Base64. decrypt undoes the
 * encoding and the cipher and then checks for the header. A value written with another key, or a
 * damaged string, ends in ValidationException instead of a wrong value.
 */
package com.aldato.android.armored_lib.recursos;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the values the licence policy stores, bound to this device and package: AES (CBC)
 * with a key derived from the salt, the package name and the device id. A value is read back
 * only if it was written here, on this device, for this package.
 */
public final class DeviceObfuscator implements StringCipher {

	/**
	 * The header goes before every plaintext. A wrong key usually fails at the padding check, and
	 * the header check catches the cases that get past it.
	 */
	private static final String HEADER = "DeviceObfuscator-1|";
	private static final byte[] IV = {16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74};

	private final Cipher encryptor;
	private final Cipher decryptor;

	public DeviceObfuscator(byte[] salt, String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// PBKDF2 runs 1024 iterations to give 256 bits for the AES key. The same salt, package
			// and device id always give the same key, so stored values can still be read after a
			// restart.
			PBEKeySpec spec = new PBEKeySpec((packageName + deviceId).toCharArray(), salt, 1024, 256);
			SecretKeySpec key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
			encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Both ciphers are built once and reused, and doFinal resets each of them after every
			// call.
			encryptor.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
			decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptor.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	@Override
	public String encrypt(String original) {
		// null passes through unchanged in both directions.
		if (original == null)
			return null;
		try {
			return Base64.encode(encryptor.doFinal((HEADER + original).getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	@Override
	public String decrypt(String encrypted) throws ValidationException {
		if (encrypted == null)
			return null;
		try {
			String result = new String(decryptor.doFinal(Base64.decode(encrypted)), "UTF-8");
			if (!result.startsWith(HEADER))
				throw new ValidationException("Header not found: " + encrypted);
			// Only the text after the header is returned, so a caller gets back exactly the string
			// that was encrypted.
			return result.substring(HEADER.length());
		} catch (Base64DecoderException e) {
			throw new ValidationException(e.getMessage() + ":" + encrypted);
		} catch (GeneralSecurityException e) {
			throw new ValidationException(e.getMessage() + ":" + encrypted);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}
}
