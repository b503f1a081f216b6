/*
 * Checks the waterfall as AdLoad.run drives it over FAN, AppLovin and SLN sources, with @After
 * clearing served ads. With nothing served, all three steps run and the single offer comes from
 * the SLN source. With both networks served, only the highest-priority source runs. A bare
 * AdManager is also checked to be idle after a load made with no active network.
 */
package fenrelia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenrelia.ads.applovin.ApplovinAdSource;
import fenrelia.ads.fb.FanAdSource;
import fenrelia.ads.sln.SlnAdSource;
import fenrelia.testing.AdLoad;
import fenrelia.testing.OfferHub;

/** The waterfall as GlobalAdProvider builds it: FAN, AppLovin and the offer server. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Before
    public void startServer() {
        OfferHub.start();
    }

    @After
    public void noAds() {
        AdLoad.serveAds(null);
    }

    @Test
    public void withoutFanAndAppLovinFillTheOfferComesFromTheOfferServer() {
        // Priorities 3, 2, 1 make the order FAN, AppLovin, SLN; nothing is served, so the first
        // two return no fill.
        AdLoad load = AdLoad.run(1, new FanAdSource("fan-main", 3), new ApplovinAdSource("main", 2),
                new SlnAdSource("games", 1, true, 1));

        // Three steps means each source was tried before the offer server filled.
        assertEquals(3, load.steps.size());
        assertEquals(1, load.offers.size());
        assertEquals(AbstractOfferInfo.SL_ADS, load.offers.get(0).getAdNetwork());
        assertEquals("com.example.skyrace", load.offers.get(0).packagename);
    }

    @Test
    public void aLoadWithoutNetworkLeavesTheManagerFreeForTheNext() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes getActiveNetworkInfo return null, so the device counts as
        // offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdManager manager = new AdManager(app);
        // An empty PlacementInfo yields an empty waterfall; the manager must still finish and not
        // stay running.
        manager.load(new PlacementInfo(), 1);
        assertFalse(manager.isRunning());
    }

    @Test
    public void highestPrioritySourceWithFillEndsTheWaterfall() {
        AdLoad.serveAds("[{'network':'FAN','title':'Fan ad','link':'https://fan.example/a'},"
                + "{'network':'APPLOVIN','title':'AppLovin ad','link':'https://applovin.example/a'}]");

        // AppLovin's priority 3 beats SLN's 2 and FAN's 1, so PlacementInfo sorts it first.
        AdLoad load = AdLoad.run(1, new FanAdSource("fan-main", 1), new ApplovinAdSource("main", 3),
                new SlnAdSource("games", 1, true, 2));

        // One step means the waterfall stopped at AppLovin's fill, although FAN had an ad served
        // too.
        assertEquals(1, load.steps.size());
        assertEquals(1, load.offers.size());
        assertEquals("AppLovin ad", load.offers.get(0).title);
    }
}
