package fenrelia.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

/**
 * Small helpers shared by the lock screen's classes.
 */
public class tool {
    /**
     * How long after the device starts isAtBoot() stays true.
     */
    private static final long BOOT_TIME = 60 * 1000;

    /**
     * Pixels for the given dp at the system density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * @return true when the device started moments ago
     */
    public static boolean isAtBoot() {
        return SystemClock.elapsedRealtime() < BOOT_TIME;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return true when there is a connected active network
     */
    public static boolean areWeOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isInteractive();
    }
}
