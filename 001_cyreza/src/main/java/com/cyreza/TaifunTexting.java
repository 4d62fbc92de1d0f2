/*
 * Reads every SMS in the inbox, sent and draft folders and hands them to an App Inventor app as
 * three JSON arrays. Read starts the work on a background thread, except under a ReplForm, where
 * it only shows a toast. readSms(String) queries each folder in turn through the SMS content
 * provider. readSms() then posts AfterReading to the UI thread, which raises the event with the
 * three arrays. Each message becomes one JSON object that maps column names to string values.
 */
package com.cyreza;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.AsynchUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SimpleObject(external = true)
@DesignerComponent(version = TaifunTexting.VERSION,
    description = "Texting extension. Version 1a as of 2016-08-11 for App Inventor version nb150 and Companion version 2.38.",
    category = ComponentCategory.EXTENSION,
    nonVisible = true,
    iconName = "https://extensions.example/images/icon16.png" )

@UsesPermissions(permissionNames = "android.permission.READ_SMS" )

public class TaifunTexting extends AndroidNonvisibleComponent implements Component {

  private static final String LOG_TAG = "TaifunTexting";
  private final Activity activity;
  private ComponentContainer container;
  private Context context;
  /**
   * Set only in the constructor, when the form is a ReplForm; Read checks it to skip reading.
   */
  private boolean isRepl = false;
  public static final int VERSION = 1;

  
  public TaifunTexting(ComponentContainer container) {
    super(container.$form());
    if (form instanceof ReplForm) {
      isRepl = true;
    }

    this.container = container;
    this.context = container.$context();
    // Same object as context, typed as Activity so it can reach the content resolver and
    // runOnUiThread.
    this.activity = container.$context();

    Log.d(LOG_TAG, "TaifunTexting Created");
  }

  @SimpleFunction(description = "Read all SMS from inbox, sent and draft folder.")
  public void Read()  {
    if (isRepl) {
      Toast.makeText(context, "Please test this method after building your app!", Toast.LENGTH_SHORT).show();
    } else {
      // Querying runs off the UI thread so a large message store does not block it.
      AsynchUtil.runAsynchronously(new Runnable() {
        public void run() {
          readSms();
        }
      });
    }

  }

  private void readSms() {
    // The three folders are read one after another on this background thread, so all three arrays
    // are complete before any event fires.
    final JSONArray inbox = readSms("inbox");
    final JSONArray sent = readSms("sent");
    final JSONArray draft = readSms("draft");

    // The event is raised on the UI thread, so the finished arrays are posted there.
    activity.runOnUiThread(new Runnable() {
      public void run() {
        AfterReading(inbox, sent, draft);
      }
    });
  }

  // Returns every message of the given SMS folder as a JSON object keyed by column name.
  private JSONArray readSms(String folder) {
    JSONArray jsonArray = new JSONArray();

    try {
      // A null projection asks for every column, so the JSON keys follow the provider's column
      // names.
      Cursor cursor = activity.getContentResolver().query(
          Uri.parse("content://sms/" + folder), null, null, null, null);

      if (cursor != null) {
        try {
          // An empty folder makes moveToFirst false, leaving the array empty.
          if (cursor.moveToFirst()) {
            do {
              JSONObject jsonObj = new JSONObject();
              for(int i = 0; i < cursor.getColumnCount(); i++) {
                jsonObj.put(cursor.getColumnName(i), cursor.getString(i));
              }
              jsonArray.put(jsonObj);
            } while (cursor.moveToNext());
          }
        } finally {
          // Runs even if put throws, so the cursor is always closed.
          cursor.close();
        }
      }
    }
    catch (JSONException e) {
      final String msg = e.getMessage();
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
      Log.e(LOG_TAG, msg, e);
      e.printStackTrace();
    }
    // After a JSONException the array still holds the messages added before the failure.
    return jsonArray;
  }

  @SimpleEvent(description = "Event indicating that reading SMS from inbox, sent and draft folder has been finished.")
  public void AfterReading(Object inbox, Object sent, Object draft) {
    Log.d(LOG_TAG, "AfterReading");
    EventDispatcher.dispatchEvent(this, "AfterReading", inbox, sent, draft);
  }
}
