/*
 * Wraps a loaded native ad from the com.facebook.ads SDK as an AbstractOfferInfo. The constructor
 * copies the title and icon URL, fixes the payout, pulls the advertised package name out of the
 * SDK's internal objects by reflection, and installs a listener that counts clicks and
 * impressions. Callers then attach and detach views through registerViewForInteraction and
 * unregisterViewForInteraction. Those two share preparedLooper under the instance lock, so only a
 * Looper that registration prepared is later quit. The remaining getters read straight from the
 * wrapped NativeAd.
 */
package fenrelia.ads.fb;

import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdNetwork;
import com.facebook.ads.NativeAd;
import com.facebook.ads.internal.adapters.l;

import fenrelia.ads.AbstractOfferInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FanOfferInfo extends AbstractOfferInfo {
    private static final String FB_NATIVE = "fbNative";
    /**
     * Takes the text after "store_id=" up to the next "&" or the end of the string: for
     * "x?store_id=com.a.b&ref=2" it yields "com.a.b", and for "x?store_id=com.a.b" it also yields
     * "com.a.b".
     */
    private static final Pattern STORE_ID_PATTERN = Pattern.compile("(?<=store_id=).*?(?=&|$)");
    public NativeAd nativeAd;
    /**
     * The background thread's Looper that registerViewForInteraction prepared, the only one that
     * unregistering quits.
     */
    private Looper preparedLooper;

    static {
        // TAG is the static field reached through AbstractOfferInfo, so this value is set when
        // this class is initialized and holds until another class assigns it.
        TAG = "FbOfferInfo";
    }

    public FanOfferInfo(@NonNull NativeAd nativeAd) {
        super(FB_NATIVE);
        this.nativeAd = nativeAd;
        this.title = nativeAd.getAdTitle();
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        if (adIcon != null) {
            this.iconUrl = adIcon.getUrl();
        }
        // Every offer built here carries the same fixed payout of 3.0.
        this.payout = 3.0f;
        // Runs before the listener is installed and leaves packagename non-null whatever happens.
        loadNativeAdPackagename();
        this.nativeAd.setAdListener(new AdListener() {

            public void onError(Ad ad, AdError error) {
                Log.d(AbstractOfferInfo.TAG, "onError: ");
            }

            public void onAdLoaded(Ad ad) {
                Log.d(AbstractOfferInfo.TAG, "onAdLoaded: ");
            }

            public void onAdClicked(Ad ad) {
                Log.d(AbstractOfferInfo.TAG, "onAdClicked: ");
                // The counters move only when the callback is for this wrapped ad, but the offer's
                // click listener is notified for every click callback this listener receives.
                if (ad.equals(FanOfferInfo.this.nativeAd)) {
                    FanOfferInfo.this.clicks++;
                    Log.d(AbstractOfferInfo.TAG, FanOfferInfo.this + " clicks:" + FanOfferInfo.this.clicks);
                }
                FanOfferInfo.this.callOnClickListener();
            }

            public void onLoggingImpression(Ad ad) {
                Log.d(AbstractOfferInfo.TAG, "onLoggingImpression: ");
                if (ad.equals(FanOfferInfo.this.nativeAd)) {
                    FanOfferInfo.this.impressions++;
                    Log.d(AbstractOfferInfo.TAG, FanOfferInfo.this + " impressions:" + FanOfferInfo.this.impressions);
                }
            }
        });
    }

    private void loadNativeAdPackagename4_10_1() {
        l nativeAdInternal;
        // Does the same reflective lookup as loadNativeAdPackagename but through field k of
        // NativeAd, with no ADMOB check and no blanking of a particular package. With a null
        // nativeAd, packagename is left as it was.
        if (this.nativeAd != null) {
            try {
                Field mNativeAdInternal = NativeAd.class.getDeclaredField("k");
                mNativeAdInternal.setAccessible(true);
                nativeAdInternal = (l) mNativeAdInternal.get(this.nativeAd);
                Field mAdInfo = l.class.getDeclaredField("d");
                mAdInfo.setAccessible(true);
                Matcher m = STORE_ID_PATTERN.matcher(((Uri) mAdInfo.get(nativeAdInternal)).toString());
                if (m.find()) {
                    this.packagename = m.group();
                } else {
                    this.packagename = "";
                }
            } catch (Exception e) {
                Log.w(TAG, "loadNativeAdPackagename: unable to get packagename from nativeAd", e.fillInStackTrace());
                this.packagename = "";
            }
        }
    }

    // Reads the ad's store URI from the SDK internals via reflection and extracts the store_id parameter
    private void loadNativeAdPackagename() {
        l nativeAdInternal;
        // Cleared first, so a null ad, an ADMOB ad or any failure below all end with an empty
        // string rather than null.
        this.packagename = "";
        if (this.nativeAd != null && !this.nativeAd.getAdNetwork().equals(AdNetwork.ADMOB)) {
            try {
                Field mNativeAdInternal = NativeAd.class.getDeclaredField("a");
                mNativeAdInternal.setAccessible(true);
                nativeAdInternal = (l) mNativeAdInternal.get(this.nativeAd);
                Field mAdInfo = l.class.getDeclaredField("d");
                mAdInfo.setAccessible(true);
                // Field a of NativeAd is cast to l, and its field d is read as a Uri. A missing
                // field, a type mismatch or a null Uri throws and lands in the catch, which resets
                // packagename to empty.
                Matcher m = STORE_ID_PATTERN.matcher(((Uri) mAdInfo.get(nativeAdInternal)).toString());
                if (m.find()) {
                    this.packagename = m.group();
                }
                // A store_id equal to this one package name is treated as if no package were
                // found.
                if (this.packagename.equals("com.facebook.katana")) {
                    this.packagename = "";
                }
            } catch (Exception e) {
                Log.w(TAG, "loadNativeAdPackagename: unable to get packagename from nativeAd", e.fillInStackTrace());
                this.packagename = "";
            }
        }
    }

    public void registerViewForInteraction(View view, List<View> list) {
        synchronized (this) {
            boolean isMainThread = Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
            // A background thread with no Looper gets one here before the SDK call, and that
            // Looper is recorded in preparedLooper. Threads that already had a Looper are left
            // alone, so unregistering will not quit a Looper that registration did not create.
            if (!(isMainThread || Looper.myLooper() != null)) {
                Looper.prepare();
                preparedLooper = Looper.myLooper();
            }
            this.nativeAd.registerViewForInteraction(view, list);
        }
    }

    public void unregisterViewForInteraction(View viewToBeRegistered) {
        synchronized (this) {
            // The SDK unregister runs on every thread, before any Looper is quit.
            this.nativeAd.unregisterView();
            boolean isMainThread = Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
            // Mirrors registerViewForInteraction: on a background thread the current Looper is
            // quit only when registration prepared it.
            if (!isMainThread) {
                Looper looper = Looper.myLooper();
                if (looper != null && looper == preparedLooper) {
                    looper.quit();
                }
            }
        }
    }

    public void reportImpression(View root) {
    }

    public String getAdBody() {
        return this.nativeAd.getAdBody();
    }

    public int getAdNetwork() {
        // Only ADMOB maps to ADMOB; any other network the SDK reports maps to FAN.
        return this.nativeAd.getAdNetwork().equals(AdNetwork.ADMOB) ? ADMOB : FAN;
    }

    @Nullable
    public String getCoverImageUrl() {
        NativeAd.Image image = this.nativeAd.getAdCoverImage();
        if (image != null) {
            return image.getUrl();
        }
        return null;
    }

    public String getCallToActionText() {
        return this.nativeAd.getAdCallToAction();
    }

    @Nullable
    public View getAdChoiceView(View adContainer) {
        // Depth-first search in child order: it returns adContainer when that is an AdChoicesView,
        // otherwise the first match among its descendants. It returns null for a non-matching leaf
        // or for a group with no match.
        if (!(adContainer instanceof AdChoicesView)) {
            if (adContainer instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) adContainer).getChildCount(); i++) {
                    View v = getAdChoiceView(((ViewGroup) adContainer).getChildAt(i));
                    if (v != null) {
                        return v;
                    }
                }
            }
            return null;
        }
        return adContainer;
    }

    public void setUpViews(ViewGroup container, ImageView icon, TextView title, TextView adBody, View coverImage, TextView callToAction, TextView sponsorized) {
    }

    public String toString() {
        // Uses the default locale, so a payout of 3.0 prints as 3.000000, giving for example "FB:
        // com.a.b Title 3.000000".
        return String.format("FB:  %s %s %f", this.packagename, this.title, this.payout);
    }
}
