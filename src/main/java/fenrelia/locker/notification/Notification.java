/*
 * Defines the action names, extra keys and plugin package used to exchange notification intents,
 * together with a few static helpers for those intents. WakeUpHelper keeps the time of the last
 * wake-up it accepted and posts a Runnable on its Handler that turns the screen off after a delay.
 * Wake-ups that come while the screen is on, or within WAKEUP_DELTA of the previous one, are
 * ignored. To turn the screen off, it starts an activity in a separately installed package, and
 * clear cancels any turn-off that is still pending.
 */
package fenrelia.locker.notification;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;

import fenrelia.library.tool;
import fenrelia.locker.R;
import fenrelia.logger.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class Notification {
    /**
     * Unique tag for this class
     */
    public static final String TAG = "Notification";
    /**
     * Used to request to our receiver to remove a notification
     */
    public static final String ACTION_REMOVE_NOTIFICATION = "fenrelia.smartlauncher.removeNotification";
    /**
     * Used to request to our receiver to refresh all notifications
     */
    public static final String ACTION_REFRESH_NOTIFICATIONS = "fenrelia.smartlauncher.refreshNotifications";
    /**
     * The Application that requested the refresh
     */
    public static final String EXTRA_REQUESTEDBY = "requested_by";
    /**
     * Main notification action
     */
    public static final String ACTION_MAIN = "fenrelia.smartlauncher.notification";
    /**
     * Package of our Plugin
     */
    public static final String PLUGIN_NOTIFICATION = "fenrelia.smartlauncher.notifier";
    /**
     * Extras of ACTION_MAIN: the action code (see getActionLabel) and what NotificationItem takes;
     * ACTION_REMOVE_NOTIFICATION carries the sender, id, tag and key
     */
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_SENDER = "sender";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_NOTIFICATION = "notification";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_KEY = "key";
    /**
     * Id used when a notification has no id
     */
    static final int IGNORE_ID = -1;

    /**
     * @param context
     * @return true if notifications are enabled in the resources
     */
    public static boolean isNotificationEnabled(Context context) {
        // Reads the value from a boolean resource, so it can differ between resource
        // configurations.
        return context.getResources().getBoolean(R.bool.notifications);
    }

    /**
     * @param context
     * @return a PendingIntent to play store
     */
    public static PendingIntent generatePendingIntent(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market:"));
        final Random r = new Random();
        // A random request code makes each call produce its own PendingIntent; FLAG_UPDATE_CURRENT
        // only replaces extras when nextInt happens to repeat an earlier code.
        return PendingIntent.getActivity(context, r.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Turns an EXTRA_ACTION code into a readable name; any code outside 0 to 2 gives Unknown.
     */
    public static String getActionLabel(int type) {
        switch (type) {
            case 0:
                return "ACTION_RESET";
            case 1:
                return "ACTION_INCREASE";
            case 2:
                return "ACTION_SET_TO";
        }

        return "Unknown";
    }

    @SuppressLint("NewApi")
    public static class WakeUpHelper {
        public static final String TAG = "SlLockerNotificationWakeup";

        private static final boolean USE_DIMMER = false;
        /**
         * Smallest gap, in ms, between two accepted wake-ups, measured against lastWakeUp.
         */
        private static final int WAKEUP_DELTA = 11000;
        /**
         * Delay in ms before turningOff runs after wakeUp.
         */
        private static final int DEFAULT_SCREEN_ON_TIME = 5500;
        private PowerManager mPowerManager;
        private Handler mHandler;
        private ContentResolver mContentResolver;
        private ValueAnimator dimmerAnimator;
        private Context mContext;
        /**
         * Packages for which isInBlacklist returns true; Arrays.asList gives a fixed-size list, so
         * adding to it or removing from it throws.
         */
        private List<String> mBlacklist = Arrays.asList("com.android.vending");

        // Runnable turning off the screen
        private Runnable turningOff = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "wakeUpScreen() turning off");
                turnOffScreen();
            }
        };

        /**
         * A value of 0 means no wake-up has been accepted yet, which skips the throttle check.
         */
        long lastWakeUp = 0;
        int oldBrightness;

        public WakeUpHelper(Context context) {
            mContext = context;
            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mHandler = new Handler();
            mContentResolver = mContext.getApplicationContext().getContentResolver();
            // Brightness read once at construction; it is 0 when the setting cannot be found.
            oldBrightness = getCurrentBrightness();
        }

        public void wakeUp() {
            wakeUpScreen(DEFAULT_SCREEN_ON_TIME);
        }

        /**
         * Schedules turning the screen off after the given time, unless the
         * screen is already on or the last wake-up was too recent
         *
         * @param screenOnTimeMillisec
         */
        public void wakeUpScreen(int screenOnTimeMillisec) {
            Log.d(TAG, "wakeUpScreen() ");

            // When the screen is already on, no turn-off is scheduled, so the delayed turn-off
            // only follows a wake-up of a dark screen.
            if (tool.isScreenOn(mPowerManager)) {
                Log.d(TAG, "wakeUpScreen() screen already on");
                return;
            } else {
                long now = System.currentTimeMillis();
                // With the last wake-up at 10000 ms, a call at 18000 is ignored because 8000 <
                // 11000, while a call at 21000 passes because the gap is exactly 11000.
                if (lastWakeUp != 0 && (now - lastWakeUp) < WAKEUP_DELTA) {
                    Log.d(TAG, "wakeUpScreen() previous wakeup too recent");
                    return;
                }
                Log.d(TAG, "wakeUpScreen() turning on");

                // Only accepted calls move the timestamp, so ignored calls do not push the
                // throttle window further out.
                lastWakeUp = now;

                mHandler.postDelayed(turningOff, screenOnTimeMillisec);
            }
        }

        /**
         * Turns off the screen
         */
        public boolean turnOffScreen() {
            // Starts the lock activity of the other package with action=lock;
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it. Returns
            // false when the package is missing or the start throws.
            if (tool.isInstalled(mContext, "fenrelia.smartlauncher.extratool")) {
                final Intent screenOffIntent = new Intent().setClassName("fenrelia.smartlauncher.extratool", "fenrelia.smartlauncher.adminenabler.MainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("action", "lock");
                try {
                    mContext.startActivity(screenOffIntent);
                    return true;
                } catch (Exception e) {
                    Log.w(TAG, "Unable to turn screen off");
                }
            } else {
                Log.w(TAG, "fenrelia.smartlauncher.extratool" + " not foud!");
            }

            return false;
        }

        public void clear() {
            // Removes every pending post of turningOff from the Handler's queue.
            mHandler.removeCallbacks(turningOff);
        }

        @RequiresPermission(Manifest.permission.WRITE_SETTINGS)
        private void setBrightness(int value) {
            Log.d(TAG, "setBrightness: " + value);
            // Writing system settings needs the WRITE_SETTINGS permission declared in the
            // annotation.
            Settings.System.putInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS, value);
        }

        private int getCurrentBrightness() {
            int currentBrightness = 0;
            try {
                // When the setting is missing, the exception is caught and the method returns 0.
                currentBrightness = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return currentBrightness;
        }

        public boolean isInBlacklist(String packageName) {
            return mBlacklist.contains(packageName);
        }
    }
}
