/*
 * Appends one timestamped line per call to a log file in the root of external storage, opening and
 * closing the file each time. The method is static and synchronized, so callers in this process
 * write whole lines one after another. Failures are only reported to logcat and are never thrown
 * to the caller.
 */
package fenrelia.ads;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the ad library's debug lines to a file in external storage.
 */
public class LogOnFile {
    private static final String TAG = "LogOnFile";
    private static final String FILE_NAME = "fenrelia_ads.log";

    public static synchronized void log(String tag, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            // The true argument opens the file for appending, so earlier lines are kept.
            writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), FILE_NAME), true);
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log: unable to write the log file", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.w(TAG, "log: unable to close the log file", e);
                }
            }
        }
    }
}
