/*
 * Checks what a tap on a shown ad does. For FAN and AppLovin offers, the tap starts an ACTION_VIEW
 * for the offer's link in a new task, and the load's clicked list matches its offers. For an SLN
 * offer, it opens the market page through the Play Store package, and the offer server's
 * click-fail log gains exactly one line. A tap that no activity can handle must not throw. Each
 * test loads through AdLoad.run, shows the one offer in an AdView inflated from R.layout.adlayout,
 * and reads started activities from the Robolectric application shadow.
 */
package fenrelia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fenrelia.ads.applovin.ApplovinAdSource;
import fenrelia.ads.fb.FanAdSource;
import fenrelia.ads.sln.SlnAdSource;
import fenrelia.ads.sln.SlnOfferInfo;
import fenrelia.locker.R;
import fenrelia.testing.AdLoad;
import fenrelia.testing.OfferHub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        OfferHub.start();
    }

    @After
    public void noAds() {
        AdLoad.serveAds(null);
    }

    @Test
    public void tapOnFanOrAppLovinOfferOpensItsLinkAndReachesTheClickListener() {
        // One served ad per network; show() requires exactly one offer per load, so each source
        // below must pick up only its own network's entry.
        AdLoad.serveAds("[{'network':'FAN','title':'Fan ad','cta':'Install','link':'https://fan.example/ad?store_id=com.example.car'},"
                + "{'network':'APPLOVIN','title':'AppLovin ad','cta':'Get','link':'https://applovin.example/click/9'}]");

        AdLoad fan = AdLoad.run(1, new FanAdSource("fan-main", 1));
        // The FAN offer is tapped on its call-to-action button, while the AppLovin one below is
        // tapped on the whole view.
        show(fan).findViewById(R.id.callToAction).performClick();
        assertOpened("https://fan.example/ad?store_id=com.example.car");
        // Equal lists mean the one offer shown is the one the click listener recorded.
        assertEquals(fan.offers, fan.clicked);

        AdLoad appLovin = AdLoad.run(1, new ApplovinAdSource("main", 1));
        show(appLovin).performClick();
        assertOpened("https://applovin.example/click/9");
        assertEquals(appLovin.offers, appLovin.clicked);
    }

    @Test
    public void tapOnFilteredSlnOfferWithoutStorePageOpensTheMarketAndReportsTheFailure() throws Exception {
        AdLoad load = AdLoad.run(1, new SlnAdSource("games", SlnAdSource.MODE_ONLY_ADS, true, 1));
        // The line the server is expected to log for this click; the count is taken before the
        // tap, so lines from earlier tests don't matter.
        String line = "offerId=101 country=ZZ version=89";
        int before = count(clickFails(), line);

        show(load).performClick();
        // Runs main-looper work scheduled up to 7 seconds ahead, so delayed steps of the click
        // happen before the started activity is read.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);

        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.skyrace", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertEquals(load.offers, load.clicked);
        // The report reaches the server after the click, so the count is polled for up to 100
        // rounds of AdLoad.idle(50).
        for (int i = 0; i < 100 && count(clickFails(), line) == before; i++)
            AdLoad.idle(50);
        assertEquals(before + 1, count(clickFails(), line));
    }

    @Test
    public void tapOnUnfilteredSlnOfferThatNoAppOpensKeepsTheAppRunning() {
        // With this, Robolectric throws ActivityNotFoundException for an intent no activity
        // resolves, so the test passes only if AdView handles that itself.
        shadowOf(app).checkActivities(true);
        AdView adView = new AdView(app, R.layout.adlayout);
        adView.inflateOfferView(new SlnOfferInfo("com.example.game", "hub", "Game", "Play",
                "http://static.offerhub.example/bestapp/thumb/com.example.game", 1f, 5, ""));
        // No assertion: the test succeeds as long as the click throws nothing.
        adView.performClick();
    }

    private AdView show(AdLoad load) {
        assertEquals(1, load.offers.size());
        AdView adView = new AdView(app, R.layout.adlayout);
        adView.inflateOfferView(load.offers.get(0));
        return adView;
    }

    /**
     * getNextStartedActivity takes the oldest recorded start off the shadow's queue, so successive
     * calls check starts in order. NEW_TASK is required because an activity started from a
     * non-Activity context needs it.
     */
    private void assertOpened(String link) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** What the offer server has received on POST /clickfail/, one line each. */
    private static String clickFails() throws Exception {
        try (InputStream in = new URL("http://api.offerhub.example/clickfail/").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A limit of -1 keeps trailing empty pieces, so pieces minus one is the number of matches: "x
     * L y L" split on "L" gives 3 pieces, hence 2. The line is used as a regular expression; empty
     * text counts 0.
     */
    private static int count(String text, String line) {
        return text.isEmpty() ? 0 : text.split(line, -1).length - 1;
    }
}
