package fenrelia.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The ad's call to action: a text on a rounded, tintable background.
 */
public class RoundedButton extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(getResources().getDisplayMetrics().density * 16);
        background.setColor(0xFF3F51B5);
        setBackground(background);
    }

    public void setBackgroundTintColor(int color) {
        background.setColor(color);
    }

    /**
     * @return true when the button shows an icon (a compound drawable) instead of a text.
     */
    public boolean hasImage() {
        for (Drawable drawable : getCompoundDrawables())
            if (drawable != null)
                return true;
        return false;
    }
}
