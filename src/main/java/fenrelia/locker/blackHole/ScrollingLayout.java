/*
 * Draws the child views, then erases a circle centred at (startX, startY) with radius yStatus, so
 * whatever lies beneath shows through the hole, and outlines it with a faint ring. slideUp and
 * slideDown animate that radius with a Scroller, towards maxDistance or towards 0. On each frame,
 * onDraw reads the scroller, stores the radius through setValue and requests another frame. When
 * the scroller ends, it tells the hosting ClonedStone once. The context must be a ClonedStone, and
 * setInitialPosition needs a laid-out view because it reads the width and height.
 */
package fenrelia.locker.blackHole;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import fenrelia.library.tool;

/**
 * Custom FrameLayout
 * Hole created in relation to x, y
 */
public class ScrollingLayout extends FrameLayout {
    /**
     * Values of action; 0 means no slide is left to report, and onDraw reports a finished slide
     * once, when action is nonzero.
     */
    static final int SLIDE_UP = 1, SLIDE_DOWN = 2;
    private static final float DELTA = tool.dpToPx(16);
    Paint clearPaint, strokePaint;
    Scroller scroller = new Scroller(getContext(), new DecelerateInterpolator(2f));
    int action = 0;
    /**
     * Current radius of the hole in pixels; setValue changes it and slideUp, slideDown and
     * isAllDown read it.
     */
    int yStatus = 0;
    /**
     * Both at -1 means no centre has been set yet, and slideUp then uses the middle of the view.
     */
    int startX = -1, startY = -1;
    /**
     * Stays at -1 until setInitialPosition runs; slideDown divides by it to scale its duration.
     */
    double maxDistance = -1;

    public ScrollingLayout(Context context) {
        super(context);
        init();
    }

    public ScrollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(0x20000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setAntiAlias(true);
        setWillNotDraw(false);

        // From Honeycomb on, where setLayerType exists, the view draws through a software layer
        // whenever the ClonedStone host reports that it is security protected.
        if (((ClonedStone)getContext()).isSecurityProtected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so that the CLEAR circle wipes their pixels inside radius
        // getValue(); the stroke one pixel inside it traces the edge of the hole.
        canvas.drawCircle(startX, startY, getValue(), clearPaint);
        canvas.drawCircle(startX, startY, getValue() - 1, strokePaint);
    }

    public boolean isAllDown() {
        return getValue() == 0;
    }

    public void slideUp() {
        slideUp(500);
    }

    public void slideDown() {
        setVisibility(View.VISIBLE);
        // The duration scales with how open the hole is: a radius of 300 out of a maxDistance of
        // 600 gives 1000 * 0.5 = 500 ms.
        slideDown((int) (1000 * (getValue() / maxDistance)));
    }

    public void slideUp(int duration) {
        // With no centre set, a 1080x1920 view uses (540, 960), and maxDistance becomes the
        // distance to a corner, sqrt(540² + 960²) ≈ 1101.
        if (startY == -1 && startX == -1) {
            setInitialPosition(getWidth() / 2, getHeight() / 2);
        }
        duration = Math.abs(duration);
        // Stops any running slide and swaps in a new scroller with the interpolator for this
        // direction, so onDraw follows only the new animation.
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), new DecelerateInterpolator(1f));
        int startY = getValue();
        int dy = ((int) maxDistance) - startY;
        action = SLIDE_UP;
        // Animates the radius from its current value up to maxDistance, and never takes longer
        // than 500 ms.
        scroller.startScroll(0, startY, 0, dy, Math.min(500, duration));
        invalidate();
    }

    public void slideDown(int duration) {
        duration = Math.abs(duration);
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), new AccelerateInterpolator(1f));
        int startY = getValue();
        int dy = -startY;
        action = SLIDE_DOWN;
        scroller.startScroll(0, startY, 0, dy, Math.min(500, duration));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // computeScrollOffset returns true while the animation runs and moves getCurrY forward;
        // setValue invalidates the view, so onDraw keeps being called until the scroller ends.
        if (scroller.computeScrollOffset()) {
            int pos = getValue();
            int newPos = scroller.getCurrY();
            setValue(scroller.getCurrY());
            if (pos == newPos) {
                invalidate();
            }
        } else if (action != 0) {
            // Reported once: the finished slide is forgotten before its callback runs.
            int finished = action;
            action = 0;
            if (finished == SLIDE_UP) {
                ((ClonedStone) getContext()).onSlideUpFinished();
            } else {
                ((ClonedStone) getContext()).onSlideDownFinished();
            }
        }
    }

    public void setY(int y) {
        setValue(y);
    }

    public void setValue(int y) {
        yStatus = y;
        invalidate();
    }

    public int getValue() {
        return yStatus;
    }

    public void setInitialPosition(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        // maxDistance is the distance from the centre to the farthest corner of the view, and
        // slideUp opens the hole to it. Call after layout.
        double distance0 = tool.distance(startX, startY, 0, 0);
        double distance1 = tool.distance(startX, startY, 0, getHeight());
        double distance2 = tool.distance(startX, startY, getWidth(), 0);
        double distance3 = tool.distance(startX, startY, getWidth(), getHeight());
        maxDistance = Math.max(Math.max(distance0, distance1), Math.max(distance2, distance3));
    }
}
