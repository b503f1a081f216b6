package fenrelia.locker;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import fenrelia.library.tool;
import fenrelia.locker.ads.GlobalAdProvider;
import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <b>UI oriented</b>
 * Base lock screen holding the shared logic: clock, battery, PIN entry and PIN recovery.
 */
@SuppressLint("NewApi")
public abstract class LockScreen extends LockScreenBase {
    private static final String TAG = "LockScreen"; // Tag for debug messages

    // Short costants
    static final short DISMISS_PENDINGINTENT_WRONG_PIN = 30 * 1000; // Time to dismiss afterUnlockPendingIntent in case of wrong pin

    // Feature switches
    public static boolean FEATURE_CLOCK = true; // Show clock
    public static final boolean FEATURE_MUSIC = true; // Music features
    public static final boolean FEATURE_NOTIFICATION = true; // Notification features

    public static boolean lockVolumeKey = true;

    public static int mainLayoutResId = R.layout.activity_main;

    public static final boolean SCREENSHOT_MODE = false;
    public static final int MIN_WRONG_PIN_RECOVERY = 3;

    private static final boolean DISMISS_SYSTEM_DIALOGS = true; // Send an intent that dismisses system dialogs on unlock

    public static final long VIBRATOR_TIME_TAP = 30; // Vibration length for a tap

    // Volume key sequence that unlocks the screen when it is not protected by the PIN
    static final int[] RECOVERY_SEQUENCE =
            {
                    KeyEvent.KEYCODE_VOLUME_DOWN,
                    KeyEvent.KEYCODE_VOLUME_UP,
                    KeyEvent.KEYCODE_VOLUME_UP,
                    KeyEvent.KEYCODE_VOLUME_UP,
                    KeyEvent.KEYCODE_VOLUME_DOWN,
                    KeyEvent.KEYCODE_VOLUME_DOWN,
                    KeyEvent.KEYCODE_VOLUME_UP,
            };
    public static boolean testNotification = false;
    public GlobalAdProvider adsProvider;
    /**
     * Whether the PIN protects the lock screen
     */
    public boolean securityProtected = false;
    public WallpaperHelper mWallpaperHelper;
    public CryptoPreferences mCryptoPreferences;
    /**
     * Vibrate on key presses
     */
    public boolean hapticfeedback = true;
    /**
     * Whether the music widget is enabled
     */
    public boolean musicWidgetEnabled = true;
    public Typeface notificationFont = null;
    /**
     * Number of consecutive wrong codes
     */
    protected int wrongPinCount = 0;
    public boolean showStatusBar;
    public Pages currentPage; // Keep current page of lockcreen
    public PendingIntent afterUnlockPendingIntent;
    /**
     * Action to dismiss the pendingintent
     */
    protected final Runnable dismissPendingIntentRunnable = new Runnable() {
        @Override
        public void run() {
            afterUnlockPendingIntent = null;
        }
    };
    /**
     * Locale used to format the clock
     */
    protected Locale locale;
    View pinPage;
    View pinRecoveryPage;
    /**
     * Enables security after the configured delay
     */
    private Runnable enableSecurityRunnable;
    /**
     * Vibrator
     */
    private Vibrator myVib;

    @NonNull
    public static String getHourFormat(boolean b24) {

        String hourformat;
        if (b24) hourformat = "HH:mm";
        else
            hourformat = "h:mm a";
        return hourformat;
    }

    /**
     * ClockFormat 1 forces 12-hour and 2 forces 24-hour; any other value, including the default
     * -1, follows the system setting.
     */
    public static boolean isTimeFormat24(Context context) {
        boolean b24 = DateFormat.is24HourFormat(context);
        int mode = Pref.getInt(context, "ClockFormat", -1);
        switch (mode) {
            case 1:
                b24 = false;
                break;

            case 2:
                b24 = true;
                break;
        }
        return b24;
    }

    @Override
    protected void createLockscreen() {
        Log.d(TAG, "createLockscreen()");
        // Init of sharedpreferences
        hapticfeedback = Pref.getBoolean(this, "hapticFeedback", true);

        musicWidgetEnabled = Pref.getBoolean(this, "musicWidget", true);
        lockVolumeKey = Pref.getBoolean(getBaseContext(), "lockVolumeKey", LockScreen.lockVolumeKey);
        // Any value other than 0 shows the status bar.
        showStatusBar = Pref.getInt(getBaseContext(), "statusBarVisibility", 0) != 0;

        // PIN security is on when a PIN is set and the secured system lock screen isn't used
        mCryptoPreferences = new CryptoPreferences(getApplicationContext());
        String pinCode = mCryptoPreferences.getPin();
        // All four must hold: the resource switch, a non-null and non-empty PIN, and the secured
        // system lock screen being off.
        if (getResources().getBoolean(R.bool.securitySystem)
                && pinCode != null 
                && !"".equals(pinCode) 
                && !LaunchActivity.isSecuredLockscreenEnabled(this)) {
            securityProtected = true;
        }

        createMainWindow(mainLayoutResId);

        // Load lockscreen wallpaper
        if (mWallpaperHelper == null) {
            mWallpaperHelper = new WallpaperHelper(getBaseContext());
            mWallpaperHelper.setBackgroundView(mainView);
        }

        mWallpaperHelper.load();

        // Battery updates
        registerReceiver(batteryRefreshReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Re-assure that the screenUnlocked has been received
        registerReceiver(screenUnlockedReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        if (FEATURE_CLOCK) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            registerReceiver(timeChangeReceiver , intentFilter);
            // ACTION_TIME_TICK only fires once a minute, so the clock is filled now instead of
            // waiting up to a minute.
            onTimeTick();
        }

        myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (getResources().getBoolean(R.bool.torch_shortcut)) {
            if (!Pref.getBoolean(this, "torchShortcut", true)) {
                findViewById(R.id.torch).setVisibility(View.GONE);
            }
        }

        if (securityProtected) {
            int delay;
            // The preference is in seconds; for example 5 gives a 5000 ms delay before the PIN is
            // required.
            delay = Pref.get(getBaseContext(), "securitySystemDelay", 0) * 1000;
            // When the runnable already exists, security is turned on again at once instead of
            // waiting for a new delay.
            if (enableSecurityRunnable != null) {
                mHandler.post(enableSecurityRunnable);
            } else if (delay != 0 && !tool.isAtBoot()) {
                enableSecurityRunnable = new Runnable() {
                    @Override
                    public void run() {
                        securityProtected = true;
                        enableSecurity();
                    }
                };
                // During the delay the screen opens without the PIN; the runnable sets the flag
                // back and calls enableSecurity() once the delay ends.
                securityProtected = false;
                mHandler.postDelayed(enableSecurityRunnable, delay);
            }
            // The status bar is locked whenever a PIN was found, even while the delay is running.
            lockStatusBar();
        }

        mainView.setFocusableInTouchMode(true);
        mainView.requestFocus();
        mainView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back key, or tracking of the recovery key sequence
                boolean intercepted = true;
                // Back is handled on key up; all other keys are tracked on key down only.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                } else {
                    // Down
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        keyPressedHystory[keyPressedHystoryIndex] = event.getKeyCode();
                        long timeFromlastPress = System.currentTimeMillis() - firstKeyPressedTime;
                        // Presses must come more than one second apart to count: a matching key
                        // pressed within 1000 ms of the previous press resets the attempt just
                        // like a wrong key.
                        if (keyPressedHystory[keyPressedHystoryIndex] == RECOVERY_SEQUENCE[keyPressedHystoryIndex] && timeFromlastPress > 1000) {
                            keyPressedHystoryIndex++;
                            // After the whole sequence the index always returns to 0, but the
                            // screen unlocks only when the PIN does not protect it.
                            if (keyPressedHystoryIndex == RECOVERY_SEQUENCE.length) {
                                keyPressedHystoryIndex = 0;
                                if (!securityProtected) {
                                    unlock();
                                }
                            }
                        } else {
                            // On a mismatch the current key is stored as position 0 of a new
                            // attempt and matching resumes at position 1.
                            keyPressedHystoryIndex = 0;
                            keyPressedHystory[keyPressedHystoryIndex] = event.getKeyCode();
                            keyPressedHystoryIndex = 1; // Because of the just added 0
                        }
                        firstKeyPressedTime = System.currentTimeMillis();
                    }

                    // Other keys are consumed only when volume keys are locked
                    intercepted = lockVolumeKey;
                }

                return intercepted;
            }
        });

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        // With the secured system lock screen in use, go fullscreen
        if (LaunchActivity.isSecuredLockscreenEnabled(this)) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // Hiding the navigation bar is added only on Lollipop or later.
        if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP))
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        mainView.setSystemUiVisibility(flags);
    }

    /**
     * Return if a security system is enabled
     *
     * @return true if the PIN protects the lock screen
     */
    public boolean isSecurityProtected() {
        return securityProtected;
    }

    protected void enableSecurity() {

    }

    // WORKING METHODS AND TOOLS FOR EVERY SCREEN
    // Case when pin in equal to one stored
    public void onRightCode() {
        wrongPinCount = 0;
        // Finish this activity to let user in
        unlock();
    }

    @CallSuper
    public void onWrongPin() {
        // Setting Pin_display view to pin
        View v = findViewById(R.id.pin_display);
        if (v instanceof TextView) {
            ((TextView) v).setText(currentPin);
        }

        // Drop the pending intent a while after a wrong pin
        if (afterUnlockPendingIntent != null) {
            // Each wrong PIN posts another removal without cancelling earlier ones, so the pending
            // intent is dropped 30 s after the first wrong PIN.
            mHandler.postDelayed(dismissPendingIntentRunnable, DISMISS_PENDINGINTENT_WRONG_PIN);
        }

    }

    /**
     * @param toAdd String representation for a character to add to pin (usually 1 to 9,0)
     */
    public void addKey(String toAdd) {
        // Synchronized for fast pressing

        synchronized (this) {
            currentPin += toAdd;
            ((TextView) findViewById(R.id.pin_display)).setText(currentPin);
            // If user add 4th digit we check if the PIN is right
            if (currentPin.length() > 3) {
                if (PinManager.checkPin(currentPin, mCryptoPreferences)) {
                    onRightCode();
                    currentPin = "";
                } else {
                    vibrate(100);
                    currentPin = "";
                    // currentPin is already empty here, so onWrongPin() clears the display, and
                    // wrongPinCount still holds the previous count while onWrongPin() runs.
                    onWrongPin();
                    wrongPinCount++;
                }
            }
        }

    }

    /**
     * Remove last digit from pin and set pin to labels
     */
    public void backspace() {
        synchronized (this) {
            // Math.max keeps the end index at 0, so backspace on an empty PIN leaves it empty.
            currentPin = currentPin.substring(0,
                    Math.max(0, currentPin.length() - 1));
            ((TextView) findViewById(R.id.pin_display)).setText(currentPin);
        }
    }

    /**
     * Just set pin to empty
     */
    public void clearPin() {
        currentPin = "";
        ((TextView) findViewById(R.id.pin_display)).setText(currentPin);
    }

    /**
     * @param period Vibration length in ms; vibrates only if hapticfeedback is true
     */
    public void vibrate(long period) {
        // myVib is set in createLockscreen(), so this must not be called before it when
        // hapticfeedback is on.
        if (hapticfeedback)
            myVib.vibrate(period);
    }

    // Needs Smart Launcher extra to turn the screen off
    public void turnOffScreen() {
        // The knockOff preference defaults to on only when the extratool package is installed.
        boolean def = false;
        if (tool.isInstalled(getBaseContext(), "fenrelia.smartlauncher.extratool")) {
            def = true;
        }

        if (!Pref.getBoolean(this, "knockOff", def)) {
            return;
        }

        Intent lockIntent = new Intent().setClassName("fenrelia.smartlauncher.extratool",
                "fenrelia.smartlauncher.adminenabler.MainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("action", "lock");
        // If the activity cannot be started the failure is only logged and the screen stays on.
        try {
            startActivity(lockIntent);
        } catch (Exception e) {
            Log.w(TAG, "DoubleTap not works... Is SL extra installed?");
        }
    }

    /**
     * What the battery level was in the last broadcast received
     */
    private int batteryLevel = 50;

    // SCREEN OPERATING METHODS
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Finish this activity
     */
    @CallSuper
    public void unlock() {
        if (adsProvider != null)
            adsProvider.unregisterView();
        // While the unsupported-device alert is active, the first unlock is recorded in the
        // preferences.
        if (displayNotSupportedDeviceAlert)
            Pref.set(this, Pref.KEY_UNLOCKED_ONCE, true);
        if (DISMISS_SYSTEM_DIALOGS)
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // The pending intent is sent before finish(), so the target opens as the lock screen goes
        // away.
        if (afterUnlockPendingIntent != null) {
            Intent i = new Intent();
            try {
                afterUnlockPendingIntent.send(getApplicationContext(), 0, i);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        // Vibrate before finishing
        vibrate(15);
        finish();
        LaunchActivity.closeActivity();
    }

    /**
     * Unlocks the screen
     */
    public void requestUnlock() {
        unlock();
    }

    /**
     * Unlocks the screen and then sends the given pending intent
     *
     * @param pi PendingIntent sent after the unlock
     */
    public final void requestUnlock(PendingIntent pi) {

        // Subclasses override the no-argument requestUnlock(), so the intent must be stored before
        // that call for unlock() to send it.
        afterUnlockPendingIntent = pi;

        requestUnlock();
    }

    @Override
    @CallSuper
    public void onDestroy() {
        mWallpaperHelper.onDestroy();

        // The same switch guards registration in createLockscreen(); it must keep its value in
        // between, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (FEATURE_CLOCK)
            unregisterReceiver(timeChangeReceiver);

        // Unregister battery receiver
        unregisterReceiver(batteryRefreshReceiver);

        // Unregister screenUnlock
        unregisterReceiver(screenUnlockedReceiver);
        // Destroy cryptoPreferences
        mCryptoPreferences.destroy();
        // Any use of mCryptoPreferences after this point throws NullPointerException.
        mCryptoPreferences = null;
        super.onDestroy();
    }

    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.recoverPin) {
                resetPin();
            } else if (v.getId() == R.id.back) {
                onBackPressed();
            } else if (v.getId() == R.id.pin_backspace) {
                backspace();
            } else if (v.getParent() == findViewById(R.id.pin_pad)) {
                addKey(((TextView) v).getText().toString());
            }
        }
    }

    // SCREEN CLOCK AND DATA UPDATING METHODS (TextView)
    public void onTimeTick() {
        TextView clock = ((TextView) findViewById(R.id.clock));
        if (clock != null) {
            String[] currenttime = getClock();
            clock.setText(currenttime[0]);
            clock.setIncludeFontPadding(false);
            TextView ampm = ((TextView) findViewById(R.id.ampm));
            if (ampm != null) {
                ampm.setText(currenttime[1]);
            }
            TextView data = ((TextView) findViewById(R.id.data));
            if (data != null) {
                data.setText(getData());
            }
        }
    }

    public String parseTime(Date pDate) {
        String hourformat = getHourFormat(isTimeFormat24(getBaseContext()));

        // The same ClockFormat value picks the locale: 12-hour uses US, 24-hour uses Italy,
        // otherwise the device locale. The locale field is overwritten on every call.
        int mode = Pref.getInt(getBaseContext(), "ClockFormat", -1);
        switch (mode) {
            case 1:
                locale = Locale.US;
                break;

            case 2:
                locale = Locale.ITALY;
                break;

            default:
                locale = Locale.getDefault();
                break;
        }

        SimpleDateFormat af = new SimpleDateFormat(hourformat, locale);
        return af.format(pDate);

    }

    /**
     * @return Array with the current time [0] and the am/pm marker [1]
     */
    public String[] getClock() {
        String[] currenttime = new String[2];
        Calendar c = Calendar.getInstance();

        // Dots become colons, for example "10.30" becomes "10:30", before the time and the marker
        // are split.
        String parsedTime = parseTime(c.getTime()).replaceAll("[.]", ":");

        String timeOnly;
        try {
            timeOnly = parsedTime.replaceAll("[^\u0966-\u096f\u0660-\u0669\u06f0-\u06f90-9:]", "");
        }
        catch(Exception e){
            // Used only when the pattern above throws; this keeps everything except ASCII letters.
            timeOnly = parsedTime.replaceAll("[A-Za-z]",""); // Fallback: strip letters only
        }

        currenttime[0] = timeOnly;
        // Only ASCII letters remain, for example "9:05 PM" gives "PM"; in 24-hour format the
        // marker is empty.
        currenttime[1] = parsedTime.replaceAll("[^A-Za-z]", "");
        return currenttime;
    }

    public String getData() {
        String date = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
        // Use shorter formats when the date is too long
        if (date.length() > 25) {
            date = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE);
        }
        if (date.length() > 25) {
            date = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY);
        }
        return date;
    }

    @SuppressLint("WrongViewCast")
    public void setBattery(int level, boolean isCharging) {
        // Find battery in this view
        TextView battery = ((TextView) findViewById(R.id.battery));
        if (battery != null) {
            if (isCharging) {
                // Set the level text
                battery.setText(level + "%");

                // Create blink animation
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                // Fading from opaque to clear in 1 s and then reversing makes one full blink last
                // 2 s, repeated until clearAnimation().
                aa.setRepeatCount(Animation.INFINITE);
                aa.setDuration(1000);
                aa.setRepeatMode(Animation.REVERSE);
                battery.startAnimation(aa);

            } else {
                // Change text and stop blinking
                battery.setText(level + "%");
                battery.clearAnimation();
            }

        }
    }

    public void setBattery(int level) {
        setBattery(level, false);
    }

    // SHAREDPREFERENCES PROPERTIES UPDATING METHODS
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        switch (key) {
            case "LockscreenBackground":

                mWallpaperHelper.load();
                break;

            case "hotwordsDetection":
                // A change to this preference closes the lock screen without going through
                // unlock().
                finish();
                break;

            case "hapticFeedback":
                hapticfeedback = Pref.getBoolean(this, "hapticFeedback", true);
                break;

            case "musicWidget":
                musicWidgetEnabled = Pref.getBoolean(this, "musicWidget", true);
                findViewById(MusicWidget.ID).setEnabled(musicWidgetEnabled);
                break;

        }

    }

    public void onBackPressed() {
        // Hide recovery page
        vibrate(VIBRATOR_TIME_TAP);
        hideRecovery();
    }

    public void hideRecovery() {
        // Add here other pages
        if (currentPage == Pages.recoveryPin) {
            currentPage = Pages.pin;
            pinPage.setVisibility(View.VISIBLE);
            pinRecoveryPage.setVisibility(View.GONE);
        }
    }

    // Show the pin recovery page
    public void resetPin() {
        clearPin();
        vibrate(VIBRATOR_TIME_TAP);
        // Set current page to emergency reset
        currentPage = Pages.recoveryPin;

        // Get Views
        if (pinPage == null)
            pinPage = findViewById(R.id.pin_page);
        if (pinRecoveryPage == null)
            pinRecoveryPage = findViewById(R.id.pin_recovery_page);

        // Hide the pin page
        pinPage.setVisibility(View.GONE);
        pinRecoveryPage.setVisibility(View.VISIBLE);

        // Set intro msg
        TextView msg = (TextView) pinRecoveryPage.findViewById(R.id.pin_recovery_msg);
        TextView recoverycode = (TextView) pinRecoveryPage.findViewById(R.id.recoverycode);

        // Checks if we need to reset pin via email or through code
        if (mCryptoPreferences.isEmailSet() && tool.areWeOnline(getApplicationContext())) {
            final String email = mCryptoPreferences.getEmail();
            recoverycode.setText(email);
            recoverycode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); // Set text bigger than standard
            recoverycode.setTypeface(null, Typeface.BOLD);
            msg.setText(R.string.recoverPinByMail);

            Button recoverButton = ((Button) pinRecoveryPage.findViewById(R.id.pin_recovery_button_recover));
            recoverButton.setVisibility(View.VISIBLE);
            recoverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate(VIBRATOR_TIME_TAP);
                    // Execute background pin reset with email
                    final PinManager.ResetPin resetPinTask = new PinManager.ResetPin();
                    resetPinTask.execute(getApplicationContext(), email);

                    // Set views visibility
                    pinPage.setVisibility(View.VISIBLE);
                    pinRecoveryPage.setVisibility(View.GONE);
                }
            });
        } else {
            // Offline: show a recovery code and store the matching emergency pin
            final RecoveryPin mRecoveryPin = new RecoveryPin();
            recoverycode.setText(mRecoveryPin.getRecoveryPin());
            // Set recovery message
            msg.setText(String.format(getString(R.string.recoverPinByCode), getString(R.string.recovery_page)));
            Log.d(TAG, "resetPinOffline");
            // The emergency PIN is committed as soon as the code is shown, so each visit to this
            // page stores a new one.
            mCryptoPreferences.setEmergencyPin(mRecoveryPin.getNewPin());
            mCryptoPreferences.commit();
        }
    }

    /**
     * Called when screen get turned off.
     */
    @Override
    public void onScreenOff() {
        super.onScreenOff();

        if (mWallpaperHelper != null)
            mWallpaperHelper.onScreenOff();
    }

    /**
     * Called when screen get turned on.
     */
    @Override
    public void onScreenOn() {
        super.onScreenOn();

        if (mWallpaperHelper != null)
            mWallpaperHelper.onScreenOn();
    }

    // Recent key presses, matched against RECOVERY_SEQUENCE
    int[] keyPressedHystory = new int[RECOVERY_SEQUENCE.length];
    int keyPressedHystoryIndex = 0;
    long firstKeyPressedTime = 0;

    /**
     * Updates the clock on every time tick.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            onTimeTick();
        }
    };

    /**
     * Unlocks when the user passes the system lock screen, if the secured
     * system lock screen is enabled
     */
    private final BroadcastReceiver screenUnlockedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // This unlocks only when the secured system lock screen is in use; otherwise
            // dismissing the system lock screen leaves this screen up.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                if (LaunchActivity.isSecuredLockscreenEnabled(LockScreen.this)) {
                    unlock();
                }
            }
        }
    };

    /**
     * The current digits
     */
    private String currentPin = "";
    /**
     * Battery levels broadcast management
     */
    private final BroadcastReceiver batteryRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            if (level != -1 && scale != -1) {
                // For example a level of 45 on a scale of 50 gives 90; the result is truncated,
                // and if either extra is missing the previous value (50 at start) is kept.
                batteryLevel = (int) ((level / (float) scale) * 100);
            }

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery also counts as charging, so the level keeps blinking while plugged in
            // at 100%.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;

            setBattery(batteryLevel, isCharging);
        }
    };

    public void startCalendarActivity(Context context) {
        String[][] calendarImpls = {
                {"com.google.android.calendar", "com.android.calendar.AllInOneActivity"},
                {"com.android.calendar", "com.android.calendar.AllInOneActivity"},
                {"com.android.calendar", "com.android.calendar.LaunchActivity"},
        };

        // The loop stops at the first entry whose activity is installed; entries that the device
        // lacks are skipped.
        for (String[] calendarImpl : calendarImpls) {
            try {
                Intent myIntent = new Intent(Intent.ACTION_MAIN);
                myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.setClassName(calendarImpl[0], calendarImpl[1]);
                if (getPackageManager().resolveActivity(myIntent, 0) == null)
                    continue;
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this, (int) (Math.random() * 10451), myIntent, 0);
                requestUnlock(pendingIntent);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public void startAlarmActivity(Context context) {
        String[][] clockImpls = {
                {"com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                {"com.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.android.deskclock", "com.android.deskclock.AlarmsMainActivity"},
                {"com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                {"com.sonyericsson.organizer", "com.sonyericsson.organizer.deskclock.DeskClock"},
                {"com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer"},
                {"com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"},
                {"com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}
        };

        for (String[] clockImpl : clockImpls) {
            try {
                Intent myIntent = new Intent(Intent.ACTION_MAIN);
                myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.setClassName(clockImpl[0], clockImpl[1]);
                if (getPackageManager().resolveActivity(myIntent, 0) == null)
                    continue;
                PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 10451), myIntent, 0);
                requestUnlock(pendingIntent);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unregisterView() {

    }

    protected abstract void setFitSystemWindow();

    public enum Pages {main, pin, recoveryPin}
}
