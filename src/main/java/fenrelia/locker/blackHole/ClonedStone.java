/*
 * Draws a lock screen whose foreground frame is dragged or flung upward to reveal the area behind
 * it, which leads either to unlock or, when a PIN is set, to the PIN pad. Each touch on the frame
 * first goes to a GestureDetector that handles flings and double taps. Touches it does not consume
 * go to a manual drag tracker, which moves the frame and picks the slide direction on release. The
 * shared touchEnabled and pexit flags block input during timed slides and after unlock.
 * createLockscreen must run first: it looks up the views, wires the listeners and starts
 * AsyncEvents, which reads the next alarm and calendar event off the UI thread and posts them to
 * the date area.
 */
package fenrelia.locker.blackHole;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import fenrelia.library.tool;
import fenrelia.locker.CalendarHelper;
import fenrelia.locker.LockScreen;
import fenrelia.locker.LockscreenContext;
import fenrelia.locker.MusicWidget;
import fenrelia.locker.Torch;
import fenrelia.locker.WallpaperHelper;
import fenrelia.locker.ads.GlobalAdProvider;
import fenrelia.locker.notification.NotificationList;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ClonedStone extends LockScreen implements SharedPreferences.OnSharedPreferenceChangeListener {
    protected static final String TAG = "BottomSlider";
    protected GestureDetector gd;
    ScrollingLayout frame;
    Torch torch;
    ImageView torchIndicator;
    /**
     * Pixels kept out of reach at the top of the drag range: 0 without security, and the maxSlide
     * dimension once enableSecurity has run.
     */
    int maxSlide;
    /**
     * Set by unlock; the next touch that gets past the gesture detector then finishes the screen.
     */
    boolean pexit = false;
    /**
     * startX, startY and framePosition are captured on ACTION_DOWN as raw screen coordinates and
     * the frame value, and every later move is measured from them.
     */
    int startX;
    int startY;
    int framePosition;
    /**
     * Height of the background view, read again on each ACTION_DOWN and used for the release
     * thresholds.
     */
    int height;

    long lasttime = 0;
    int lasty = 0;
    protected View mBackground;
    protected View mBackPanel;
    private boolean mShowAlarm;
    private boolean mShowNextEvent;
    private NotificationList mNotificationList;
    private AsyncEvents mAsyncEvents;
    /**
     * Cleared for the length of a programmatic slide so that a drag cannot fight the animation; a
     * delayed runnable sets it back.
     */
    private boolean touchEnabled = true;
    public static final int MIN_WRONG_PIN_RECOVERY = 0;

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Highest pointer count seen since the last accepted ACTION_DOWN; it only grows until that
        // reset.
        int totaltouch;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (touchEnabled) {
                // When the wake-up feature is on, any touch-down clears the notification list's
                // pending wake-up state.
                if (NotificationList.wakeUpEnabled && event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    mNotificationList.mWakeUpHelper.clear();

                // Flings and double taps consumed by the detector skip the manual drag handling.
                if (gd.onTouchEvent(event))
                    return true;

                if (pexit) {
                    finish();
                    return true;
                }

                totaltouch = Math.max(totaltouch, event.getPointerCount());

                // Once a second finger has appeared, every later event except ACTION_DOWN drops a
                // raised frame back down and is refused, so a multi-finger touch never drags it.
                if (totaltouch > 1 && event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (frame.getValue() != 0) {
                        frame.slideDown();
                    }
                    return false;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Refuses a touch when its distance to the frame's bottom edge is
                            // smaller than the frame's current value.
                            if (((frame.getValue() > (frame.getHeight() - event.getY()))))
                                return false;

                            if (event.getActionIndex() <= 1) {

                                // Resets the multi-touch tracker and records where this gesture
                                // starts.
                                totaltouch = event.getPointerCount();
                                framePosition = frame.getValue();
                                startX = (int) event.getRawX();
                                startY = (int) event.getRawY();

                                frame.setInitialPosition(startX, startY);

                                height = ClonedStone.this.findViewById(R.id.background).getHeight();

                                lasttime = System.currentTimeMillis();
                                lasty = (int) event.getRawY();

                            } else {
                                return false;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // On release the final direction is chosen. Example: with an 1800 px
                            // background, a drag farther than 600 px slides up. Otherwise a frame
                            // whose value was under 900 at touch-down slides back down, and one at
                            // or above 900 slides up.
                            int offsetY = getDistance(startX, startY, event.getRawX(), event.getRawY());
                            if (offsetY > height / 3) {
                                //Pagina su
                                frame.slideUp(500);
                            } else if (offsetY < -tool.dpToPx(20)) {
                                //Pagina giu'
                                frame.slideDown(500);
                            } else
                            //Controlla da dove e' stato mollato
                            if (framePosition < height / 2) {
                                frame.slideDown();
                            } else {
                                frame.slideUp(500);
                            }
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            return true;
                    }

                    // A new touch and a drag both place the frame at the dragged distance
                    int newposition = framePosition + getDistance(startX, startY, event.getRawX(), event.getRawY());

                    // Clamps to the range from 0 to the frame height minus maxSlide; a 1000 px
                    // frame with maxSlide 200 stops at 800.
                    if (newposition > frame.getHeight() - maxSlide) {
                        newposition = frame.getHeight() - maxSlide;
                    }

                    if (newposition < 0) {
                        newposition = 0;
                    }

                    frame.setY(newposition);
                }
            }
            // While touchEnabled is false, events are still consumed, so they are swallowed rather
            // than passed on.
            return true;
        }
    };

    @Override
    @SuppressLint("InlinedApi")
    protected void createLockscreen() {
        // The helper is built only once. Its setWallpaper does nothing until the background views
        // are looked up below, then paints the back panel with the stored average color.
        if (mWallpaperHelper == null)
            mWallpaperHelper = new WallpaperHelper(getBaseContext()) {
                @Override
                public void setWallpaper(Drawable d) {
                    if (mBackground == null || mBackPanel == null)
                        return;
                    mBackground.setBackgroundDrawable(d);

                    int paletteColor = Pref.getInt(ClonedStone.this.getBaseContext(), Pref.KEY_AVERAGECOLOR, 0xff000000);
                    // Opaque black is the stored default, so a missing average color gives dark
                    // grey instead of black.
                    if (paletteColor == 0xff000000)
                        paletteColor = 0xff333333;
                    mBackPanel.setBackgroundColor(paletteColor);
                }
            };


        super.createLockscreen();

        // Security sets the drag ceiling here, while frame is still unset, so the slide-down step
        // in enableSecurity does not run.
        if (securityProtected)
            enableSecurity();
        else
            maxSlide = 0;

        mShowAlarm = Pref.getBoolean(this, Pref.KEY_NEXT_ALARM, true);
        mShowNextEvent = Pref.getBoolean(this, Pref.KEY_SHOW_EVENTS, true);

        frame = (ScrollingLayout) findViewById(R.id.frame);
        mNotificationList = (NotificationList) frame.findViewById(R.id.notificationList);
        frame.setOnTouchListener(onTouchListener);
        torch = new Torch();
        torchIndicator = ((ImageView) frame.findViewById(R.id.torch));
        // Starts the indicator in step with the current torch state.
        if (torch.isLightOn()) {
            torchIndicator.setImageResource(R.drawable.act_torch_on);
        } else {
            torchIndicator.setImageResource(R.drawable.act_torch);
        }

        // On Honeycomb and later the whole window is drawn on a hardware layer.
        if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB))
            getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

        currentPage = Pages.main;
        if (currentPage != null && currentPage == Pages.pin) {
            frame.setVisibility(View.INVISIBLE);
        }

        mBackground = findViewById(R.id.background);
        mBackPanel = findViewById(R.id.backpanel);
        // Both panels start black until the wallpaper helper supplies a drawable and a color.
        mBackPanel.setBackgroundColor(0xff000000);
        mBackground.setBackgroundColor(0xff000000);

        setDate();


        // Alarm and event text load off the UI thread; onDestroy cancels this task.
        mAsyncEvents = new AsyncEvents();
        mAsyncEvents.execute();

        gd = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            int MIN_VELOCITY = 1500;

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                //Qui Capisco il Fling
                final int DPvelocity = (int) velocityY;
                // The threshold is recomputed on every fling as a quarter of the device's maximum
                // fling velocity; for example, 8000 px/s gives 2000.
                MIN_VELOCITY = ViewConfiguration.get(frame.getContext()).getScaledMaximumFlingVelocity() / 4;
                Log.d(TAG, "Speed: " + DPvelocity + " MIN " + MIN_VELOCITY);
                if (Math.abs(DPvelocity) > MIN_VELOCITY) {
                    // Duration is the remaining distance divided by the speed: a 1200 px frame
                    // with value 400 flung at 3200 px/s gives 0.25, so slideUp(1000).
                    float duration = (frame.getHeight() - frame.getValue()) / velocityY;
                    frame.slideUp((int) (4000 * duration));
                    return true;
                }
                return false;
            }

        });
        gd.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on the fully lowered frame turns the screen off; otherwise the tap
                // is consumed and nothing happens.
                if (frame.isAllDown())
                    turnOffScreen();
                else
                    return true;
                return false;
            }
        });

        setFitSystemWindow();

        // Both clock fields use the bundled clock.ttf asset.
        Typeface tf = Typeface.createFromAsset(getAssets(), "clock.ttf");
        ((TextView) findViewById(R.id.hours)).setTypeface(tf);
        ((TextView) findViewById(R.id.minutes)).setTypeface(tf);

        // Ads are set up only when the containsAds resource flag is true, and they are shown
        // inside the upper container.
        if (getResources().getBoolean(R.bool.containsAds)) {
            ViewGroup upperContainer = (ViewGroup) findViewById(R.id.upperContainer);
            adsProvider = new GlobalAdProvider(upperContainer.getContext(), this);
            adsProvider.setAdContainer(upperContainer);
            adsProvider.showNativeAd();
        }

        // The music widget is looked up by its fixed view id
        MusicWidget musicWidget = (MusicWidget) findViewById(MusicWidget.ID);
        musicWidget.setEnabled(musicWidgetEnabled);
        musicWidget.setOnChangeMusicStatusListener(new MusicWidget.OnChangeMusicStatusListener() {
            @Override
            public void onStatusChange(boolean playing) {
                View softkeyBackground = findViewById(R.id.softkeyBackground);
                // While music plays, the music area and the soft-key strip take the vibrant color
                // of the cached lockscreen background bitmap; any exception keeps the grey
                // 0xff444444.
                if (playing) {
                    int color = 0xff444444;
                    try {
                        Bitmap b = ((LockscreenContext) getApplicationContext()).getBitmapCache()
                                .getBitmap(getFilesDir() + File.separator + "LockscreenBackground");

                        Palette p = Palette.from(b).generate();
                        color = p.getVibrantColor(0xff444444);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    View v = findViewById(R.id.music_background);
                    v.setBackgroundColor(color);
                    softkeyBackground.setBackgroundColor(color);
                    softkeyBackground.setVisibility(View.VISIBLE);

                } else {
                    // When playback stops the soft-key strip is removed from layout again.
                    softkeyBackground.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Date and weekday are formatted from the current time with DateUtils, and missing views are
     * skipped, so layouts without them still work.
     */
    public void setDate() {
        TextView data = (TextView) findViewById(R.id.date);
        if (data != null)
            data.setText(DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE));
        TextView weekday = (TextView) findViewById(R.id.weekday);
        if (weekday != null)
            weekday.setText(DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY));
    }


    @Override
    public void setBattery(int level, boolean charging) {
        // Layouts without a battery indicator ignore level updates.
        BatteryIndicator battery = (BatteryIndicator) findViewById(R.id.batteryIndicator);
        if (battery != null)
            battery.setLevel(level, charging);
    }

    @Override
    public void setFitSystemWindow() {
        // Only portrait or large-screen configurations get the padding, and it is posted to the
        // frame's queue rather than applied at once.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
                getResources().getBoolean(R.bool.is_large_screen))
            frame.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the views are not found yet or when the window uses the
                    // TYPE_SYSTEM_ERROR type.
                    if (mBackground == null || mBackPanel == null || currentWindowParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR)
                        return;
                    // The top gets a fixed 20 dp; the bottom padding of all three views equals the
                    // portrait soft-key bar height.
                    mBackground.setPadding(0, tool.dpToPx(20), 0, mSimpleDisplayMetrics.softBarHeightPortrait);

                    mBackPanel.setPadding(0, 0, 0, mSimpleDisplayMetrics.softBarHeightPortrait);
                    View softkeyBackground = findViewById(R.id.softkeyBackground);
                    softkeyBackground.setPadding(0, 0, 0, mSimpleDisplayMetrics.softBarHeightPortrait);
                }
            });
    }

    @Override
    public void enableSecurity() {
        // If the frame is raised, touch is blocked while it slides down over 400 ms and is enabled
        // again 100 ms after the slide should end.
        if (frame != null && !frame.isAllDown()) {
            touchEnabled = false;
            frame.slideDown(400);
            frame.postDelayed(new Runnable() {
                public void run() {
                    touchEnabled = true;
                }
            }, 400 + 100);

        }
        maxSlide = getResources().getDimensionPixelSize(R.dimen.maxSlide);
        // Makes the PIN pad's parent container visible, not only the pad.
        View v = findViewById(R.id.pin_pad);
        if (v != null)
            ((View) v.getParent()).setVisibility(View.VISIBLE);

    }

    /**
     * Straight-line distance, truncated to an int; it is never negative, so it measures how far,
     * not which way.
     */
    public int getDistance(int startX, int startY, float rawX, float rawY) {
        return (int) Math.sqrt(Math.pow(startX - rawX, 2) + Math.pow(startY - rawY, 2));
    }

    @Override
    public void onWrongPin() {

        // A wrong PIN drops the frame and gives a 100 ms vibration.
        frame.slideDown();
        vibrate(100);
        // The post-increment compares the count before this attempt, so the recovery link appears
        // only after four or more earlier wrong entries were counted.
        if (wrongPinCount++ > 3)
            findViewById(R.id.recoverPin).setVisibility(View.VISIBLE);
        super.onWrongPin();
    }

    @Override
    public void requestUnlock() {
        LaunchActivity.dismissKeyGuardPIN();
        // Touch is blocked for the 500 ms slide-up so that a drag cannot interrupt it.
        touchEnabled = false;
        frame.slideUp(500);
        frame.postDelayed(new Runnable() {
            public void run() {
                touchEnabled = true;
            }
        }, 500);

    }

    public void onSlideUpFinished() {
        // An unsecured screen unlocks once the frame is fully up; a secured one only hides the
        // frame.
        frame.setVisibility(View.GONE);
        if (!securityProtected)
            unlock();

    }

    public void onSlideDownFinished() {
        // Lowering the frame discards any partly typed PIN.
        clearPin();

    }

    @Override
    public void onScreenOff() {
        super.onScreenOff();
        // Lowered at screen off, so the next wake shows the frame at rest.
        frame.slideDown();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void unlock() {
        Log.v(TAG, "unlock");
        pexit = true;
        // The torch is switched off before unlocking.
        if (torch.isLightOn())
            torch.turnLightOff();

        LaunchActivity.dismissKeyGuardPIN();
        // Secured unlocks first fade the main view from alpha 1 to 0. ClonedStone.super.unlock is
        // called when the fade ends so that the parent's unlock runs, not this override.
        if (securityProtected && tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
            ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0f);
            fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mainView != null)
                        mainView.setAlpha((float) animation.getAnimatedValue());
                }
            });
            fadeOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ClonedStone.super.unlock();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            if (!fadeOut.isRunning())
                fadeOut.start();
        } else {
            super.unlock();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.torch:
                // Rotation is locked while the torch is lit and released when it goes out.
                boolean result = torch.toggleLight(this);
                if (result) {
                    ((ImageView) v).setImageResource(R.drawable.act_torch_on);
                    lockRotation();
                } else {
                    ((ImageView) v).setImageResource(R.drawable.act_torch);
                    unlockRotation();
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        torch.onDestroy();
        // Cancelling keeps a pending load from delivering results to onPostExecute after the
        // screen is destroyed.
        if (mAsyncEvents != null)
            mAsyncEvents.cancel(true);
        super.onDestroy();

    }

    @Override
    public void onTimeTick() {

        TextView hours, minutes;
        hours = (TextView) findViewById(R.id.hours);
        minutes = (TextView) findViewById(R.id.minutes);

        SimpleDateFormat format = new SimpleDateFormat();
        // ClockFormat 1 selects 12-hour hh; 2, a missing value (-1) or any other value selects
        // 24-hour HH. At 15:07, mode 1 shows 03 and 07; every other mode shows 15 and 07.
        int mode = Pref.getInt(getBaseContext(), "ClockFormat", -1);
        switch (mode) {
            case 1:
                format.applyPattern("hh");
                break;
            case 2:
                format.applyPattern("HH");
                break;
            default:
                format.applyPattern("HH");
        }
        hours.setText(format.format(new Date()));
        format.applyPattern("mm");
        minutes.setText(format.format(new Date()));
        hours.setIncludeFontPadding(false);
        minutes.setIncludeFontPadding(false);

        getClock();
        setDate();
    }

    @Override
    public String getData() {
        return null;
    }

    /**
     * Loads both the next alarm and the next calendar event in the background.
     */
    protected class AsyncEvents extends AsyncTask<Object, Integer, Boolean> {
        private static final String TAG = "AsyncExtra";
        /**
         * Set at the start of the background work and used for the elapsed-time log.
         */
        private long startMs;

        private Spanned nextAlarmString;
        /**
         * Starts as an empty span, so it is never null, even when events are not loaded.
         */
        private Spanned nextEventString = new SpannedString("");

        public AsyncEvents() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            startMs = System.currentTimeMillis();

            if (mShowAlarm) {
                // next alarm - if alarm requested by user
                nextAlarmString = getNextAlarm();
            }

            if (mShowNextEvent) {
                // load calendar alarm
                CalendarHelper cal = new CalendarHelper(getBaseContext());

                CalendarHelper.EventInfo event = cal.loadNextEvent();

                if (event != null) {
                    String label = event.getLabel();
                    String labelData = DateUtils.formatDateTime(ClonedStone.this, event.getTime(), DateUtils.FORMAT_SHOW_DATE);
                    // The event text is the formatted date, a line break, then the event label in
                    // bold.
                    nextEventString = Html.fromHtml(labelData + "<br/><b>" + label + "</b>");

                } else {
                    nextEventString = new SpannedString(getString(R.string.noNewEvent));
                }
                // With no calendar selected, the event line is hidden. This flag is written on the
                // background thread and read in onPostExecute.
                if (!cal.isAnyCalendarSelected()) {
                    mShowNextEvent = false;
                }

            }

            return true;
        }

        public Spanned getNextAlarm() {
            Spanned nextAlarmString = null;
            // Lollipop and later ask AlarmManager for the next alarm clock. If that gives nothing
            // or the API is older, the legacy NEXT_ALARM_FORMATTED setting is read, and null means
            // neither source had a value.
            if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
                AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                AlarmManager.AlarmClockInfo alarmInfo = mAlarmManager.getNextAlarmClock();
                if (alarmInfo != null) {
                    Date nextAlarmDate = new Date(alarmInfo.getTriggerTime());
                    nextAlarmString = new SpannedString(
                            Html.fromHtml(
                                    parseDayOfWeek(nextAlarmDate, true) +
                                            "<br/><b>" + parseTime(nextAlarmDate) + "</b>")
                    );
                }
            }
            if (nextAlarmString == null) {
                //Use the old method
                String oldMethodAlarm = Settings.System.getString(getContentResolver(),
                        Settings.System.NEXT_ALARM_FORMATTED);
                if (oldMethodAlarm != null)
                    nextAlarmString = new SpannedString(oldMethodAlarm);

            }
            return nextAlarmString;
        }

        private String parseDayOfWeek(Date next, boolean extended) {
            long now = System.currentTimeMillis();
            String dayOfWeek = "";
            // With extended true the weekday name is always prefixed; otherwise it is added only
            // for dates more than 24 hours away.
            if (extended || next.getTime() - now > TimeUnit.DAYS.toMillis(1)) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
                dayOfWeek = sdf.format(next) + " ";
            }
            return dayOfWeek;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                TextView nextevent = ((TextView) findViewById(R.id.nextevent));

                // A layout without the event view stops here, which also skips the alarm, padding
                // and torch updates.
                if (nextevent == null) {
                    return;
                }

                if (!mShowNextEvent) {
                    nextevent.setVisibility(View.INVISIBLE);
                } else {
                    nextevent.setVisibility(View.VISIBLE);
                    nextevent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startCalendarActivity(ClonedStone.this);
                        }
                    });
                    nextevent.setText(nextEventString);
                }

                TextView alarm = ((TextView) findViewById(R.id.alarm));

                // The alarm row is removed when it is disabled, absent or empty.
                if (!mShowAlarm || nextAlarmString == null
                        || nextAlarmString.length() <= 0) {

                    alarm.setVisibility(View.GONE);
                } else {
                    alarm.setText(nextAlarmString);
                    alarm.setVisibility(View.VISIBLE);
                    alarm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAlarmActivity(ClonedStone.this);
                        }
                    });

                }
                // With both rows off, the notification list loses its top padding.
                if (!mShowAlarm && !mShowNextEvent) {
                    View not = findViewById(R.id.notificationList);
                    not.setPadding(not.getPaddingLeft(), 0, not.getPaddingRight(), not.getPaddingBottom());
                }

                // Devices without a flash lose the torch button.
                if (!Torch.hasFlash(ClonedStone.this))
                    findViewById(R.id.torch).setVisibility(View.GONE);


            } else {
                Log.w(TAG, "failed or not required");
            }
            Log.d(TAG, "Elapsed time: " + (System.currentTimeMillis() - startMs) + "ms");
        }
    }

}
