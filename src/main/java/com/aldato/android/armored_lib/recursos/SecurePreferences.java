/*
 * Stores string preferences through a StringCipher: putEncrypted encrypts into one editor kept
 * open across calls, commit(true) writes them and starts a new batch, and getDecrypted reads and
 * decrypts with a fallback.
 */
package com.aldato.android.armored_lib.recursos;

import android.content.SharedPreferences;

public final class SecurePreferences
  implements GameTables
{
  private final SharedPreferences preferences;
  private final StringCipher cipher;
  private SharedPreferences.Editor editor;
  private static String defaultValue = "";

  public SecurePreferences(SharedPreferences paramSharedPreferences, StringCipher paramStringCipher)
  {
    this.preferences = paramSharedPreferences;
    this.cipher = paramStringCipher;
    this.editor = null;
  }

  public final void putEncrypted(String key, String value) {
	  String localString;
    if (this.editor == null)
      this.editor = this.preferences.edit();
    localString = this.cipher.encrypt(value);
    this.editor.putString(key, localString);
  }

  public final String getDecrypted(String paramString1, String paramString2) {
    String localString1 = defaultValue;
    // A missing key and a value that fails validation both yield the caller's fallback, so callers
    // cannot tell them apart.
    String localString2 = this.preferences.getString(paramString1, null);
    if (localString2 != null)
      try {
        localString1 = this.cipher.decrypt(localString2);
      }
      catch (ValidationException localValidationException) {
        localString1 = paramString2;
      }
    else
      localString1 = paramString2;
    return localString1;
  }

  /**
   * commit(false) does nothing and leaves staged writes pending.
   */
  public final void commit(boolean paramBoolean) {
    if ((this.editor != null) && (paramBoolean)) {
      this.editor.commit();
      this.editor = null;
      return;
    }
  }
}
