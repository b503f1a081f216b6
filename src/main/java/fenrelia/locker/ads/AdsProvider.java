package fenrelia.locker.ads;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fenrelia.library.SwipeDismissTouchListener;
import fenrelia.library.tool;
import fenrelia.locker.LockScreen;
import fenrelia.locker.R;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.util.ArrayList;

/**
 * Shows a Facebook native ad on the lock screen. An ad is only requested once hoursBeforeNewAd has
 * passed since the last dismissal. Dragging the ad to the right fades it out and can dismiss it.
 */
public class AdsProvider {
    private final static String TAG = "AdsProvider";
    private final static boolean ENABLE_ADCHOICE_VIEW = false;

    private final static boolean ADS_ALWAYS_VISIBLE_ON_DEBUG = true;

    private final static float DELTA = tool.dpToPx(16);

    /**
     * Used to pull the native ads from Facebook
     */
    private NativeAd nativeAd;

    /*
     * REMOTE CONFIG OPTIONS
     */
    FirebaseRemoteConfig config;

    /**
     * Number of hours from the last dismissed ad before a new Ads is shown
     */
    long hoursBeforeNewAd;
    String HOURS_BEFORE_NEW_ADS = "hoursBeforeNewAd";

    long hoursBeforeFirstAd;
    String HOURS_BEFORE_FIRST_ADS = "hoursBeforeFirstAd";

    /**
     * set this to true to use an alternative placement id for ads
     */
    boolean altPlacement;
    String ALTERNATIVE_ADS_PLACEMENT = "altAdPlacement";

    Context context;

    /**
     * This is the current time in milliseconds on the last time the user dismissed an ad
     */
    long lastAdDismissed;
    String LAST_AD_DISMISSED = "lastAdDismissed";

    public AdsProvider(Context context, LockScreen lockScreen) {
        this.context = context;
        this.lockScreen = lockScreen;
        init();
    }

    /**
     * Init all stuff needed to show ads and pull data from firebase
     */
    void init() {
        // get the last time when an ad was dismissed
        lastAdDismissed = Pref.getLong(context, LAST_AD_DISMISSED, 0);
        // A stored 0 means no value yet. Stamping the current time makes the wait count from first
        // launch rather than from the epoch, so no ad appears before hoursBeforeNewAd has passed.
        if (lastAdDismissed == 0) {
            lastAdDismissed = System.currentTimeMillis();
            Pref.setLong(context, LAST_AD_DISMISSED, lastAdDismissed);
        }

        // This local hides the field of the same name, which is not assigned here. The success
        // listener below captures this local.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        // default values
        config.setDefaults(R.xml.remote_config_defaults);

        // fetch values from the server
        // every 12 hours
        final long cacheExpiration = 43200; // 12 hour in seconds.
        // The fetch is asynchronous and values are activated only on success. The reads below run
        // straight away, so they see the previously activated values or the XML defaults, never
        // this fetch's result.
        config.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        config.activateFetched();
                    }
                });

        altPlacement = config.getBoolean(ALTERNATIVE_ADS_PLACEMENT);
        hoursBeforeNewAd = config.getLong(HOURS_BEFORE_NEW_ADS);
    }

    LockScreen lockScreen;

    /**
     * Loads a native ad and adds it to contentView once loaded, if enough time
     * has passed since the last dismissed ad
     *
     * @param contentView the container the ad view is added to
     */
    public void showNativeAd(final ViewGroup contentView) {
        long timeFromLastDismiss = System.currentTimeMillis() - (lastAdDismissed);
        // Hours are converted to milliseconds in long arithmetic, e.g. 24 h -> 24 * 3,600,000 =
        // 86,400,000 ms. A value of 0 requests an ad on every call.
        if (timeFromLastDismiss >= hoursBeforeNewAd * 60 * 60 * 1000) {
            // check if we should pull an ads from an alternative placement or not
            if (altPlacement) {
                nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");

            } else
                nativeAd = new NativeAd(context, context.getString(R.string.main_placement));

            // On error nothing is added and the message is only logged. A click on the ad asks the
            // lock screen to unlock.
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "onError: cannot load ad " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    inflateAdView(contentView, ad);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    lockScreen.requestUnlock();
                }
            });
            // Request an ad

            nativeAd.loadAd();
        }
    }


    /**
     * A rightward drag scrolls the ad and lowers its alpha. On release, alpha under 0.1 or X
     * velocity over 1000 px/s hides the view and stores the dismissal time; otherwise the view
     * snaps back.
     */
    protected View.OnTouchListener otl = new View.OnTouchListener() {

        // Movement beyond this distance from startx means the touch is no longer a tap.
        float little = tool.dpToPx(4);
        float startx = NOT_DETECTED;
        float minwidth = tool.dpToPx(96);
        float alpha = 1; //between 0 and 1
        boolean tap;
        MotionEvent movementEvent;

        // Sentinel for startx meaning no gesture start has been recorded.
        static final int NOT_DETECTED = Integer.MAX_VALUE;

        private VelocityTracker mVelocityTracker = null;

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // If the first event seen is not ACTION_DOWN, its X is taken as the start so the math
            // below has a reference.
            if (startx == NOT_DETECTED) {
                startx = event.getX();
                if (mVelocityTracker == null) {
                    // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                    mVelocityTracker = VelocityTracker.obtain();
                }
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // 1000 gives velocity in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // If the user slid the view far or fast enough, hide it and
                    // remember when the ad was dismissed.
                    if (alpha < 0.1f || mVelocityTracker.getXVelocity() > 1000) {
                        v.setVisibility(View.GONE);
                        // Only the preference is updated. The field lastAdDismissed keeps its old
                        // value until init runs again.
                        Pref.setLong(context, LAST_AD_DISMISSED, System.currentTimeMillis());

                    } else {
                        // Return the view to its original position and make it fully opaque again.
                        alpha = 1;
                        if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB))
                            v.setAlpha(alpha);
                        v.scrollTo(0, 0);
                        // Reset happens only on the snap-back path.
                        startx = NOT_DETECTED;
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    tap = true;
                    startx = event.getX();
                    if (mVelocityTracker == null) {
                        // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                        mVelocityTracker = VelocityTracker.obtain();
                    } else {
                        // Reset the velocity tracker back to its initial state.
                        mVelocityTracker.clear();
                    }
                    // Add a user's movement to the tracker.
                    movementEvent = MotionEvent.obtain(event);
                    // The velocity sample is taken from a copy in raw screen coordinates, leaving
                    // the original event unchanged.
                    movementEvent.setLocation(event.getRawX(), event.getRawY());
                    mVelocityTracker.addMovement(movementEvent);
                    movementEvent.recycle();
                    break;
                }


                case MotionEvent.ACTION_MOVE: {
                    movementEvent = MotionEvent.obtain(event);
                    movementEvent.setLocation(event.getRawX(), event.getRawY());
                    if (mVelocityTracker == null) {
                        // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    mVelocityTracker.addMovement(movementEvent);
                    movementEvent.recycle();
                    mVelocityTracker.computeCurrentVelocity(1000);
                    Log.d("velocity", "X velocity: " +
                            VelocityTrackerCompat.getXVelocity(mVelocityTracker, 0));

                    if (Math.abs(startx - event.getX()) > little)
                        tap = false;

                    // Example with minwidth = 96dp: a 96dp drag right gives 1 - 96/192 = 0.5, and
                    // 192dp or more gives 0.
                    alpha = 1 - Math.min(1, (event.getX() - startx) / (minwidth * 2));
                    if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB))
                        v.setAlpha(alpha);
                    v.scrollTo((int) Math.min(0, (startx - event.getX())), 0);

                }
                break;
            }
            Log.i("TAG", "StartX " + startx + ", getX " + event.getRawX());
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }


    };

    /**
     * Callbacks for any ad other than the current nativeAd are ignored. The method always returns
     * null.
     */
    public View inflateAdView(ViewGroup contentView, Ad ad) {
        if (ad == nativeAd) {

            // disableTransitionType needs API 16.
            if (tool.atLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                LayoutTransition layoutTransition = new LayoutTransition();
                // Don't animate views being removed.
                layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
                contentView.setLayoutTransition(layoutTransition);
            }

            ExtendedLinearLayout adView = (ExtendedLinearLayout) ViewGroup.inflate(contentView.getContext(),
                    R.layout.adlayout, null);

            String titleForAd = nativeAd.getAdTitle();
            String titleForAdButton = nativeAd.getAdCallToAction();
            ((TextView) adView.findViewById(R.id.description)).setText(nativeAd.getAdBody());

            TextView title = ((TextView) adView.findViewById(R.id.title));
            Button button = (Button) adView.findViewById(R.id.callToAction);
            title.setText(titleForAd);
            button.setText(titleForAdButton);

            ImageView icon = (ImageView) adView.findViewById(R.id.icon);
            NativeAd.Image titleForAdIcon = nativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(titleForAdIcon, icon);

            ImageView coverImage = (ImageView) adView.findViewById(R.id.coverImage);
            adView.setGravity(Gravity.TOP);

            // Index 0 places the ad above the container's existing children.
            contentView.addView(adView, 0);
            ArrayList<View> clickableViews = new ArrayList<>();
            clickableViews.add(button);
            clickableViews.add(icon);
            final View descr =adView.findViewById(R.id.description);
            clickableViews.add(descr);

            // The cover image is loaded and made clickable only for the main placement.
            if (!altPlacement) {
                NativeAd.Image coverAdImage = nativeAd.getAdCoverImage();
                NativeAd.downloadAndDisplayImage(coverAdImage, coverImage);
                clickableViews.add(coverImage);
            }

            // The listed views are the ones that register as clicks on the ad.
            nativeAd.registerViewForInteraction(adView, clickableViews);
            new SwipeDismissTouchListener(adView, null,
                    new SwipeDismissTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(Object token) {
                            Log.i("Swipedismiss","canDismiss");

                            return true;
                        }
                        @Override
                        public void onDismiss(View view, Object token) {

                            Log.i("Swipedismiss","onDismiss");
                        }
                    });
            adView.setOnTouchListener(otl);
        }

        return null;
    }

}
