/*
 * Abstract service that draws the lock screen as an overlay window rather than as an activity.
 * onCreate sets up the window manager, the display metrics and a screen on/off receiver, and it
 * subscribes to preference changes when the subclass implements the listener. onStartCommand calls
 * the subclass's createLockscreen only while no main view exists; createLockscreen is expected to
 * call createMainWindow, which the rotation methods depend on. finish and onDestroy both remove
 * whatever windows are still attached.
 */
package fenrelia.locker;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import fenrelia.library.tool;
import fenrelia.logger.Log;

/**
 * A Service that shows the lock screen as a full-screen window over the keyguard.
 */
@SuppressLint("NewApi")
public abstract class LockScreenBase extends Service {
    private static final String TAG = "LockScreenBase";

    /**
     * Whether the unsupported-device alert is active
     */
    public boolean displayNotSupportedDeviceAlert = false;
    public View mainView;
    public WindowManager.LayoutParams currentWindowParams;
    /**
     * The handler is bound to the main looper, so posted work runs on the UI thread whichever
     * thread posts it.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public SimpleDisplayMetrics mSimpleDisplayMetrics;
    private WindowManager mWindowManager;
    private View statusBarView;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action the filter lets through, which here can only be SCREEN_ON, goes to
            // onScreenOn.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
                onScreenOff();
            else
                onScreenOn();
        }
    };

    protected abstract void createLockscreen();

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mSimpleDisplayMetrics = new SimpleDisplayMetrics(getResources());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
        // The subscription is made only when a subclass implements the listener interface;
        // onDestroy unregisters under the same test, so the two stay paired.
        if (this instanceof SharedPreferences.OnSharedPreferenceChangeListener)
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(
                    (SharedPreferences.OnSharedPreferenceChangeListener) this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command does not build a second lock screen while the first view
        // exists.
        if (mainView == null)
            createLockscreen();
        // START_STICKY asks the system to recreate the service after it is killed, so the lock
        // screen returns.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private int windowType() {
        // Android O and later use TYPE_APPLICATION_OVERLAY for app overlays; earlier versions use
        // TYPE_SYSTEM_ERROR.
        return tool.atLeast(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    /**
     * Inflates the layout with this service as context and shows it as a full-screen window
     */
    protected void createMainWindow(int layout) {
        // The view is inflated with no parent because the window manager becomes its parent in
        // addView.
        mainView = LayoutInflater.from(this).cloneInContext(this).inflate(layout, null);
        // FLAG_SHOW_WHEN_LOCKED shows the window over the keyguard, and FLAG_LAYOUT_IN_SCREEN lays
        // it out over the whole screen. The window is not marked not-focusable, so it can take
        // input.
        currentWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, windowType(),
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mainView, currentWindowParams);
    }

    public View getDecorView() {
        return mainView;
    }

    public View findViewById(int id) {
        return mainView == null ? null : mainView.findViewById(id);
    }

    /**
     * Lays a strip that eats every touch over the status bar
     */
    public void lockStatusBar() {
        // A second call does nothing while the strip already exists.
        if (statusBarView != null)
            return;
        // The height comes from the platform's own status bar dimension. When that resource is
        // missing, 24 dp is used instead, for example 72 px at density 3.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : tool.dpToPx(24);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                height, windowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        statusBarView = new View(this);
        // Returning true consumes every touch that lands on the strip.
        statusBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mWindowManager.addView(statusBarView, params);
    }

    public void lockRotation() {
        // Fixes the window to whichever orientation, landscape or portrait, the current
        // configuration reports. It requires createMainWindow to have run first, since it updates
        // that window.
        currentWindowParams.screenOrientation = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mWindowManager.updateViewLayout(mainView, currentWindowParams);
    }

    public void unlockRotation() {
        // UNSPECIFIED hands the choice of orientation back to the system.
        currentWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        mWindowManager.updateViewLayout(mainView, currentWindowParams);
    }

    public void onScreenOff() {
        Log.d(TAG, "onScreenOff");
    }

    public void onScreenOn() {
        Log.d(TAG, "onScreenOn");
    }

    private void removeWindows() {
        // The attached checks let this run twice, once from finish and again from onDestroy,
        // without trying to remove a view that is already detached.
        if (mainView != null && mainView.isAttachedToWindow())
            mWindowManager.removeView(mainView);
        if (statusBarView != null && statusBarView.isAttachedToWindow())
            mWindowManager.removeView(statusBarView);
    }

    /**
     * Removes the windows and stops the service
     */
    public void finish() {
        removeWindows();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        if (this instanceof SharedPreferences.OnSharedPreferenceChangeListener)
            PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(
                    (SharedPreferences.OnSharedPreferenceChangeListener) this);
        removeWindows();
        super.onDestroy();
    }

    public static class SimpleDisplayMetrics {
        /**
         * Height of the navigation bar in portrait, 0 without one
         */
        public int softBarHeightPortrait = 0;

        SimpleDisplayMetrics(Resources res) {
            int show = res.getIdentifier("config_showNavigationBar", "bool", "android");
            int height = res.getIdentifier("navigation_bar_height", "dimen", "android");
            // The height is used only when the platform says a navigation bar is shown and both
            // resources exist; otherwise it stays 0.
            if (show > 0 && res.getBoolean(show) && height > 0)
                softBarHeightPortrait = res.getDimensionPixelSize(height);
        }
    }
}
