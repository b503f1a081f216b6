/*
 * Builds a title, an artist line and three media buttons in code, and keeps them in step with
 * music players' play-state and metadata broadcasts while attached to a window. Registering on
 * attach also delivers the last sticky broadcast, so the widget fills in at once, and
 * unregistering on detach pairs with it. A change in play state swaps the play / pause icon and is
 * passed to the optional listener. Visibility is recomputed after every broadcast and every
 * setEnabled call.
 */
package fenrelia.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenrelia.library.tool;

/**
 * Shows the playing track with previous, play / pause and next buttons that send media keys.
 * While attached it follows the music players' broadcasts. It shows only while a track is known
 * and the widget is enabled. It always has the id ID, which the lock screen looks it up by.
 */
public class MusicWidget extends LinearLayout {
    public static final int ID = 87284;
    public static final String ACTION_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    public static final String ACTION_META_CHANGED = "com.android.music.metachanged";

    private TextView mTitle;
    private TextView mArtist;
    private ImageButton mPlayPause;
    private boolean mPlaying;
    private String mTrack;
    private OnChangeMusicStatusListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMusicIntent(intent);
        }
    };

    public interface OnChangeMusicStatusListener {
        void onStatusChange(boolean playing);
    }

    public MusicWidget(Context context) {
        super(context);
        init();
    }

    public MusicWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This runs after the super constructor, so any id taken from the layout attributes is
        // replaced by ID.
        setId(ID);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mTitle = new TextView(getContext());
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitle);

        mArtist = new TextView(getContext());
        // The 0xcc alpha gives the artist line about 80% opacity, dimmer than the title.
        mArtist.setTextColor(0xccffffff);
        mArtist.setSingleLine(true);
        mArtist.setEllipsize(TextUtils.TruncateAt.END);
        addView(mArtist);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(createButton(android.R.drawable.ic_media_previous, "Previous", KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        mPlayPause = createButton(android.R.drawable.ic_media_play, "Play / pause", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        buttons.addView(mPlayPause);
        buttons.addView(createButton(android.R.drawable.ic_media_next, "Next", KeyEvent.KEYCODE_MEDIA_NEXT));
        addView(buttons);

        // The widget starts hidden because no track is known yet.
        updateVisibility();
    }

    private ImageButton createButton(int icon, String description, final int keyCode) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setContentDescription(description);
        // Each button is 56 dp square, for example 168 px at density 3.
        button.setLayoutParams(new LayoutParams(tool.dpToPx(56), tool.dpToPx(56)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMediaKey(keyCode);
            }
        });
        return button;
    }

    private void sendMediaKey(int keyCode) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        long now = SystemClock.uptimeMillis();
        // A down event followed by an up event with the same times forms one key press for the
        // media session that receives it.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    public void setOnChangeMusicStatusListener(OnChangeMusicStatusListener listener) {
        mListener = listener;
    }

    /**
     * A player's broadcast: extras playing, track and artist.
     */
    private void onMusicIntent(Intent intent) {
        // The title and artist change only when the broadcast names a track, so a broadcast that
        // carries only the play state keeps the current text. A missing artist extra clears that
        // line.
        String track = intent.getStringExtra("track");
        if (track != null) {
            mTrack = track;
            mTitle.setText(track);
            mArtist.setText(intent.getStringExtra("artist"));
        }
        // A missing "playing" extra defaults to the current state, so the icon and the listener
        // change only on a real change, for example from false to true.
        boolean playing = intent.getBooleanExtra("playing", mPlaying);
        if (playing != mPlaying) {
            mPlaying = playing;
            mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            if (mListener != null)
                mListener.onStatusChange(playing);
        }
        updateVisibility();
    }

    private void updateVisibility() {
        // The widget is visible only when enabled and after some track has been seen. mTrack is
        // never reset, so once a track is known, only setEnabled(false) hides the widget again.
        setVisibility(isEnabled() && mTrack != null ? VISIBLE : GONE);
    }

    /**
     * A disabled widget stays hidden.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(ACTION_PLAYSTATE_CHANGED);
        filter.addAction(ACTION_META_CHANGED);
        // registerReceiver returns the most recent sticky broadcast matching the filter, or null,
        // so the current state can show without waiting for a new broadcast.
        Intent sticky = getContext().registerReceiver(mReceiver, filter);
        if (sticky != null)
            onMusicIntent(sticky);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This must pair with the registration in onAttachedToWindow, because unregistering a
        // receiver that was never registered throws.
        getContext().unregisterReceiver(mReceiver);
        super.onDetachedFromWindow();
    }
}
