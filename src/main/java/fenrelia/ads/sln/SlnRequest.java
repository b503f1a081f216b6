package fenrelia.ads.sln;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import fenrelia.ads.AbstractOfferInfo;
import fenrelia.ads.AbstractRequest;
import fenrelia.ads.RequestQueueSingleton;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlnRequest extends AbstractRequest {
    private Context mContext;
    private static final String TAG = "SlnRequest";

    private String userAgent = System.getProperty("http.agent");
    private static final String SERVICE_LIST = "list";
    private int mode;
    private long requestStartTime;

    boolean filter;
    public SlnRequest(int mode, String placementId, boolean filter) {
        super(placementId);
        this.mode = mode;
        this.filter = filter;
    }

    @Override
    public void load(Context context, int maxResults) {
        this.mContext = context;
        downloadSLAds(maxResults);
    }

    /**
     * get the country of the current user querying the SIM card or the network.
     * The first preference is the SIM card, so in case of travelers in a different
     * country you will still get ads applied to your country. It also means that
     * in case of Italian expatriates abroad, you will still get Italian advertisements.
     * If there is no SIM card you are asked for the network operator. It is useful
     * in places where there are multiple countries (ex. Vatican may be seen from
     * Rome).
     * You get the country in the format ISO 3166-1 alpha-2, ie the two letters that
     * identify the country, Eg: IT for Italy, US for USA, CN for China, and so on.
     * If neither is available the country of the default locale is returned.
     *
     * @param context
     * @return The two-letter country code
     */
    public static String getUserCountry(@NonNull Context context) {
        // Order: SIM country, then network country (skipped on CDMA phones), then the default
        // locale's country, which can be empty. Codes are only accepted at exactly two letters and
        // are upper-cased.
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase(Locale.US);
            }
            else { // not a CDMA device
                if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        return networkCountry.toUpperCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getUserCountry: error", e.fillInStackTrace());
        }
        return Locale.getDefault().getCountry();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isActiveNetworkMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean retval = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            retval = cm.isActiveNetworkMetered();
        else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null)
                return retval;

            retval = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

        }
        Log.d(TAG, "isActiveNetworkMetered: " + retval);
        return retval;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isInstalled(@NonNull Context context, @NonNull String packagename) {
        try {
            context.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void downloadSLAds(final int maxResults) {
        String metered, country = getUserCountry(mContext);
        // "ZZ" replaces an empty country so the URL path keeps all its segments.
        if ("".equals(country))
            country = "ZZ";
        if (isActiveNetworkMetered(mContext))
            metered = "1";
        else
            metered = "0";

        // Path: list/placement/country/fixed package, then query values, e.g. locale "en" from
        // "en_US", metered "1" or "0", noAds "true" only in MODE_ONLY_NOT_ADS.
        String url = String.format("%s%s/%s/%s/%s/?locale=%s&metered=%s&noAds=%s",
                "https://api.offerhub.example/bestapp/", SERVICE_LIST, getPlacementId(), country,
                "fenrelia.flowerfree", Locale.getDefault().toString().split("_")[0], metered,
                mode == SlnAdSource.MODE_ONLY_NOT_ADS);

        final JsonObjectRequest SLAdsRequest = new JsonObjectRequest(Request.Method.GET, url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        parseResult(response, maxResults);
                        long totalRequestTime = System.currentTimeMillis() - requestStartTime;
                        Log.i(TAG, "downloadSLAds: in " + totalRequestTime);
                    } catch (JSONException | NumberFormatException e) {
                        Log.e(TAG, "downloadSLAds: ", e.fillInStackTrace());
                        onFail("" + e);
                    }
                }
            }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onFail(""+error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("User-agent", userAgent);
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }
        };
        SLAdsRequest.setTag("SLAds");
        // 2500 ms first timeout and up to 3 retries; with backoff multiplier 1 the timeout doubles
        // each retry (2500, 5000, 10000, 20000 ms).
        SLAdsRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                3, 1f));

        RequestQueueSingleton.getInstance(mContext).add(SLAdsRequest);
        // Set after enqueuing; the logged request time counts from this moment.
        requestStartTime =  System.currentTimeMillis();
    }

    private void parseResult(JSONObject jObject, int maxResults) throws JSONException {
        final JSONArray data = jObject.getJSONArray("data");
        final String baseUrlThumb = "http://static.offerhub.example/bestapp/thumb/";
        List<AbstractOfferInfo> offerInfo = new LinkedList<>();
        // The cap applies to raw items, so skipped items still use up slots: with maxResults 5 and
        // two of the first five skipped, at most 3 offers are returned.
        for (int i = 0; i < Math.min(maxResults, data.length()); i++) {
            final JSONObject item = data.getJSONObject(i);
            final String circuit = item.getString("circuit");
            // In MODE_ONLY_ADS, items without a circuit are dropped; other modes keep them.
            if (mode == SlnAdSource.MODE_ONLY_ADS && circuit.isEmpty())
                continue;
            String packagename = item.getString("packageName");
            // Apps already on the device are never offered.
            if (isInstalled(mContext, packagename))
                continue;
            String title = item.getString("label");
            int offerId = Integer.parseInt(item.getString("offerId"));
            String downloadLink = item.getString("downloadLink");
            String description = item.getString("description");
            // The icon URL is the thumbnail base plus the package name.
            String icon = baseUrlThumb + packagename;
            SlnOfferInfo newOffer = new SlnOfferInfo(packagename, circuit, title, description, icon, 1f,offerId, downloadLink);
            newOffer.setFiltered(filter);
            offerInfo.add(newOffer);
        }
        // Called even when every item was skipped, with an empty list.
        onSuccess(offerInfo);
    }

}
