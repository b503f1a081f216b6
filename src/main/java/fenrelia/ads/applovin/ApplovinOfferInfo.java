/*
 * Adapts one AppLovin native ad to AbstractOfferInfo: the constructor copies title and icon URL
 * and fixes the payout, while body, cover URL and call-to-action text are read from the native ad
 * on each call. Clicks go through one listener on the root view that opens the ad's target and
 * then notifies the base listener; impressions are forwarded to the native ad. It changes no
 * container, adapts no views and provides no ad-choice view.
 */
package fenrelia.ads.applovin;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.nativeAds.AppLovinNativeAd;

import fenrelia.ads.AbstractOfferInfo;

import java.util.List;

/**
 * ApplovinOfferInfo
 */

public class ApplovinOfferInfo extends AbstractOfferInfo {

    private static final String APP_LOVIN_NATIVE = "appLovinNative";
    private AppLovinNativeAd nativeAd;

    ApplovinOfferInfo(AppLovinNativeAd nativeAd) {
        super(APP_LOVIN_NATIVE);
        this.nativeAd = nativeAd;
        this.title = nativeAd.getTitle();
        this.iconUrl = nativeAd.getIconUrl();
        // Same fixed payout for every offer of this type.
        this.payout = 3;
    }

    @Override
    public void registerViewForInteraction(View rootView, List<View> clickableViews) {
        // clickableViews is not used; only the root view gets a listener, replacing any it had.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.launchClickTarget(v.getContext());
                // Runs after the click target has been launched.
                callOnClickListener();
            }
        });
    }

    /**
     * Nothing is removed; the listener set at registration stays on the view.
     */
    @Override
    public void unregisterViewForInteraction(View rootView) {

    }

    @Override
    public String getAdBody() {
        return nativeAd.getDescriptionText();
    }

    @Override
    public void setUpViews(ViewGroup container, ImageView icon, TextView title, TextView adBody, View coverImage, TextView callToAction, TextView sponsorized) {
        // do nothing
    }

    @Override
    public String toString() {
        return String.format("APPLOVIN:  %s %s %f", packagename, title, payout);
    }

    @Override
    public void reportImpression(View rootView) {
        nativeAd.trackImpression();
    }

    @Override
    public int getAdNetwork() {
        return APP_LOVIN;
    }

    @Nullable
    @Override
    public String getCoverImageUrl() {
        return nativeAd.getImageUrl();
    }

    @Nullable
    @Override
    public String getCallToActionText() {
        return nativeAd.getCtaText();
    }

    @Nullable
    @Override
    public View getAdChoiceView(View rootView) {
        return null;
    }
}
