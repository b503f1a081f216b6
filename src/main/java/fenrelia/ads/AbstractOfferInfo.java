/*
 * Base class for a single ad offer from an ad network. It holds the shared data (title, icon URL,
 * package name, payout, circuit). Subclasses bind views, report impressions and handle view
 * interaction. Offers sort by descending payout. guessEquals spots the same app offered by two
 * sources, using the package name or a normalized title. AdManager attaches a click listener to
 * offers, and callOnClickListener forwards clicks to it.
 */
package fenrelia.ads;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class AbstractOfferInfo implements Comparable<AbstractOfferInfo> {
    /**
     * The empty string marks an offer whose package name is unknown, and guessEquals then compares
     * titles instead.
     */
    public static final String PACKAGENAME_NOT_AVAILABLE = "";
    public static int SL_ADS = 2;
    public static int FAN = 0;
    public static int ADMOB = 1;
    public static int APP_LOVIN = 3;
    public static int INMOBI = 4;
    public static String TAG;
    public static int INSTAL = 5;
    protected int clicks;
    public String iconUrl;
    public String circuit;
    public float payout;
    public String title;
    protected int impressions;
    private String normalizedTitle = null;
    /**
     * Creation time in milliseconds, set by the single-argument constructor, which the other
     * constructor chains to.
     */
    private long downloadTime;
    @NonNull
    public String packagename = PACKAGENAME_NOT_AVAILABLE;
    private AdManager.OnAdClickedListener onAdClickListener;

    public AbstractOfferInfo(String circuit) {
        this.circuit = circuit;
        impressions = 0;
        downloadTime = System.currentTimeMillis();
    }

    public abstract void setUpViews(ViewGroup container, final ImageView iconImageView, final TextView titleTextView, final TextView socialContextTextView, final View mediaView, final TextView bodyTextView, final TextView callToActionTextView);

    public abstract void registerViewForInteraction(View view, List<View> clickableViews);

    public abstract void reportImpression(View container);

    public abstract int getAdNetwork();

    public abstract void unregisterViewForInteraction(View container);

    public long getDownloadTime() {
        return this.downloadTime;
    }

    /**
     * Build an offer
     *
     * @param packagename package name
     * @param title       main title
     * @param iconUrl     icon url
     */
    public AbstractOfferInfo(String packagename, String title, String iconUrl, String circuit, float payout) {
        this(circuit);
        this.packagename = packagename;
        this.title = title;
        this.iconUrl = iconUrl;
        this.payout = payout;
    }

    public void preloadIcon(Picasso picasso) {

        // fetch() downloads the image into Picasso's cache without binding it to a view, so a
        // later load of the same URL can be served from the cache; the callback only logs the
        // result.
        picasso.load(iconUrl).fetch(new Callback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, iconUrl + " preloaded!");
            }

            @Override
            public void onError() {
                Log.d(TAG, iconUrl + " not preloaded! ");
            }
        });
    }

    @Override
    public abstract String toString();

    @Nullable
    public abstract String getCallToActionText();

    @Nullable
    public abstract String getAdBody();

    @Nullable
    public abstract String getCoverImageUrl();

    @Nullable
    public abstract View getAdChoiceView(View adView);

    @Override
    public int compareTo(@NonNull AbstractOfferInfo another) {
        // The arguments are swapped so that higher payouts sort first: comparing an offer paying
        // 2.0 with one paying 1.5 gives a negative result for the 2.0 offer.
        return Float.compare(another.payout, payout);
    }

    public String getNormalizedTitle() {
        if (normalizedTitle == null) {
            // Lowercases the title and removes every non-word character (anything but letters,
            // digits and underscore), so "My App!" becomes "myapp". The result is cached, so later
            // title changes are not reflected, and title must be non-null on the first call.
            normalizedTitle = title.toLowerCase().replaceAll("\\W", "");
            Log.d(TAG, String.format("Title '%s', normalized '%s'", title, normalizedTitle));
        }

        return normalizedTitle;
    }

    public boolean guessEquals(AbstractOfferInfo another) {
        // Package names decide only when both offers have one; otherwise the normalized titles are
        // compared.
        if (this.packagename.equals(PACKAGENAME_NOT_AVAILABLE) || another.packagename.equals(PACKAGENAME_NOT_AVAILABLE))
            return another.getNormalizedTitle().equals(getNormalizedTitle());
        else
            return another.packagename.equals(packagename);
    }

    @MainThread
    public ViewGroup getContainerView(AdView adView) {
        return adView;
    }

    public void setOnAdClickListener(AdManager.OnAdClickedListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    public void callOnClickListener() {
        // Does nothing when no listener has been set. AdManager sets the listener on offers from
        // its sequential requests.
        if (onAdClickListener != null)
            onAdClickListener.onAdClicked(this);
    }

    public interface OnAdsLoadedListener {
        void onAdsLoaded(View adView, int num);
    }
}
