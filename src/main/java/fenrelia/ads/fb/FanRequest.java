/*
 * Loads one Facebook Audience Network native ad per call and reports the outcome through the
 * library's request callbacks. onAdLoaded wraps the ad in a one-element offer list for onSuccess,
 * and onError passes the SDK's error message to onFail. maxResults is not used.
 */
package fenrelia.ads.fb;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import fenrelia.ads.AbstractOfferInfo;
import fenrelia.ads.AbstractRequest;

import java.util.LinkedList;
import java.util.List;

/**
 * Loads one native ad of the placement; the network gives one ad per load.
 */
public class FanRequest extends AbstractRequest {

    public FanRequest(String placementId) {
        super(placementId);
    }

    @Override
    public void load(Context context, int maxResults) {
        // The ad is final so that the listener can wrap this same object once it has loaded; the
        // listener's own Ad argument is ignored.
        final NativeAd nativeAd = new NativeAd(context, getPlacementId());
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                onFail(error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                List<AbstractOfferInfo> offers = new LinkedList<>();
                offers.add(new FanOfferInfo(nativeAd));
                onSuccess(offers);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
