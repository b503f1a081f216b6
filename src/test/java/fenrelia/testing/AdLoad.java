package fenrelia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import fenrelia.ads.AbstractAdSource;
import fenrelia.ads.AbstractOfferInfo;
import fenrelia.ads.AdManager;
import fenrelia.ads.PlacementInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * One AdManager load of a PlacementInfo holding the given sources, run to its end: what each
 * request of the waterfall gave, the final offers, and the offers clicked afterwards.
 */
public class AdLoad implements AdManager.OnAdsLoadedListener, AdManager.OnAdClickedListener {
    public final AdManager manager = new AdManager(RuntimeEnvironment.getApplication());
    public final List<List<AbstractOfferInfo>> steps = new ArrayList<>();
    public final List<AbstractOfferInfo> clicked = new ArrayList<>();
    public List<AbstractOfferInfo> offers;

    public static AdLoad run(int ads, AbstractAdSource... sources) {
        PlacementInfo placementInfo = new PlacementInfo();
        for (AbstractAdSource source : sources)
            placementInfo.addRequestInfo(source);
        AdLoad load = new AdLoad();
        load.manager.setOnAdsLoadedListener(load);
        if (ads == 1)
            load.manager.setOnAdClickedListener(load);
        load.manager.load(placementInfo, ads);
        for (int i = 0; load.offers == null && i < 400; i++)
            idle(50);
        if (load.offers == null)
            throw new AssertionError("the load did not finish");
        return load;
    }

    /**
     * Has the FAN and AppLovin stand-ins serve the ads of this JSON array (null: no ads at all).
     */
    public static void serveAds(String json) {
        if (json == null) {
            System.clearProperty("stubs.ads");
            return;
        }
        try {
            File file = File.createTempFile("ads", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            System.setProperty("stubs.ads", file.getPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Moves the clock on by millis, running what the main looper holds, then lets other threads
     * work as long (background loopers, such as Picasso's, follow the same clock).
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onAllAdsLoaded(List<AbstractOfferInfo> offers) {
        this.offers = new ArrayList<>(offers);
    }

    @Override
    public void onNewAdLoaded(List<AbstractOfferInfo> newOffers) {
        steps.add(newOffers);
    }

    @Override
    public void onAdClicked(AbstractOfferInfo offer) {
        clicked.add(offer);
    }
}
