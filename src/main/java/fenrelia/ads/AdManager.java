/*
 * Loads ads for a placement from two groups of requests. Every async request is started at once,
 * while the sync requests run one after another as a waterfall, each asked only for the ads still
 * missing. Both paths add offers to the shared mRetrieved list, and waterfall results are also
 * reported immediately through onNewAdLoaded. When every async request has terminated and the
 * waterfall has ended, onAllAdsLoaded receives the collected list and isRunning is cleared.
 * Counters and flags are reset at each load.
 */
package fenrelia.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class AdManager {
    static final String TAG = "AdManager";
    public static boolean LOG_DEBUG = false;
    private List<AbstractRequest> abstractAsyncRequests;
    private List<AbstractRequest> abstractRequests;
    private List<AbstractOfferInfo> mRetrieved = new LinkedList<>();

    private int asyncRequestStarted;
    private int asyncRequestTerminated;
    private boolean syncRequestsTerminated;
    private final Context mContext;

    private OnAdsLoadedListener mOnAdsLoadedListener;
    private boolean enableTestMode;

    private long runnedLastTime = 0;
    private boolean isRunning;
    private OnAdClickedListener onAdClickedListener;

    public AdManager(@NonNull Context mContext) {

        this.mContext = mContext;
    }

    @WorkerThread
    public void load(PlacementInfo placementInfo, int adsRequested) {
        // Checked before the synchronized block, so a rejected call leaves isRunning and
        // runnedLastTime unchanged.
        if (adsRequested > 1 && onAdClickedListener != null)
            throw new RuntimeException("FAN doesn't support onAdClickListener when requiring more then one ad");

        synchronized (this) {
            // A running load blocks a new one only if it began less than 10 minutes (600000 ms)
            // ago; after that the flag is treated as stale and a new load starts.
            if (isRunning && (System.currentTimeMillis() - runnedLastTime) < 10 * 60 * 1000)
                return;
            isRunning = true;
            runnedLastTime = System.currentTimeMillis();
        }
        if (isConnectedToANetwork(mContext)) {
            mRetrieved.clear();
            asyncRequestStarted = 0;
            asyncRequestTerminated = 0;
            // Reset before the async requests start, so an async request that terminates during
            // executeAsync cannot complete the load before the waterfall has run.
            syncRequestsTerminated = false;
            abstractAsyncRequests = placementInfo.getAbstractAsyncRequest();
            abstractRequests = placementInfo.getAbstractRequest();
            if (LOG_DEBUG)
                LogOnFile.log(TAG, "load started. " + abstractAsyncRequests.size() + " async, " + abstractRequests.size() + " sync");

            // Async requests are started first. If both lists are empty, executeWaterfall finds
            // nothing to run and finishes the load at once, calling onAllAdsLoaded before load
            // returns.
            executeAsync(abstractAsyncRequests, adsRequested);
            executeWaterfall(adsRequested);
        } else {
            // Nothing was started, so nothing would clear the flag.
            isRunning = false;
        }
    }

    /**
     * A boolean identifying if this manager is loading ads. The load() function will not run
     * while the flag is true and the last load started less then 10 minutes ago.
     *
     * @return true if the load method will not execute.
     */
    public boolean isRunning() {
        return isRunning;
    }

    private void executeAsync(List<AbstractRequest> requests, final int adsToGet) {
        for (final AbstractRequest request : requests) {
            // Counted before load() is called, so the count already includes this request if its
            // listener fires synchronously.
            asyncRequestStarted++;
            request.setLogEnabled(LOG_DEBUG);
            request.setOnTerminateListener(new AbstractRequest.OnTerminateListener() {
                @Override
                public void onTerminate(@NonNull List<AbstractOfferInfo> offers) {
                    mRetrieved.addAll(offers);
                    asyncRequestTerminated++;
                    checkIfAllRequestedAreTermined();
                }
            });

            request.setTestMode(enableTestMode);
            request.load(mContext, adsToGet);
        }
    }

    private void checkIfAllRequestedAreTermined() {
        // Both conditions are needed: with 2 async requests, the load completes only once
        // terminated reaches 2 and the waterfall has set syncRequestsTerminated.
        if (asyncRequestStarted == asyncRequestTerminated && syncRequestsTerminated) {
            abstractAsyncRequests.clear();
            abstractRequests.clear();
            isRunning = false;

            if (LOG_DEBUG) LogOnFile.log(TAG, "load terminated. " + mRetrieved.size() + " ads retrived");
            // The listener receives the manager's own mRetrieved list, which the next load()
            // clears.
            mOnAdsLoadedListener.onAllAdsLoaded(mRetrieved);
        }
    }

    private boolean executeWaterfall(final int adsToGet) {
        // Stops when no sequential request is left or enough offers have been collected; offers
        // already added by async requests count toward the total.
        if (abstractRequests.size() > 0 && mRetrieved.size() < adsToGet) {
            final AbstractRequest request = abstractRequests.get(0);
            request.setTestMode(enableTestMode);
            request.setLogEnabled(LOG_DEBUG);
            request.setOnTerminateListener(new AbstractRequest.OnTerminateListener() {
                @Override
                public void onTerminate(@NonNull List<AbstractOfferInfo> offers) {
                    for (AbstractOfferInfo offer : offers)
                        offer.setOnAdClickListener(onAdClickedListener);

                    mRetrieved.addAll(offers);
                    mOnAdsLoadedListener.onNewAdLoaded(offers);
                    abstractRequests.remove(request);
                    executeWaterfall(adsToGet);
                }
            });

            try {
                // Asks only for the shortfall: with adsToGet 3 and 2 offers already held, this
                // request loads at most 1.
                request.load(mContext, adsToGet - mRetrieved.size());
            } catch (Exception e) {
                Log.e(TAG, "Error while loading ads. Adrequest: " + request.getClass().getSimpleName(), e.fillInStackTrace());
                // A request that throws is dropped and the next one is tried, so one failing
                // request does not stop the waterfall.
                abstractRequests.remove(request);
                executeWaterfall(adsToGet);
            }
            return true;
        }

        syncRequestsTerminated = true;
        checkIfAllRequestedAreTermined();

        return false;
    }

    private boolean isConnectedToANetwork(@NonNull Context context) {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Any non-null active network info counts as connected; its connection state is not
            // checked.
            if (ni != null) {
                connected = true;
            }
        }
        return connected;
    }

    public void setTest(boolean testMode) {
        this.enableTestMode = testMode;
    }

    public static void setDebug(boolean debug) {
        LOG_DEBUG = debug;
    }

    public AdManager setOnAdsLoadedListener(OnAdsLoadedListener mOnAdsLoadedListener) {
        this.mOnAdsLoadedListener = mOnAdsLoadedListener;

        return this;
    }

    public AdManager setOnAdClickedListener(OnAdClickedListener onAdClickedListener) {
        this.onAdClickedListener = onAdClickedListener;

        return this;
    }

    public interface OnAdsLoadedListener {
        /**
         * Called when all ads request are loaded.
         *
         * @param offers The list of offers retrived.
         */
        void onAllAdsLoaded(List<AbstractOfferInfo> offers);

        /**
         * called when a new request found an offer
         *
         * @param newOffers the list of new offers retrived.
         */
        void onNewAdLoaded(List<AbstractOfferInfo> newOffers);
    }

    public interface OnAdClickedListener {
        void onAdClicked(AbstractOfferInfo adClicked);
    }
}
