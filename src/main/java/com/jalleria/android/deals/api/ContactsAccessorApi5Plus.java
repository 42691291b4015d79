package com.jalleria.android.deals.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsAccessorApi5Plus extends ContactsAccessor {

  private static String LOG_TAG = "VDLY_REBATE::ContactsAccessorApi5Plus"; 
  private static String[] contactsFilterProjection = new String[] {
    Contacts.DISPLAY_NAME, Contacts._ID
  };

  private static String[] dataProjection = new String[] {
    Data.DATA1, Data.DATA2, Data.DATA1, Data.DATA2,
            Data.MIMETYPE
  };
  
  /**
   * Return a map of contact emails and phones numbers for all contacts that match searchParam in
   * any way.
   * 
   * @param context
   * @param searchParam
   * @return HashMap<ContactModel.getKey(),ContactModel>
   */
  @Override
  protected Map queryContactsMatching(Context context, String searchParam) {
    // Runs one extra Data query for each matching contact. Results are keyed by name plus value,
    // so a repeated value for the same name keeps only the last model.
    Cursor cursor;
    ContentResolver cr = context.getContentResolver();
    Log.d(LOG_TAG, "Querying for contacts matching: '" + searchParam + "'");
    Uri contactsFilter =
        Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(searchParam));
    cursor = cr.query(contactsFilter, contactsFilterProjection, null, null,null);
    Map contactResults = new HashMap();
    while (cursor.moveToNext()) {
      String contactName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
      String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
      List contactInfo = getEmailAndPhoneNumber(context, contactId);
      ContactModel contactModel;
      // Each array is [kind, label, value] and fills ContactModel's shareType, dataType and data,
      // in that order.
      for (Object o : contactInfo) {
        String[] data = (String[]) o;
        contactModel = new ContactModel(contactName, data[0], data[1], data[2]);
        contactResults.put(contactModel.getKey(), contactModel);
      }

    }
    // This counts matching contacts, not the entries in the returned map.
    Log.d(LOG_TAG, "Found " + cursor.getCount() + " matches");
    cursor.close();
    Log.d(LOG_TAG, "...Done");

    return contactResults;
  }

  /**
   * Returns a list of arrays[:kind,data_type_as_string, data]
   * 
   * @param context the context to look up within
   * @param contactId the ID of the contact to search
   * @return a list of contact info arrays
   */
  @Override
  protected List getEmailAndPhoneNumber(Context context, String contactId) {
    String shareType = null;
    String mimeType = null;
    String dataValue = null;
    int dataType;
    ContentResolver cr = context.getContentResolver();
    // Selects only this contact's email and phone rows. "mimetype" is the raw column name behind
    // Data.MIMETYPE.
    Cursor cursor =
            cr.query(Data.CONTENT_URI, dataProjection, Data.CONTACT_ID
                    + " = ? AND "
                    + " ( mimetype = ? OR mimetype = ?  ) ", new String[] {
                            contactId, Email.CONTENT_ITEM_TYPE,
                            Phone.CONTENT_ITEM_TYPE
            }, null);
    String[] entry;
    List results = new ArrayList(3);
    // Any row that is not a phone is treated as email, which the selection above allows. DATA1
    // holds the address or number, and DATA2 holds the type code.
    while (cursor.moveToNext()) {
            mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));

            if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                    shareType = "sms";
                    dataValue = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                    dataType = cursor.getInt(cursor.getColumnIndex(Data.DATA2));

            } else {
                    shareType = "email";
                    dataValue = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                    dataType = cursor.getInt(cursor.getColumnIndex(Data.DATA2));
            }

            entry = new String[] {
                    shareType, dataTypeToString(mimeType, dataType), dataValue
            };
            results.add(entry);
    }
    cursor.close();
    return results;
  }

  /**
   * Turns a type code into a label, with "Other" for unknown codes. Any mimeType other than email
   * is read as a phone type.
   */
  protected String dataTypeToString(String mimeType, int dataType) {
        String r = null;
        if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
            switch (dataType) {
              case Email.TYPE_WORK:
                r = "Work";
                break;
              case Email.TYPE_HOME:
                r = "Home";
                break;
              case Email.TYPE_CUSTOM:
                r = "Custom";
                break;
              case Email.TYPE_MOBILE:
                r = "Mobile";
                break;
              default:
                r = "Other";
            }
        } else {
            switch (dataType) {
              case Phone.TYPE_HOME:
                r = "Home";
                break;
              case Phone.TYPE_MOBILE:
                r = "Mobile";
                break;
              case Phone.TYPE_WORK:
                r = "Work";
                break;
              case Phone.TYPE_CUSTOM:
                r = "Custom";
                break;
              default:
                r = "Other";
            }
        }
        return r;
  }

}
