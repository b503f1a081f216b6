/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd. It serves the first FAN or ADMOB
 * entry of the JSON file named by the system property "stubs.ads" (entries: network, title, body,
 * cta, icon, cover, link) and answers no fill without the property or the file.
 */
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.internal.adapters.l;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener listener;
    private JSONObject ad;
    private l a;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main thread, as the network does.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String error = "No fill";
                try {
                    String path = System.getProperty("stubs.ads");
                    JSONArray ads = new JSONArray(path == null ? "[]" : new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
                    for (int i = 0; i < ads.length() && ad == null; i++) {
                        String network = ads.getJSONObject(i).getString("network");
                        if (network.equals("FAN") || network.equals("ADMOB"))
                            ad = ads.getJSONObject(i);
                    }
                    if (ad != null)
                        a = new l(Uri.parse(ad.getString("link")));
                } catch (Exception e) {
                    ad = null;
                    error = "No fill for " + placementId + ": " + e;
                }
                if (ad == null)
                    listener.onError(NativeAd.this, new AdError(error));
                else
                    listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdTitle() {
        return ad.optString("title", null);
    }

    public String getAdBody() {
        return ad.optString("body", null);
    }

    public String getAdCallToAction() {
        return ad.optString("cta", null);
    }

    public Image getAdIcon() {
        return ad.has("icon") ? new Image(ad.optString("icon")) : null;
    }

    public Image getAdCoverImage() {
        return ad.has("cover") ? new Image(ad.optString("cover")) : null;
    }

    public AdNetwork getAdNetwork() {
        return AdNetwork.valueOf(ad.optString("network"));
    }

    /**
     * Reports an impression; a click on the view or on one of the clickable views opens the ad's
     * link and reports the click.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("link")));
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                listener.onAdClicked(NativeAd.this);
            }
        };
        registered.add(view);
        registered.addAll(clickableViews);
        for (View v : registered)
            v.setOnClickListener(onClick);
        listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        for (View v : registered)
            v.setOnClickListener(null);
        registered.clear();
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
