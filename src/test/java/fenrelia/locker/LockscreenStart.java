/*
 * Runs the lock screen end to end under Robolectric with native graphics. It starts the offer
 * server and plants a battery state, then launches the launcher activity and builds the very
 * service that activity asked to start. Next it advances both the looper clock and real time until
 * ads arrive or a limit is hit, then draws the window to a PNG and prints the visible fields. The
 * helpers text, texts and collect only read views that the service already built, so they must run
 * after that view tree exists.
 */
package fenrelia.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fenrelia.locker.blackHole.ClonedStone;
import fenrelia.testing.OfferHub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start, run by ./start (README, "Start") and not by the tests: with the offer
 * server stand-in running, it launches blackHole.LaunchActivity as a launcher does, starts the
 * service that it asks for, lets the clock run a few seconds, writes target/lockscreen.png and
 * prints what the lock screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockscreenStart {

    /**
     * Steps must stay in this order: the server before the service asks for ads, and the battery
     * broadcast before the service exists.
     */
    @Test
    public void start() throws Exception {
        // The ad views filled in below come from this server, so it has to be up before the
        // service is created.
        OfferHub.start();
        Application app = RuntimeEnvironment.getApplication();
        // The battery state that a device's system always holds
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        // setup() runs create, start and resume, during which the activity requests its service.
        Robolectric.buildActivity(fenrelia.locker.blackHole.LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Takes the exact intent the activity started, extras included, so the service starts as
        // it would on a device.
        Intent service = shadowOf(app).getNextStartedService();
        // create() comes before startCommand, as on a device; flags 0 and start id 1 stand for a
        // first plain start.
        ClonedStone lock = Robolectric.buildService(ClonedStone.class, service).create().startCommand(0, 1).get();

        // The clock runs a few seconds, and the ad waterfall (here the offer server) answers
        ViewGroup ads = (ViewGroup) lock.findViewById(R.id.upperContainer);
        // Runs at least 30 rounds (3 s) and at most 100 (10 s), stopping after round 30 once an ad
        // view exists: an ad at round 12 still waits until 30, and no ad ends at 100.
        for (int i = 0; i < 100 && (i < 30 || ads.getChildCount() == 0); i++) {
            // idleFor only moves the fake looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The real sleep gives background threads, such as the request to the offer server,
            // wall time to answer.
            Thread.sleep(100);
        }
        // A minute tick makes the clock views refresh; idle() then runs the receivers it queued.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        View root = lock.getDecorView();
        // The bitmap matches the laid-out window size; a window of zero width or height would make
        // createBitmap fail.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/lockscreen.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Lock screen, drawn to target/lockscreen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        System.out.println("  time          " + text(lock, R.id.hours) + ":" + text(lock, R.id.minutes));
        System.out.println("  date          " + text(lock, R.id.date));
        System.out.println("  weekday       " + text(lock, R.id.weekday));
        System.out.println("  battery       " + lock.getBatteryLevel() + "%");
        System.out.println("  next alarm    " + text(lock, R.id.alarm));
        System.out.println("  next event    " + text(lock, R.id.nextevent));
        ViewGroup list = (ViewGroup) lock.findViewById(R.id.notificationList);
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("  notification  " + texts(list.getChildAt(i)));
        // No title view means the ad container holds no ad, which prints "(none)".
        View title = ads.findViewById(R.id.title);
        System.out.println("  ad            " + (title == null ? "(none)" : ((TextView) title).getText()));
    }

    /**
     * Prints "(none)" for a hidden or gone view, and turns newlines into spaces so each field
     * stays on one line.
     */
    private static String text(ClonedStone lock, int id) {
        TextView view = (TextView) lock.findViewById(id);
        return view.getVisibility() != View.VISIBLE ? "(none)" : view.getText().toString().replace('\n', ' ');
    }

    /**
     * Joins every text found in one notification row with " / ", in layout order.
     */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" / ", texts);
    }

    /**
     * Walks the tree depth first; TextView subclasses such as buttons count as well, and views
     * that are neither a TextView nor a group add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
