/*
 * Shows one offer inside a frame: inflateOfferView drops any earlier registration, rebuilds the
 * children from the layout given at construction, fills texts and images from the offer and
 * registers the views for clicks with it. The container is fetched on the main thread, and image
 * loads go through runOnUiThread, which runs at once on the main thread and otherwise posts to a
 * main-looper handler. The offer kept in offerInfo is shared by registration, unregister, the
 * badge click and the impression report made on the first attach with an offer set. A null offer
 * clears title and icon and makes the frame unclickable.
 */
package fenrelia.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Custom view to easily manage offer list
 */
public class AdView extends FrameLayout {
    String TAG = "AdsView";
    ImageView icon;
    View coverImage;
    AbstractOfferInfo offerInfo;
    /**
     * Bound to the main looper, so runnables posted from other threads by runOnUiThread run on the
     * UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from a registerViewForInteraction call in inflateOfferView until the next unregister
     * done there, so each new offer first releases the previous one.
     */
    boolean isRegistered;
    OnAdInfoPressedListener onAdInfoPressedListener;
    /**
     * Layout resource inflated by createAdView every time an offer is shown.
     */
    private int mLayout;
    private TextView adBody;
    private TextView title;
    private TextView callToAction;
    private TextView sponsorized;
    /**
     * Set once the impression has been reported and never reset, so reattaching the same view,
     * even after it is refilled, reports nothing more.
     */
    boolean firstAttachEventLogged = false;

    /**
     * Private so every instance is built through the constructor that takes a layout.
     */
    private AdView(@NonNull Context context) {
        super(context);
    }

    /**
     * The layout is only stored here; nothing is inflated until inflateOfferView runs.
     */
    public AdView(Context context, int layout) {
        this(context);
        mLayout = layout;
    }


    /**
     * Rebuilds the children from scratch: removes old views, gets the container from the offer or
     * uses this view, inflates the layout into it, looks the known ids up on this view's tree and
     * lets the offer adapt them. An id missing from the layout leaves its field null.
     */
    private void createAdView(final int layout) {
        removeAllViews();
        // One-element array so the anonymous runnable can hand the container back to this method.
        final ViewGroup[] container = new ViewGroup[1];
        // Count of one, released once the runnable has stored the container.
        final CountDownLatch finish = new CountDownLatch(1);
        // the container has to be created on the UI thread; wait until it is ready
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no offer (an empty slot) this view is the container.
                container[0] = offerInfo != null ? offerInfo.getContainerView(AdView.this) : AdView.this;
                finish.countDown();
            }
        });

        // On the UI thread the runnable has already run, so the wait ends at once. From another
        // thread it waits until the posted runnable runs; an interrupt is kept for the caller.
        boolean interrupted = false;
        while (finish.getCount() > 0) {
            try {
                finish.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
        // Passing a parent attaches the inflated layout's root to the container.
        LayoutInflater.from(getContext()).inflate(layout, container[0]);
        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        adBody = (TextView) findViewById(R.id.adBody);
        coverImage = findViewById(R.id.coverImage);
        callToAction = (TextView) findViewById(R.id.callToAction);
        sponsorized = (TextView) findViewById(R.id.sponsorized);

        // Lets the offer adapt the found views to its own format before inflateOfferView fills
        // them.
        if (offerInfo != null)
            offerInfo.setUpViews(container[0], icon, title, adBody, coverImage, callToAction, sponsorized);


        // Optional debug label: shows the offer's circuit name, or a fixed text when there is no
        // offer or the name is empty.
        TextView tv = (TextView) findViewById(R.id.adDebug);
        if (tv != null) {
            String circuit = offerInfo != null ? offerInfo.circuit : null;
            if (circuit == null || circuit.length() < 1) {
                circuit = "Not ads";
            }
            tv.setText(circuit);
        }
    }

    /**
     * Works on the views of the current layout, so it has effect only after inflateOfferView;
     * views the layout lacks are skipped, and the tint applies only when the call to action is a
     * RoundedButton.
     */
    public void setColors(int titleColor, Typeface titlefont, int bodyColor, Typeface bodyfont, int callToActionTint) {
        if (title != null) {
            title.setTextColor(titleColor);
            title.setTypeface(titlefont);
        }
        if (adBody != null) {
            adBody.setTextColor(bodyColor);
            adBody.setTypeface(bodyfont);
        }
        // Check if the call to action is text or roundedButton
        if (callToAction instanceof RoundedButton) {
            ((RoundedButton) callToAction).setBackgroundTintColor(callToActionTint);
        }
    }

    /**
     * The order matters: the old registration is dropped, offerInfo replaced, the views rebuilt,
     * and only then registered, so registration always targets the freshly inflated views.
     */
    public void inflateOfferView(@Nullable final AbstractOfferInfo newOfferInfo) {
        // Drops the previous offer's registration before registering again below.
        if (isRegistered) {
            unregister();
            isRegistered = false;
        }

        this.offerInfo = newOfferInfo;

        // instantiate the container and put all the stuff
        this.createAdView(this.mLayout);

        if (newOfferInfo == null) {
            // No offer was loaded for that slot
            title.setText("");
            icon.setImageBitmap(null);
            // An empty slot should not react to taps.
            this.setClickable(false);
        } else {
            this.setClickable(true);
            // SET TEXTS
            title.setText(newOfferInfo.title);

            if (adBody != null) {
                adBody.setText(newOfferInfo.getAdBody());
            }

            // SET COVER
            if (coverImage != null) {
                String coverImageUrl = newOfferInfo.getCoverImageUrl();
                // The cover loads only when the layout's cover view is an ImageView and the offer
                // has a URL; otherwise the view keeps what the layout set.
                if (coverImage instanceof ImageView && coverImageUrl != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The white frame placeholder shows until the download finishes.
                            Picasso.with(getContext()).load(newOfferInfo.getCoverImageUrl()).placeholder(R.drawable.ads_white_frame).into(((ImageView) coverImage));
                        }
                    });
                }
            }

            //SET CALL TO ACTION
            if (callToAction != null) {
                // Check if the call to action is text or roundedButton
                if (!(callToAction instanceof RoundedButton) || !((RoundedButton) callToAction).hasImage()) {
                    // A RoundedButton that shows an image keeps its content; text views and
                    // text-only buttons get the offer's call-to-action text.
                    callToAction.setText(newOfferInfo.getCallToActionText());
                }
            }

            // SET ICON
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The placeholder stays until the icon download completes.
                    Picasso.with(getContext()).load(newOfferInfo.iconUrl).placeholder(R.drawable.ic_placeholder).into(icon);
                }
            });


            // Collected from the just-inflated views; see getClickableViews for the order and null
            // filtering.
            List<View> clickableViews = getClickableViews();


            // register viewToBeRegistered if the layout has one, otherwise this view
            View viewToBeRegistered = findViewById(R.id.viewToBeRegistered);

            if (viewToBeRegistered != null) {
                offerInfo.registerViewForInteraction(viewToBeRegistered, clickableViews);
            } else {
                offerInfo.registerViewForInteraction(this, clickableViews);
            }
            // Tells the next inflateOfferView call to unregister before replacing the offer.
            isRegistered = true;
            // set up adbadge listener
            if (newOfferInfo.getAdNetwork() == AbstractOfferInfo.FAN || newOfferInfo.getAdNetwork() == AbstractOfferInfo.ADMOB) {
                // For these two networks the badge is shown and made clickable to open that
                // network's ad-information page.
                sponsorized.setVisibility(VISIBLE);
                sponsorized.setClickable(true);

                sponsorized.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The network is checked again at click time; any other value returns
                        // without opening anything.
                        String url = null;
                        if (newOfferInfo.getAdNetwork() == AbstractOfferInfo.FAN) {
                            url = "https://m.facebook.com/ads/ad_choices";
                        } else if (newOfferInfo.getAdNetwork() == AbstractOfferInfo.ADMOB) {
                            url = "https://support.google.com/adsense/troubleshooter/1631343";
                        } else {
                            return;
                        }

                        // NEW_TASK lets the activity start even when the context is not an
                        // activity.
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        if (onAdInfoPressedListener != null) {
                            // Passes the offer held now, which differs from newOfferInfo if the
                            // view was refilled after this listener was set.
                            onAdInfoPressedListener.onAdInfoPressed(offerInfo);
                        }
                    }
                });
            } else {
                // Other networks keep the badge but lose any drawables on it.
                sponsorized.setCompoundDrawables(null, null, null, null);
            }


            // Posted so it runs after the current pass, when the view tree is in place; whichever
            // view is found, first by id here, then from the offer using the parent, is hidden.
            post(new Runnable() {
                @Override
                public void run() {
                    View adChoice = findViewById(1195835394);
                    if (adChoice == null) {
                        // Falls back to the offer, given the parent rather than this view.
                        adChoice = newOfferInfo.getAdChoiceView((ViewGroup) getParent());
                    }

                    if (adChoice != null) {
                        adChoice.setVisibility(GONE);
                    }
                }
            });

        }

    }

    /**
     * Compares thread ids: on the main thread the runnable runs synchronously before this returns,
     * elsewhere it is queued and runs later.
     */
    private void runOnUiThread(Runnable runnable) {
        boolean runsOnUIThread = Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
        if (runsOnUIThread) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Does nothing without an offer; it does not reset isRegistered, which inflateOfferView does
     * itself.
     */
    public void unregister() {
        if (offerInfo != null) {
            offerInfo.unregisterViewForInteraction(this);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow: " + hashCode());
        // An impression is reported on the first attach with an offer set, not on later ones.
        if (offerInfo != null && !firstAttachEventLogged) {
            offerInfo.reportImpression(this);
            firstAttachEventLogged = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "onDetachedFromWindow: " + hashCode());
    }

    /**
     * Builds a new list each call in a fixed order, call to action, cover, title, icon, body,
     * leaving out views the layout lacks.
     */
    public List<View> getClickableViews() {
        List<View> clickableViews = new LinkedList<>();
        final View[] toBeRegistered = new View[]{callToAction, coverImage, title, icon, adBody};
        for (View aToBeRegistered : toBeRegistered) {
            if (aToBeRegistered != null) {
                clickableViews.add(aToBeRegistered);
            }
        }
        return clickableViews;
    }

    /**
     * Static, so it keeps no AdView alive. When ads load it hides the loading view and shows the
     * call to action, but only if the container has a loading view; adChoiceCode is not used.
     */
    static class OnAdsLoaderListenerStatic implements AbstractOfferInfo.OnAdsLoadedListener {
        @Override
        public void onAdsLoaded(View container, int adChoiceCode) {
            if (container.findViewById(R.id.loading) != null) {
                if (container.findViewById(R.id.callToAction) != null) {
                    container.findViewById(R.id.callToAction).setVisibility(VISIBLE);
                }
                container.findViewById(R.id.loading).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Holds one listener; a later call replaces it and null stops notification.
     */
    public void setOnAdInfoPressedListener(OnAdInfoPressedListener onAdInfoPressedListener) {
        this.onAdInfoPressedListener = onAdInfoPressedListener;
    }

    /**
     * Called after the badge has started the info page.
     */
    public interface OnAdInfoPressedListener {
        void onAdInfoPressed(AbstractOfferInfo offerInfo);
    }
}
