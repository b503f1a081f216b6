/*
 * Wraps an AdView in a vertical layout that can be swiped sideways. Once a horizontal drag passes
 * the touch slop, the layout takes the gesture from the ad and follows the finger. On release it
 * either dismisses itself or snaps back.
 */
package fenrelia.locker.ads;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import fenrelia.ads.AdView;
import fenrelia.locker.preferences.Pref;

/**
 * Holds the AdView; swiping it sideways dismisses the ad and stores the time of the dismissal.
 */
public class ExtendedLinearLayout extends LinearLayout {
    private final AdView mAdView;
    private final int touchSlop;
    private float downX;

    public ExtendedLinearLayout(Context context, AdView adView) {
        super(context);
        setOrientation(VERTICAL);
        mAdView = adView;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // downX is recorded here too, because after interception onTouchEvent never receives the
        // ACTION_DOWN.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = ev.getRawX();
        // A sideways move takes the gesture from the ad
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getRawX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getRawX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // getWidth() / 3 is integer division: on a 900-pixel-wide layout, a release more
                // than 300 pixels from downX dismisses, and anything less snaps back.
                if (Math.abs(dx) > getWidth() / 3)
                    dismiss();
                else
                    setTranslationX(0);
                break;
        }
        // Always true, so this layout keeps receiving the rest of the gesture.
        return true;
    }

    private void dismiss() {
        setVisibility(GONE);
        mAdView.unregister();
        Pref.setLong(getContext(), GlobalAdProvider.LAST_AD_DISMISSED, System.currentTimeMillis());
    }
}
