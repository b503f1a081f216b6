/*
 * Circular battery gauge. It draws a faint full ring, then an arc from the top sweeping clockwise
 * in proportion to the level, with the percentage centred inside. setLevel stores the level and
 * charging state and invalidates, which triggers onDraw. Every constructor calls init, which casts
 * the context to ClonedStone, so the view must be created with such a context.
 */
package fenrelia.locker.blackHole;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fenrelia.library.tool;

public class BatteryIndicator extends FrameLayout {
    /**
     * Converted from dp once, when the class loads.
     */
    private static int STROKE_WIDTH = tool.dpToPx(2);
    private static int TEXT_SIZE = tool.dpToPx(18);
    int level;
    boolean charging;
    Rect bounds = new Rect();
    RectF arcBounds = new RectF();
    Paint strokePaint;
    Paint textPaint;

    public BatteryIndicator(Context context) {
        super(context);
        init();
    }

    public BatteryIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BatteryIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init () {
        // FrameLayout skips onDraw by default; this re-enables it.
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(STROKE_WIDTH);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        if (((ClonedStone)getContext()).isSecurityProtected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Set battery level
     * @param percentage battery level, from 0 to 100
     * @param isCharging whether the device is charging
     */
    void setLevel(int percentage, boolean isCharging) {
        level = percentage;
        charging =  isCharging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha 0x30 gives a faint white track behind the arc.
        strokePaint.setColor(0x30ffffff);
        canvas.drawCircle(getWidth()/2, getHeight()/2, (getWidth() - STROKE_WIDTH)/2, strokePaint);

        // Full is white, charging is green, below 15 is red, otherwise white.
        if (level == 100) {
            strokePaint.setColor(Color.WHITE);
        }
        else {
            if (charging)
                strokePaint.setColor(Color.GREEN);
            else if (level < 15)
                strokePaint.setColor(Color.RED);
            else
                strokePaint.setColor(Color.WHITE);
        }

        arcBounds.set(STROKE_WIDTH/2, STROKE_WIDTH/2, getWidth()-STROKE_WIDTH/2, getHeight()-STROKE_WIDTH/2);

        // Starts at -90 degrees (12 o'clock); level 40 sweeps 144 degrees.
        canvas.drawArc(arcBounds, -90, 360 * (level/100f), false, strokePaint);
        // Measures only the first character. Its height centres the baseline at (height +
        // textHeight) / 2.
        textPaint.getTextBounds(level + "", 0, 1, bounds);
        canvas.drawText(level + "", getWidth()/2, (getHeight() + bounds.height())/2, textPaint);
    }

}
