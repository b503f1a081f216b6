/*
 * Handles a tap on an offer. When the offer is unfiltered, it only opens the download link.
 * Otherwise it shows a loading state and either opens the store directly, or loads the link in a
 * WebView that is never added to a layout, watching each page start for a store details URL that
 * mentions the package. A handler timeout, restarted on every redirect, and WebView load errors
 * both fall back to the package's store page and report the failure through a Volley POST. The
 * playstoreStarted, handler and runnable fields are shared between these paths so each click opens
 * the store once, and isLoading makes extra taps do nothing until onAdsLoaded runs.
 */
package fenrelia.ads.sln;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fenrelia.ads.RequestQueueSingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the click on an SL offer, following its redirects up to the Play Store.
 *
 * @see SlnOfferInfo
 *
 */

public class SlnCallback {
    private static final String TAG = "SlnCallback";
    String SERVICE_FAILURE_COUNT = "https://api.offerhub.example/clickfail/";
    /**
     * Set by onAdsLoadStart and cleared by onAdsLoaded; while true, filtered clicks in
     * doSLAdsCallback return at once.
     */
    boolean isLoading = false;
    /**
     * Result codes for onAdsLoaded; RESULT_ERROR relabels the call to action instead of just
     * restoring it.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;

    /**
     * Default HTTP agent of the runtime, sent as the User-agent header on failure reports;
     * System.getProperty yields null if the property is unset.
     */
    private String userAgent = System.getProperty("http.agent");
    /**
     * Set on each filtered click and later used for store intents and the Volley queue, so
     * increaseFailsCount needs a filtered click to have run first.
     */
    private SlnOfferInfo mSlnOfferInfo;
    private Context mContext;
    private long clickStart;
    /**
     * True once the store was opened for the current click; the timeout and the error path check
     * it so the store is not launched twice.
     */
    private boolean playstoreStarted;
    /**
     * At most one pending fallback: startNewTimeout replaces it and concludeToPlayStore(String)
     * cancels it.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * get version code
     *
     * @param context
     * @return
     */
    private static int getVersionCode(Context context) {
        // Any lookup failure is swallowed and reported as version 0.
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return 0;
    }
    /**
     * Ends the loading state; views change only when the layout has a loading view, and on
     * RESULT_ERROR a TextView call to action reads "Not available".
     */
    public void onAdsLoaded(View view, int result) {
        // Cleared before the view checks, so later taps work even when the layout has no loading
        // view.
        isLoading = false;
        if (view.findViewById(fenrelia.ads.R.id.loading) != null) {
            view.findViewById(fenrelia.ads.R.id.loading).setVisibility(View.GONE);
            View callToActionView = view.findViewById(fenrelia.ads.R.id.callToAction);
            if (callToActionView != null) {
                callToActionView.setVisibility(View.VISIBLE);
                if (result == RESULT_ERROR) {
                    if (callToActionView instanceof TextView)
                        ((TextView)callToActionView).setText("Not available");
                }
            }
        }
    }

    /**
     * Mirror of onAdsLoaded: the call to action is hidden behind the loading view, and nothing
     * changes visually without a loading view.
     */
    public void onAdsLoadStart(View view) {
        isLoading = true;
        if (view.findViewById(fenrelia.ads.R.id.loading) != null) {
            view.findViewById(fenrelia.ads.R.id.loading).setVisibility(View.VISIBLE);
            if (view.findViewById(fenrelia.ads.R.id.callToAction) != null)
                view.findViewById(fenrelia.ads.R.id.callToAction).setVisibility(View.GONE);
        }
    }


    /**
     * @param slnOfferInfo
     * @param adView
     */
    public void doSLAdsCallback(final SlnOfferInfo slnOfferInfo, final View adView) {
        // Unfiltered offers skip tracking, loading state and timeout, and hand downloadLink to any
        // app that handles it; if none does, it is only logged.
        if (!slnOfferInfo.useFilter()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(slnOfferInfo.downloadLink));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                adView.getContext().startActivity(i);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app opens " + slnOfferInfo.downloadLink);
            }
            return;
        } else
        if (isLoading)
            return;
        // From here the shared fields are overwritten for this click, which is safe only because a
        // filtered click during a pending load has already returned.
        mContext = adView.getContext();
        mSlnOfferInfo = slnOfferInfo;
        final String downloadLink = mSlnOfferInfo.downloadLink;
        final long offerId = mSlnOfferInfo.offerId;
        final String packageName = mSlnOfferInfo.packagename;
        onAdsLoadStart(adView);

        // pre-filling
        playstoreStarted = false;
        clickStart = System.currentTimeMillis();
        if (downloadLink == null || "".equals(downloadLink) || offerId == 0) {
            concludeToPlayStore("market://details?id=" + packageName);
            onAdsLoaded(adView, RESULT_OK);
        } else {
            // A link that already is a market details URL opens directly; only a substring check
            // ties it to the package.
            if (downloadLink.startsWith("market://details") && downloadLink.contains(packageName)) {
                concludeToPlayStore(downloadLink);
                onAdsLoaded(adView, RESULT_OK);
            } else {
                Log.v(TAG, "url redirect necessary");
                // Armed before loading starts, so a link that never reaches the store still falls
                // back after TIMEOUT_OFFER_TRACKING milliseconds.
                startNewTimeout(adView, packageName, offerId);
                WebView wv = new WebView(mContext);
                // The cache is cleared each click, and script and cookie based redirects are
                // allowed to run.
                wv.clearCache(true);
                wv.getSettings().setJavaScriptEnabled(true);
                CookieManager.getInstance().setAcceptCookie(true);
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.d(TAG, "WebViewClient - url redirected: " + url);
                        if (url.startsWith("http://play.google.com/store/apps/details")) {
                            url = url.replace("http://play.google.com/store/apps/details", "market://details");
                        }
                        else if (url.startsWith("https://play.google.com/store/apps/details")) {
                            url = url.replace("https://play.google.com/store/apps/details", "market://details");
                        }
                        // Each redirect restarts the window, so a long chain falls back only after
                        // a 6500 ms pause between hops.
                        startNewTimeout(adView, packageName, offerId);
                        // A match opens the store with the rewritten URL, which also cancels the
                        // pending timeout.
                        if (url.contains("market://details") && url.contains(packageName)) {
                            Log.d(TAG, "WebViewClient - url found! " + url);
                            concludeToPlayStore(url);
                            onAdsLoaded(adView, RESULT_OK);
                        }
                        else
                            super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        if (errorCode == ERROR_UNSUPPORTED_SCHEME) // e.g. market://
                        {
                            if (!failingUrl.contains("market://details"))
                                Log.w(TAG, "WebViewClient - failing loading " + failingUrl);
                        } else {
                            Log.e(TAG, "WebViewClient - failing loading " + failingUrl + ": " + errorCode + " - " + description);
                            // Other errors open the package's store page and mark the load as
                            // failed, unless the store was already opened for this click.
                            if (!playstoreStarted) {
                                // Continuo ad aprire il playstore su qualsiasi errore
                                concludeToPlayStore("market://details?id=" + packageName);
                                // Connect, I/O and timeout errors still open the
                                // store but are not reported as offer failures.
                                if (errorCode != ERROR_CONNECT && errorCode != ERROR_IO && errorCode != ERROR_TIMEOUT)
                                    increaseFailsCount("" + offerId, "ZZ");
                                onAdsLoaded(adView, RESULT_ERROR);
                            }
                        }
                    }
                });
                wv.loadUrl(downloadLink);
            }
        }
    }
    /**
     * Cancels the pending fallback first and marks the store as opened, so neither the timeout nor
     * a later load error opens it a second time after this call.
     */
    private void concludeToPlayStore(String url) {
        // The handler and runnable stay null until startNewTimeout runs, so direct opens skip the
        // cancel.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        playstoreStarted = true;
        concludeToPlayStore(mContext, Uri.parse(url));
    }

    /**
     * Milliseconds each redirect hop may take before the fallback fires.
     */
    protected static final int TIMEOUT_OFFER_TRACKING = 6500;
    private void startNewTimeout(final View v, final String packageName, final long offerId) {
        // The handler is created on the first call's thread and reused; the old runnable is
        // removed before a new one is posted.
        if (handler == null) {
            handler = new Handler();
        }
        else
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            Log.v(TAG, "Timeout restarted");
        }
        else
            Log.v(TAG, "Timeout started at " + System.currentTimeMillis());

        runnable = new Runnable() {

            @Override
            public void run() {
                // Skips the fallback when the store was already opened; otherwise it always opens
                // the package page, reports a failure and ends with RESULT_ERROR.
                if (!playstoreStarted) {
                    Log.d(TAG, "Fallback: url ignored " + packageName);
                    concludeToPlayStore("market://details?id=" + packageName);
                    increaseFailsCount("" + offerId, "ZZ");
                    onAdsLoaded(v, RESULT_ERROR);
                }
            }
        };
        handler.postDelayed(runnable, TIMEOUT_OFFER_TRACKING);
    }


    /**
     * @param context
     * @param adUrl
     */
    public static void concludeToPlayStore(final Context context, final Uri adUrl) {
        try {
            // setPackage pins the intent to the Play Store app, so a device without it throws
            // ActivityNotFoundException, which shows a toast instead of falling back to another
            // app.
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setPackage("com.android.vending").setData(adUrl)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (
                final ActivityNotFoundException e) {
            Toast.makeText(context, "Play Store not found.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Play store not found");
            // PlayStore not found
        }
    }

    /**
     * Sends offerId, country and this app's version code as form parameters and only logs the
     * outcome; the caller gets no result.
     */
    public void increaseFailsCount(final String offerId, final String country) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                SERVICE_FAILURE_COUNT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v(TAG, "Fail info sent, server response: " + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String errorBody = null;
                // networkResponse is null for failures with no HTTP reply, such as timeouts, and
                // errorBody then stays null.
                if (error.networkResponse != null)
                    errorBody = error.networkResponse.toString();
                Log.e(TAG, "Fail info: " + errorBody, error.fillInStackTrace());
            }
        }
        ) {


            @Override
            protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("offerId", offerId);
            params.put("country", country);
            // Evaluated when Volley builds the body, so it reads mContext at send time.
            params.put("version", String.valueOf(getVersionCode(mContext)));
            return params;
        }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("User-agent", userAgent);
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Queued on the shared queue obtained with the application context.
        RequestQueueSingleton.getInstance(mContext.getApplicationContext()).
                add(strReq);
    }
}
