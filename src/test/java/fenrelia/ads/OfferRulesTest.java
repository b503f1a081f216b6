/*
 * Checks offer rules that need no network. An SLN offer with a non-empty circuit gets a payout
 * just above 1. Sorting ranks offers by payout, highest first. guessEquals matches by package, or
 * by normalized title when a package is unavailable. A FAN offer's package comes from the store_id
 * of its link, except for an excluded package or another network. The FAN cases load through
 * AdLoad.run from a single served ad.
 */
package fenrelia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenrelia.ads.fb.FanAdSource;
import fenrelia.ads.sln.SlnOfferInfo;
import fenrelia.testing.AdLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferRulesTest {

    @After
    public void noAds() {
        AdLoad.serveAds(null);
    }

    /**
     * Only package, title and circuit vary; every offer starts with a payout argument of 1f.
     */
    private static SlnOfferInfo offer(String packagename, String title, String circuit) {
        return new SlnOfferInfo(packagename, circuit, title, "", "", 1f, 1, "");
    }

    @Test
    public void paidSlnOffersRankJustAboveFreeOnes() {
        // "hub" raises the payout to 1.01, compared within a float tolerance; an empty circuit
        // keeps exactly 1.
        assertEquals(1.01f, offer("a.b", "A", "hub").payout, 0.0001f);
        assertEquals(1f, offer("a.b", "A", "").payout, 0f);
    }

    @Test
    public void sortingPutsTheHighestPayoutFirst() {
        SlnOfferInfo low = offer("a.low", "Low", "");
        SlnOfferInfo high = offer("a.high", "High", "");
        high.payout = 3f;
        SlnOfferInfo middle = offer("a.middle", "Middle", "hub");
        // Payouts are 1 for low, 3 for high and 1.01 for middle, so the expected order is high,
        // middle, low.
        List<AbstractOfferInfo> offers = new ArrayList<AbstractOfferInfo>(Arrays.asList(low, high, middle));

        Collections.sort(offers);

        assertEquals(Arrays.<AbstractOfferInfo>asList(high, middle, low), offers);
    }

    @Test
    public void guessEqualsComparesPackagesOrElseNormalizedTitles() {
        // With both packages known, only packages count: equal packages match despite different
        // titles, and different packages don't match despite equal titles.
        assertTrue(offer("a.game", "Game", "").guessEquals(offer("a.game", "Other title", "hub")));
        assertFalse(offer("a.game", "Game", "").guessEquals(offer("a.other", "Game", "")));
        // Without a package, titles decide, ignoring case and the trailing "!"; "Cool App" and
        // "Cold App" still differ.
        assertTrue(offer(AbstractOfferInfo.PACKAGENAME_NOT_AVAILABLE, "Cool App!", "").guessEquals(offer("a.cool", "cool app", "")));
        assertFalse(offer(AbstractOfferInfo.PACKAGENAME_NOT_AVAILABLE, "Cool App", "").guessEquals(offer("a.cool", "Cold App", "")));
    }

    @Test
    public void fanOfferTakesItsPackageFromTheStoreIdOfItsLink() {
        // store_id is read whether or not more parameters follow it; without it, the package is
        // empty.
        assertEquals("com.example.car", fanPackage("FAN", "https://fan.example/ad?store_id=com.example.car&campaign=7"));
        assertEquals("com.example.car", fanPackage("FAN", "https://fan.example/ad?store_id=com.example.car"));
        assertEquals("", fanPackage("FAN", "https://fan.example/ad?campaign=7"));
        // The link's store_id is ignored for this one package, and for any network other than FAN.
        assertEquals("", fanPackage("FAN", "https://fan.example/ad?store_id=com.facebook.katana"));
        assertEquals("", fanPackage("ADMOB", "https://admob.example/ad?store_id=com.example.car"));
    }

    private static String fanPackage(String network, String link) {
        AdLoad.serveAds("[{'network':'" + network + "','title':'Ad','link':'" + link + "'}]");
        // Each call serves a single ad and expects it back as the load's one offer.
        return AdLoad.run(1, new FanAdSource("fan-main", 1)).offers.get(0).packagename;
    }
}
