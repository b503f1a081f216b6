package fenrelia.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * A single ad-network request for one placement. AdManager counts each termination, so every load
 * must end in exactly one call to onSuccess or onFail. A request that never reports keeps the
 * whole load from finishing.
 */
public abstract class AbstractRequest {
    private OnTerminateListener mOnTerminateListener;
    private OnAdClickedListener onAdClickedListener;
    private String mPlacementId;
    private boolean logEnabled;
    private boolean testMode;

    /**
     * @param subId placement ID used by this request
     */
    public AbstractRequest(String subId) {
        mPlacementId = subId;
    }

    /**
     * A listener that will be called at the end of request execution, in order to manage an error
     * or a successful load.
     *
     * @param listener Called when the request has been completed, either with a successful response,
     *                 the list of offers generated; with a failure, an ampty list.
     * @return link to this
     */
    AbstractRequest setOnTerminateListener(final OnTerminateListener listener) {
        // Package-private so that only AdManager wires up termination. The listener is replaced on
        // every load.
        this.mOnTerminateListener = listener;
        return this;
    }

    /**
     * The listener called when the user click on an Ad.
     *
     * @param onAdClickedListener the listener to store for this request
     * @return link to this
     */
    public AbstractRequest setOnAdClickedListener(OnAdClickedListener onAdClickedListener) {
        this.onAdClickedListener = onAdClickedListener;
        return this;
    }

    /**
     * Get the placement ID configured for this request.
     *
     * @return The placement ID.
     */
    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * Set this request as test. Some Ad network could return fake ads to tests the app.
     *
     * @param testMode true if test mode is enabled for this request
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Called to load maxResult ads for this request, with the given context.
     *
     * @param context    The context used to load the request.
     * @param maxResults The maximum number of results return (the request should be loaded for a maximum of
     *                   this number of ads).
     */
    public abstract void load(final Context context, final int maxResults);

    /**
     * Writes nothing unless logging was enabled for this request.
     */
    private void logAdRetrived(int nAds) {
        if (isLogEnabled()) {
            String message = " retrived " + nAds + " ads";
            Log.i(getClass().getName(), message);
            LogOnFile.log(getClass().getSimpleName(), message);
        }
    }

    private void logError(String toastText) {
        String message = "request failed (" + toastText + ")";
        if (isLogEnabled()) {
            Log.e(getClass().getName(), message);
            LogOnFile.log(getClass().getSimpleName(), message);
        }
    }

    /**
     * The terminate listener must be set before a result arrives. AdManager always sets it before
     * calling load.
     */
    public void onSuccess(List<AbstractOfferInfo> offers) {
        logAdRetrived(offers.size());
        mOnTerminateListener.onTerminate(offers);
    }

    public void onFail(String why) {
        logError(why);
        // A failure is reported as an empty list rather than an error. The caller then counts the
        // request as finished and moves on to the next one.
        mOnTerminateListener.onTerminate(new LinkedList<AbstractOfferInfo>());
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public interface OnTerminateListener {
        void onTerminate(@NonNull List<AbstractOfferInfo> offers);
    }

    public interface OnAdClickedListener {
        void onAdClicked(@Nullable AbstractOfferInfo offerInfo);
    }
}
