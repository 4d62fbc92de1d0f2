/*
 * Reads the device's SMS inbox, sent and draft folders through the SMS content provider and hands
 * them to App Inventor blocks as JSON arrays. Read starts the work on a background thread, except
 * inside the Companion (ReplForm), where it only shows a toast. The background task queries each
 * folder in turn with readSms(String), turning each row into a JSON object keyed by column name.
 * It then switches to the UI thread to raise AfterReading with the three arrays. The activity
 * field supplies both the content resolver and the UI thread.
 */
package com.cyreza;

import android.app.Activity;
import android.content.ContentResolver;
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

/**
 * Texting extension
 */
@DesignerComponent(version = TaifunTexting.VERSION,
    description = "Texting extension. Version 1a as of 2016-08-11 for App Inventor version nb150 " +
                  "and Companion version 2.38.",
    category = ComponentCategory.EXTENSION,
    nonVisible = true,
    iconName = "https://extension-icons.example/images/icon16.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.READ_SMS")
public class TaifunTexting extends AndroidNonvisibleComponent implements Component {

    /**
     * Referenced by the DesignerComponent annotation as the component version.
     */
    public static final int VERSION = 1;

    private ComponentContainer container;
    private Context context;
    private final Activity activity;
    /**
     * True when hosted by ReplForm; Read checks it and skips reading in that case.
     */
    private boolean isRepl = false;
    private static final String LOG_TAG = "TaifunTexting";

    // Constructor
    public TaifunTexting(ComponentContainer container) {
        super(container.$form());

        // Check if it is the Repl form
        if (form instanceof ReplForm) {
            isRepl = true;
        }

        this.container = container;
        this.context = container.$context();

        // Get activity
        activity = container.$context();

        Log.d(LOG_TAG, "TaifunTexting Created");
    }


    @SimpleFunction(description = "Read all SMS from inbox, sent and draft folder.")
    public void Read() {

        if (isRepl) {
            Toast.makeText(context, "Please test this method after building your app!", Toast.LENGTH_SHORT).show();
        }
        else {
            // Querying three folders can take a while, so it runs off the UI thread; readSms()
            // posts the result back.
            AsynchUtil.runAsynchronously(new Runnable() {
                @Override
                public void run() {
                    readSms();
                }
            });
        }
    }

    private void readSms() {

        // The folders are queried one after another, and the event fires only after all three have
        // finished.
        final JSONArray inbox = readSms("inbox");
        final JSONArray sent = readSms("sent");
        final JSONArray draft = readSms("draft");

        // The AfterReading event is raised on the UI thread, so the call is posted with
        // runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AfterReading(inbox, sent, draft);
            }
        });
    }

    /**
     * Read all SMS from folder inbox, sent or draft
     * @return Array of SMS; each SMS is an object
     */
    private JSONArray readSms(String folder) {

        JSONArray arr = new JSONArray();

        try {
            // Get root sms access
            Uri allMessages = Uri.parse("content://sms/" + folder);

            // Create cursor
            ContentResolver cr = activity.getContentResolver();
            // A null projection and a null selection ask for every column of every message in the
            // folder.
            Cursor c = cr.query(allMessages, null, null, null, null);

            // Lookup sms from folder
            if (c != null && c.moveToFirst()) {
                do {
                    // Sms object
                    JSONObject sms = new JSONObject();

                    // Loop over columns
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        // Every column value is read with getString, so all fields reach the
                        // blocks as strings.
                        sms.put(c.getColumnName(i), c.getString(i));
                    }

                    arr.put(sms);

                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        } catch (JSONException e) {
            String errorMessage = e.getMessage();
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            Log.e(LOG_TAG,errorMessage, e);
            e.printStackTrace();
        }

        return arr;
    }

    @SimpleEvent(description = "Event indicating that reading SMS from inbox, sent and draft folder " +
            "has been finished.")
    public void AfterReading(Object inbox, Object sent, Object draft) {

        Log.d(LOG_TAG,"AfterReading");

        // The three JSONArrays become the event's parameters in the blocks, in the order inbox,
        // sent, draft.
        EventDispatcher.dispatchEvent(this, "AfterReading", inbox, sent, draft);
    }
}
