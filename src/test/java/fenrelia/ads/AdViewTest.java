/*
 * Checks how AdView renders and releases offers. A FAN offer fills the title, body, button, badge
 * and server thumbnails and takes the colors and typefaces given. An SLN offer inflated into the
 * same view hides the badge. Inflating null clears the view and its click listener. Attach, detach
 * and reattach count one impression per offer. Registering and then unregistering a FAN offer on a
 * HandlerThread must leave that thread's looper usable. Both tests start OfferHub and clear served
 * ads afterwards.
 */
package fenrelia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenrelia.ads.fb.FanAdSource;
import fenrelia.ads.sln.SlnOfferInfo;
import fenrelia.locker.R;
import fenrelia.testing.AdLoad;
import fenrelia.testing.OfferHub;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private static final String THUMB = "http://static.offerhub.example/bestapp/thumb/";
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
    public void showsAFanOfferWithBadgeAndStylesIt() {
        // The icon and cover point at the static thumb host, whose 64-pixel images fromServer
        // tells apart from placeholders.
        AdLoad.serveAds("[{'network':'FAN','title':'Fast Car','body':'Drive it now','cta':'Install',"
                + "'icon':'" + THUMB + "com.example.car','cover':'" + THUMB + "com.example.car.cover',"
                + "'link':'https://fan.example/ad?store_id=com.example.car'}]");
        AbstractOfferInfo offer = AdLoad.run(1, new FanAdSource("fan-main", 1)).offers.get(0);

        AdView adView = new AdView(app, R.layout.adlayout);
        adView.inflateOfferView(offer);
        // The asserts below tie red and SERIF to the title, blue to the body, and green to the
        // call-to-action's GradientDrawable background.
        adView.setColors(Color.RED, Typeface.SERIF, Color.BLUE, Typeface.MONOSPACE, Color.GREEN);

        TextView title = (TextView) adView.findViewById(R.id.title);
        TextView body = (TextView) adView.findViewById(R.id.adBody);
        RoundedButton callToAction = (RoundedButton) adView.findViewById(R.id.callToAction);
        assertEquals("Fast Car", title.getText().toString());
        assertEquals("Drive it now", body.getText().toString());
        assertEquals("Install", callToAction.getText().toString());
        assertEquals(View.VISIBLE, adView.findViewById(R.id.sponsorized).getVisibility());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Typeface.SERIF, title.getTypeface());
        assertEquals(Color.BLUE, body.getCurrentTextColor());
        assertEquals(Color.GREEN, ((GradientDrawable) callToAction.getBackground()).getColor().getDefaultColor());
        ImageView icon = (ImageView) adView.findViewById(R.id.icon);
        ImageView cover = (ImageView) adView.findViewById(R.id.coverImage);
        // Thumbnails load asynchronously, so this polls up to 200 rounds of AdLoad.idle(50) until
        // both images come from the server.
        for (int i = 0; i < 200 && !(fromServer(icon.getDrawable()) && fromServer(cover.getDrawable())); i++)
            AdLoad.idle(50);
        assertEquals(true, fromServer(icon.getDrawable()));
        assertEquals(true, fromServer(cover.getDrawable()));

        SlnOfferInfo sln = new SlnOfferInfo("com.example.game", "hub", "Game", "Play", THUMB + "com.example.game", 1f, 5, "market://details?id=com.example.game");
        // The same AdView is reused, so the previous FAN content must be replaced, not kept.
        adView.inflateOfferView(sln);
        assertEquals(View.GONE, adView.findViewById(R.id.sponsorized).getVisibility());
        // An SLN offer's button reads Download whatever text was passed to its constructor.
        assertEquals("Download", ((TextView) adView.findViewById(R.id.callToAction)).getText().toString());
    }

    @Test
    public void aReusedViewReleasesTheOldOfferAndCountsOneImpressionPerOffer() throws Exception {
        AdLoad.serveAds("[{'network':'FAN','title':'Fast Car','link':'https://fan.example/ad'}]");
        final AbstractOfferInfo fan = AdLoad.run(1, new FanAdSource("fan-main", 1)).offers.get(0);
        AdView adView = new AdView(app, R.layout.adlayout);
        adView.inflateOfferView(fan);
        assertTrue(adView.hasOnClickListeners());
        // An empty slot: nothing to show or tap
        adView.inflateOfferView(null);
        // Inflating null must also remove the click listener, so an empty slot cannot be tapped.
        assertFalse(adView.hasOnClickListeners());
        assertEquals("", ((TextView) adView.findViewById(R.id.title)).getText().toString());

        SlnOfferInfo sln = new SlnOfferInfo("com.example.game", "hub", "Game", "Play", THUMB + "com.example.game", 1f, 5, "market://details?id=com.example.game");
        adView.inflateOfferView(sln);
        FrameLayout root = new FrameLayout(app);
        // The view is attached inside a started activity, so the attach and detach below go
        // through a real window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
        root.addView(adView);
        root.removeView(adView);
        root.addView(adView);
        // Two attachments of the same offer count a single impression.
        assertEquals(1, sln.impressions);

        // Released on a thread with a looper of its own, a FAN offer leaves that looper running
        HandlerThread thread = new HandlerThread("ads");
        thread.start();
        final CountDownLatch done = new CountDownLatch(1);
        Handler handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            public void run() {
                View view = new View(app);
                // An empty list is passed as the clickable views; register and unregister both run
                // on the HandlerThread.
                fan.registerViewForInteraction(view, new ArrayList<View>());
                fan.unregisterViewForInteraction(view);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // sendEmptyMessage returns false once the looper is quitting, so true proves the
        // unregister did not stop it.
        assertTrue(handler.sendEmptyMessage(0));
        thread.quit();
    }

    /** The offer server's thumbs are 64 x 64; the placeholders are smaller. */
    private static boolean fromServer(Drawable drawable) {
        // A null or non-bitmap drawable counts as a placeholder.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 64;
    }
}
