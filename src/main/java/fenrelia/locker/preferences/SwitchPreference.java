package fenrelia.locker.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * If the Android version is L or greater, actually instantiate a {@code android.preference.SwitchPreference}
 * object to be able to present a real switch
 * Otherwise, returns a view identical to {@link android.preference.CheckBoxPreference} object.
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SwitchPreference extends CheckBoxPreference {
    /**
     * From Lollipop on, the view comes from a wrapped platform SwitchPreference. Below that, the
     * plain CheckBoxPreference view is used.
     */
    static final int SUPPORTED_VERSION = Build.VERSION_CODES.LOLLIPOP;
    /**
     * This is null below SUPPORTED_VERSION, and every use is guarded by the same version check.
     */
    android.preference.SwitchPreference switchPreference = null;

    public SwitchPreference(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= SUPPORTED_VERSION) {
            switchPreference = new android.preference.SwitchPreference(context);
        }
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= SUPPORTED_VERSION) {
            switchPreference = new android.preference.SwitchPreference(context, attrs);
        }
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (Build.VERSION.SDK_INT >= SUPPORTED_VERSION) {
            switchPreference = new android.preference.SwitchPreference(context, attrs, defStyle);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view;
        if (Build.VERSION.SDK_INT >= SUPPORTED_VERSION) {
            // Each call builds a new view from the wrapped preference. Its checked state is
            // whatever setChecked last mirrored into it.
            view = switchPreference.getView(null, parent);
        } else {
            view = super.onCreateView(parent);
        }
        return view;
    }

    @Override
    protected void onBindView(View view) {
        // A reused row is bound again by the wrapped switch, so its Switch shows the current state.
        if (Build.VERSION.SDK_INT >= SUPPORTED_VERSION) {
            switchPreference.getView(view, null);
        }
        super.onBindView(view);
    }

    @Override
    public void setChecked(boolean checked) {
        // This mirrors the state into the wrapped switch so its view shows the same value. super
        // still holds and persists the actual state.
        if (Build.VERSION.SDK_INT >= SUPPORTED_VERSION) {
            switchPreference.setChecked(checked);
        }
        super.setChecked(checked);
    }
}
