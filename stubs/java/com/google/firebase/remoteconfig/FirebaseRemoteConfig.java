package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config. The values are the defaults read from an XML resource
 * (defaultsMap / entry / key / value). There is no config server here: fetch never succeeds, so
 * the defaults stand.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig sInstance;
    private final Map<String, String> mDefaults = new HashMap<>();

    /**
     * @throws IllegalStateException when FirebaseApp.initializeApp has not been called
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (sInstance == null)
            sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    /**
     * Reads the defaults from an XML resource: entry elements, each with a key and a value.
     */
    public synchronized void setDefaults(int xmlRes) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(xmlRes);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag))
                        key = parser.getText().trim();
                    else if ("value".equals(tag))
                        value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null)
                        mDefaults.put(key, value != null ? value : "");
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Unable to read the defaults: " + e);
        } finally {
            parser.close();
        }
    }

    /**
     * Asks the config server for new values. There is none here, so the task never succeeds.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>();
    }

    /**
     * @return false: nothing was ever fetched
     */
    public boolean activateFetched() {
        return false;
    }

    /**
     * @return true when the value is "true" (in any case), false otherwise or when missing
     */
    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(mDefaults.get(key));
    }

    /**
     * @return the value as a number, or 0 when it is missing or not a number
     */
    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(mDefaults.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
