/*
 * Abstract launcher activity that records itself in a static field when it is created, then has
 * the subclass name its class and start its service, in that order. The field is cleared on
 * destruction only if it still points at this instance. The static helpers that act through the
 * field do nothing when no instance is recorded.
 */
package fenrelia.locker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import fenrelia.library.tool;

/**
 * The launcher's entry: starts the lock screen service and stays behind it until the unlock.
 */
@SuppressLint("NewApi")
public abstract class LaunchActivity extends Activity {
    private static LaunchActivity instance;
    protected Class<?> selfClass;

    /**
     * @return the running instance, or null
     */
    public static LaunchActivity get() {
        return instance;
    }

    public static boolean isSecuredLockscreenEnabled(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    /**
     * Asks the keyguard to go away through the running instance
     */
    public static void dismissKeyGuardPIN() {
        if (instance == null)
            return;
        // From Android O the keyguard is asked to dismiss through KeyguardManager, and only while
        // it is locked. Older versions instead add FLAG_DISMISS_KEYGUARD to this activity's
        // window.
        if (tool.atLeast(Build.VERSION_CODES.O)) {
            KeyguardManager km = (KeyguardManager) instance.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.isKeyguardLocked())
                km.requestDismissKeyguard(instance, null);
        } else {
            instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    public static void closeActivity() {
        if (instance != null)
            instance.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setClass();
        startService();
    }

    @Override
    protected void onDestroy() {
        // The check stops a newer instance, created before this one is destroyed, from being
        // cleared.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    protected abstract void setClass();

    protected abstract void startService();
}
