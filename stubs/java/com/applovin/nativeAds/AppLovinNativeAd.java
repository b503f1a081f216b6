/*
 * Stand-in for the AppLovin SDK's native ad. loadNativeAds serves the APPLOVIN entries of the JSON
 * file named by the system property "stubs.ads" (entries: network, title, body, cta, icon, cover,
 * link) and answers no fill without the property or the file.
 */
package com.applovin.nativeAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeAd {
    public static final int NO_FILL = 204;
    private static final String TAG = "AppLovinNativeAd";
    private final JSONObject ad;
    private int impressions;

    private AppLovinNativeAd(JSONObject ad) {
        this.ad = ad;
    }

    /**
     * Loads up to count ads and answers on the main thread.
     */
    public static void loadNativeAds(Context context, final int count, final AppLovinNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AppLovinNativeAd> loaded = new ArrayList<>();
                try {
                    String path = System.getProperty("stubs.ads");
                    // Reads the ads file again on each load and makes no network request, so a
                    // serveAds call changes what the next load gets; the AppLovin SDK instead
                    // fetches ads from AppLovin's servers.
                    JSONArray ads = new JSONArray(path == null ? "[]" : new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
                    for (int i = 0; i < ads.length() && loaded.size() < count; i++) {
                        if (ads.getJSONObject(i).getString("network").equals("APPLOVIN"))
                            loaded.add(new AppLovinNativeAd(ads.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "no ads file", e);
                    loaded.clear();
                }
                if (loaded.isEmpty())
                    listener.onNativeAdsFailedToLoad(NO_FILL);
                else
                    listener.onNativeAdsLoaded(loaded);
            }
        });
    }

    public String getTitle() {
        return ad.optString("title", null);
    }

    public String getDescriptionText() {
        return ad.optString("body", null);
    }

    public String getCtaText() {
        return ad.optString("cta", null);
    }

    public String getIconUrl() {
        return ad.optString("icon", null);
    }

    public String getImageUrl() {
        return ad.optString("cover", null);
    }

    public void launchClickTarget(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("link")));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Only counts and logs the impression and reports nothing over the network, unlike the
     * AppLovin SDK, which reports impressions to AppLovin.
     */
    public void trackImpression() {
        impressions++;
        Log.d(TAG, getTitle() + " impressions: " + impressions);
    }
}
