/*
 * Wraps AppLovin's native ad loading in the library's request contract. load starts an
 * asynchronous fetch, and the listener later reports back in one of two ways: onSuccess receives
 * every returned ad wrapped as an ApplovinOfferInfo, and onFail receives a message built from the
 * SDK's numeric error code.
 */
package fenrelia.ads.applovin;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import fenrelia.ads.AbstractOfferInfo;
import fenrelia.ads.AbstractRequest;

import java.util.LinkedList;
import java.util.List;

/**
 * Loads up to maxResults native ads.
 */
public class ApplovinRequest extends AbstractRequest {

    public ApplovinRequest(String placementId) {
        super(placementId);
    }

    @Override
    public void load(Context context, int maxResults) {
        AppLovinNativeAd.loadNativeAds(context, maxResults, new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsLoaded(List<AppLovinNativeAd> nativeAds) {
                List<AbstractOfferInfo> offers = new LinkedList<>();
                for (AppLovinNativeAd nativeAd : nativeAds)
                    offers.add(new ApplovinOfferInfo(nativeAd));
                onSuccess(offers);
            }

            @Override
            public void onNativeAdsFailedToLoad(int errorCode) {
                // The message carries only the raw code, so error code 5 arrives as "AppLovin
                // error 5".
                onFail("AppLovin error " + errorCode);
            }
        });
    }
}
