package fenrelia.ads.sln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenrelia.testing.AdLoad;
import fenrelia.testing.OfferHub;

/**
 * The offers of stubs/offers.json, in order: com.example.skyrace (circuit hub),
 * com.example.notes (no circuit), com.example.installed, com.example.puzzle.
 */
@RunWith(RobolectricTestRunner.class)
public class SlnRequestTest {

    @Before
    public void startServer() {
        OfferHub.start();
    }

    @Test
    public void onlyAdsDropsFreeAndInstalledOffersAmongTheFirstMaxResults() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        AdLoad load = AdLoad.run(3, new SlnAdSource("games", SlnAdSource.MODE_ONLY_ADS, true, 1));

        assertEquals(1, load.offers.size());
        SlnOfferInfo offer = (SlnOfferInfo) load.offers.get(0);
        assertEquals("com.example.skyrace", offer.packagename);
        assertEquals("Sky Race", offer.title);
        assertEquals("Race through the clouds.", offer.getAdBody());
        assertEquals("http://static.offerhub.example/bestapp/thumb/com.example.skyrace", offer.iconUrl);
        assertEquals(101, offer.offerId);
        assertEquals("https://api.offerhub.example/go/101", offer.downloadLink);
        assertTrue(offer.useFilter());
    }

    @Test
    public void mixedModeKeepsOffersWithoutCircuit() {
        AdLoad load = AdLoad.run(2, new SlnAdSource("games", SlnAdSource.MODE_MIXED, false, 1));

        assertEquals(2, load.offers.size());
        assertEquals("com.example.notes", load.offers.get(1).packagename);
        assertFalse(((SlnOfferInfo) load.offers.get(1)).useFilter());
    }

    @Test
    public void serverErrorEndsInFailAndTheLoadFinishes() {
        // The server refuses a list request with no placement (400).
        AdLoad load = AdLoad.run(1, new SlnAdSource("", SlnAdSource.MODE_ONLY_ADS, true, 1));

        assertEquals(1, load.steps.size());
        assertTrue(load.offers.isEmpty());
        assertFalse(load.manager.isRunning());
    }
}
