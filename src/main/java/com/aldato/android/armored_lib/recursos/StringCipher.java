package com.aldato.android.armored_lib.recursos;

/**
 * An interface for a simple cipher to decrypt and encrypt strings.
 */
public interface StringCipher {

	/**
     * Decrypts the given string.
     *
     * @param encrypted the text to decrypt
     * @return the results of decrypting the text
     * @throws ValidationException if there was an error in the encrypted
     *         text
     */
    String decrypt(String encrypted) throws ValidationException;

    /**
     * Encrypts the given string.
     *
     * @param toEncrypt the text to encrypt
     * @return the results of encrypting the text
     */
    String encrypt(String toEncrypt);
}
