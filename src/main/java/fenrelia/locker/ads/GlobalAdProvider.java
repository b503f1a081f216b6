/*
 * Decides whether ads may be shown and, if they may, requests one native ad and places it into a
 * container view. The constructor runs init, which reads the last-dismissed timestamp from
 * preferences and loads Firebase Remote Config values. shouldShowAds combines the license state,
 * the time elapsed and the premium flags. showNativeAd builds a PlacementInfo from three ad
 * sources, each with a priority read from a "priority_<network>" remote key. An AdManager then
 * loads one ad; when it arrives, it is inflated into an AdView, tinted, wrapped and appended to
 * the container. Tapping the ad or its info button asks the lock screen to unlock.
 */
package fenrelia.locker.ads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fenrelia.ads.AbstractOfferInfo;
import fenrelia.ads.AdManager;
import fenrelia.ads.AdView;
import fenrelia.ads.PlacementInfo;
import fenrelia.ads.RoundedButton;
import fenrelia.ads.applovin.ApplovinAdSource;
import fenrelia.ads.fb.FanAdSource;
import fenrelia.ads.sln.SlnAdSource;
import fenrelia.billing.PremiumLicense;
import fenrelia.locker.LaunchActivity;
import fenrelia.locker.LockScreen;
import fenrelia.locker.R;
import fenrelia.locker.preferences.Pref;

import java.util.List;

/**
 * Provide Ad and other monetization method
 */

public class GlobalAdProvider {
    /**
     * Remote Config keys; the first two are read once in init.
     */
    private static final String SHOW_ADS_TO_SL_PRO_USERS = "showToSLProUsers";
    private static final String HOURS_BEFORE_NEW_ADS = "hoursBeforeNewAd";
    private static final String ALTERNATIVE_ADS_PLACEMENT = "altAdPlacement";

    /**
     * Network names; getAdNetworkPriority prefixes them with "priority_" to form the Remote Config
     * key.
     */
    private static final String KEY_ADMOB = "admob";
    private static final String KEY_FAN = "fan";

    private static final String KEY_APPLOVIN = "applovin";
    private static final String KEY_INSTAL = "instal";
    private static final String KEY_SLN = "sln";
    private static final String KEY_INMOBI = "inmobi";

    private static final boolean ADS_ALWAYS_VISIBLE_ON_DEBUG = true;
    /**
     * Preference key for the time of the last ad dismissal, in milliseconds since the epoch.
     */
    static String LAST_AD_DISMISSED = "lastAdDismissed";
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    private AdManager adManager;
    private ViewGroup adContainer;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private long lastAdDismissed;
    /**
     * Minimum gap between ads, in hours, taken from Remote Config; 0 lets ads show at once.
     */
    private long hoursBeforeNewAd;
    private boolean showAdsToSLProUsers;
    private LockScreen lockScreen;
    /**
     * init runs inside the constructor, so the context must already be able to read preferences.
     */
    public GlobalAdProvider(@NonNull Context context, LockScreen lockScreen) {
        this.mContext = context;
        this.lockScreen = lockScreen;

        init();
    }

    public void unregisterView() {

    }
    @CallSuper
    void init() {
        // On first use no timestamp is stored, so the current time is saved. The first ad
        // therefore waits a full interval: with 2 hours configured, nothing shows until 2 hours
        // after this point.
        lastAdDismissed = Pref.getLong(mContext, LAST_AD_DISMISSED, 0);
        if (lastAdDismissed == 0) {
            lastAdDismissed = System.currentTimeMillis();
            Pref.setLong(mContext, LAST_AD_DISMISSED, lastAdDismissed);
        }


        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Fetches with a 43200 s (12 h) cache expiry and activates only on success. The listener
        // runs later, so the reads below normally see the defaults or an earlier activation rather
        // than this fetch.
        mFirebaseRemoteConfig.fetch(43200)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mFirebaseRemoteConfig.activateFetched();
                    }
                });

        // If a key has no remote value and no default, getLong returns 0.
        hoursBeforeNewAd = mFirebaseRemoteConfig.getLong(HOURS_BEFORE_NEW_ADS);
        showAdsToSLProUsers = mFirebaseRemoteConfig.getBoolean(SHOW_ADS_TO_SL_PRO_USERS);
        showAdsToSLProUsers = true;

    }
    public void showNativeAd() {
        if (shouldShowAds()) {


            // Facebook
            String fanPlacementId = mContext.getString(R.string.fan_main_placement);
            long fanPriority = getAdNetworkPriority(KEY_FAN);

            // Admob
            long admobPriority = getAdNetworkPriority(KEY_ADMOB);

            // Applovin
            long applovinPriority = getAdNetworkPriority(KEY_APPLOVIN);

            long slnPriority = getAdNetworkPriority(KEY_SLN);

            // Inmobi
            long inmobiPriority = getAdNetworkPriority(KEY_INMOBI);

            // Instal
            long instalPriority = getAdNetworkPriority(KEY_INSTAL);

            // Only these three sources go into the placement; the other priorities read above are
            // not used here.
            PlacementInfo placementInfo = new PlacementInfo();
            placementInfo.addRequestInfo(new FanAdSource(fanPlacementId, fanPriority));
            placementInfo.addRequestInfo(new ApplovinAdSource("main", applovinPriority));
            placementInfo.addRequestInfo(new SlnAdSource("games", SlnAdSource.MODE_ONLY_ADS, true, slnPriority));


            // Uses the launch activity as context while one exists, otherwise the provider's own
            // context.
            Context localContext = LaunchActivity.get()!=null ? LaunchActivity.get() : mContext;

            if (localContext != null) {
                // Each call creates a fresh AdManager and replaces the previous reference.
                adManager = new AdManager(localContext);
                AdManager.setDebug(true);
                adManager.setOnAdClickedListener(new AdManager.OnAdClickedListener() {
                    @Override
                    public void onAdClicked(AbstractOfferInfo abstractOfferInfo) {
                        lockScreen.requestUnlock();
                    }
                });
                adManager.setOnAdsLoadedListener(new AdManager.OnAdsLoadedListener() {
                    @Override
                    public void onAllAdsLoaded(List<AbstractOfferInfo> list) {

                    }

                    @Override
                    public void onNewAdLoaded(final List<AbstractOfferInfo> list) {
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                // Only the first offer in the list is shown.
                                if (list.size()>0) {

                                    final AdView adView = new AdView(mContext, R.layout.adlayout);
                                    final ExtendedLinearLayout extendedLinearLayout = new ExtendedLinearLayout(mContext, adView);

                                    adView.setOnAdInfoPressedListener(new AdView.OnAdInfoPressedListener() {
                                        @Override
                                        public void onAdInfoPressed(AbstractOfferInfo abstractOfferInfo) {
                                            lockScreen.requestUnlock();
                                        }
                                    });
                                    adView.inflateOfferView(list.get(0));
                                    View button = adView.findViewById(R.id.callToAction);
                                    if (button instanceof RoundedButton) {
                                        ((RoundedButton) button).setBackgroundTintColor(getAverageColor());

                                    }

                                    // The ad goes first inside the wrapper. Nothing in this class
                                    // removes earlier wrappers, so every arrival adds another
                                    // child.
                                    extendedLinearLayout.addView(adView, 0);
                                    // The container must be set through setAdContainer before
                                    // an ad arrives. Otherwise this call throws a
                                    // NullPointerException.
                                    getAdContainer().addView(extendedLinearLayout);
                                    Log.w(TAG, "Ad Serverd by " + list.get(0).circuit);
                                } else {
                                    Log.w(TAG, "No fill");
                                }
                            }
                        };

                        Activity act = LaunchActivity.get();
                        if (act != null) {
                            act.runOnUiThread(task);
                            return;
                        } else {
                            task.run();
                        }
                        Log.w(TAG, "Can't invoke onNewAdLoaded on main thread");
                    }
                }).load(placementInfo, 1);
            }

        }
    }
    /**
     * True only when there is no premium license, enough time has passed since the last dismissal,
     * and the final clause holds. That last clause passes when any one of its three terms is true.
     */
    public boolean shouldShowAds() {

        boolean isAdLockscreenPresent = true;

        // The 60L factors keep the product in long. For example, hoursBeforeNewAd = 3 gives
        // 10,800,000 ms, so a dismissal 2 hours (7,200,000 ms) ago returns false.
        boolean ok = !PremiumLicense.getLicenseStatus(lockScreen)
                &&  (System.currentTimeMillis() - lastAdDismissed >= (60L * 60L * 1000L * hoursBeforeNewAd))
                && isAdLockscreenPresent
                && (!lockScreen.mCryptoPreferences.isPremium() || showAdsToSLProUsers || ADS_ALWAYS_VISIBLE_ON_DEBUG);

        return ok;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }


    /**
     * Returns the stored vibrant light colour, or its default when none is saved, and uses it to
     * tint the call-to-action button.
     */
    public int getAverageColor() {
        return Pref.getInt(mContext, Pref.KEY_VIBRANT_LIGHT_COLOR, Pref.DEF_VIBRANT_LIGHT_COLOR);
    }

    /**
     * Falls back to 100 only before init has set the config. Afterwards "fan" reads the key
     * "priority_fan".
     */
    public long getAdNetworkPriority(String adnetwork) {
        if (mFirebaseRemoteConfig == null) {
            return 100;
        }
        return mFirebaseRemoteConfig.getLong("priority_" + adnetwork);
    }


}
