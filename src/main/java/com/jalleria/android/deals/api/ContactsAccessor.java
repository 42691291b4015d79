package com.jalleria.android.deals.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 *  Base for contacts access; only API 5 and newer has an implementation.
 */
public abstract class ContactsAccessor {

  /**
   * The single contacts accessor on the current platform
   */
  private static ContactsAccessor sInstance;

  private static final String LOG_TAG = "VDLY_REBATE::ContactsAccessor";

  /**
   * Factory method for accessing this
   */
  protected static ContactsAccessor getInstance() {
    // On DONUT (API 4) and older it returns null without caching. Newer platforms load the
    // implementation by name, so its API 5 classes are loaded only when they exist.
    if (sInstance == null) {
      // check if api is less than 5
      if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.DONUT) {
        return null;
      }
      // Load the API 5+ implementation by name
      String className = ContactsAccessor.class.getPackage().getName() + ".ContactsAccessorApi5Plus";
      try {
        Log.d(LOG_TAG, "Attempting to load: " + className + " as a singleton.");
        Class<? extends ContactsAccessor> klass =
            Class.forName(className).asSubclass(ContactsAccessor.class);
        sInstance = klass.newInstance();
      } catch (Exception e) {
        // Any failure to load or instantiate the class is rethrown unchecked.
        throw new IllegalStateException(e);
      }
    }
    return sInstance;
  }

 
  protected abstract Map queryContactsMatching(Context context, String searchParam);

  protected abstract List getEmailAndPhoneNumber(Context context, String contactId);

}
