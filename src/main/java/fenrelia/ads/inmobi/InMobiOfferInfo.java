/*
 * Wraps an InMobiNative ad as an AbstractOfferInfo. The constructor parses the ad content JSON
 * once into title, description, call-to-action, icon and cover URLs, and the getters return these
 * as stored. Views are attached by binding a root view to the ad and giving that root a click
 * handler that reports the click and notifies the offer's listener; unbinding detaches the view
 * again.
 */
package fenrelia.ads.inmobi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.inmobi.ads.InMobiNative;

import fenrelia.ads.AbstractOfferInfo;
import fenrelia.ads.AdView;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiOfferInfo extends AbstractOfferInfo {
    private static final String INMOBI_NATIVE = "InMobi";
    private static final Pattern STORE_ID_PATTERN = Pattern.compile("(?<=store_id=).*?(?=&|$)");
    private String callToAction;
    private String coverUrl;
    private String description;
    private InMobiNative nativeAd;

    static {
        // Assigns the same TAG field that FanOfferInfo assigns; the value holds until another
        // class assigns it.
        TAG = "InMobiOfferInfo";
    }

    public InMobiOfferInfo(@NonNull InMobiNative nativeAd) {
        super(INMOBI_NATIVE);
        this.nativeAd = nativeAd;
        // A missing text leaves only its field null. Parsing stops at a missing icon or screenshots
        // key, so the getters may return null.
        try {
            JSONObject adContent = new JSONObject((String) nativeAd.getAdContent());
            this.title = adContent.optString("title", null);
            this.description = adContent.optString("description", null);
            this.callToAction = adContent.optString("cta", null);
            this.iconUrl = adContent.getJSONObject("icon").getString("url");
            this.coverUrl = adContent.getJSONObject("screenshots").getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set after the try, so the fixed payout of 3.0 applies even when the JSON could not be
        // parsed.
        this.payout = 3.0f;
        loadNativeAdPackagename();
    }

    private void loadNativeAdPackagename() {
        if (this.nativeAd != null) {
        }
    }

    public void registerViewForInteraction(View root, List<View> clickViews) {
        InMobiNative.bind(root, this.nativeAd);
        // setOnClickListener replaces any listener root already had. Each tap reports the click to
        // the SDK, which opens the landing page, before this offer's click listener runs.
        root.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                InMobiOfferInfo.this.nativeAd.reportAdClickAndOpenLandingPage(null);
                InMobiOfferInfo.this.callOnClickListener();
            }
        });
    }

    /**
     * Pass the same root that registerViewForInteraction bound.
     */
    public void unregisterViewForInteraction(View viewToBeRegistered) {
        InMobiNative.unbind(viewToBeRegistered);
    }

    public void reportImpression(View root) {
    }

    public String getAdBody() {
        return this.description;
    }

    /**
     * Every offer of this class reports INMOBI.
     */
    public int getAdNetwork() {
        return INMOBI;
    }

    @Nullable
    public String getCoverImageUrl() {
        return this.coverUrl;
    }

    @Nullable
    public String getCallToActionText() {
        return this.callToAction;
    }

    /**
     * No AdChoices view exists for these ads, so callers get null for any layout.
     */
    public View getAdChoiceView(View layout) {
        return null;
    }

    /**
     * The AdView itself serves as the container, with no wrapper view.
     */
    public ViewGroup getContainerView(@NonNull AdView adView) {
        return adView;
    }

    public void setUpViews(ViewGroup container, ImageView icon, TextView title, TextView adBody, View coverImage, TextView callToAction, TextView sponsorized) {
    }

    /**
     * Uses the same format as FanOfferInfo with an INMOBI: prefix; a payout of 3.0 prints as
     * 3.000000.
     */
    public String toString() {
        return String.format("INMOBI:  %s %s %f", this.packagename, this.title, this.payout);
    }
}
