package fenrelia.locker;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: starts Firebase and keeps the decoded pictures of the process.
 */
public class LockscreenContext extends Application {
    private final BitmapCache mBitmapCache = new BitmapCache();

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    public BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    /**
     * Decodes each picture file once and keeps it; a file that changes is decoded again.
     */
    public static class BitmapCache {
        private final Map<String, Bitmap> mBitmaps = new HashMap<>();
        private final Map<String, String> mStamps = new HashMap<>();

        /**
         * @return the picture in the file, scaled down towards the screen's size, or null when
         * there is no such file or it is not a picture
         */
        public synchronized Bitmap getBitmap(String path) {
            File file = new File(path);
            if (!file.isFile()) {
                mBitmaps.remove(path);
                mStamps.remove(path);
                return null;
            }
            String stamp = file.lastModified() + ":" + file.length();
            if (!stamp.equals(mStamps.get(path))) {
                mBitmaps.put(path, decode(path));
                mStamps.put(path, stamp);
            }
            return mBitmaps.get(path);
        }

        private static Bitmap decode(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
            int side = Math.min(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (screen > 0 && side / (options.inSampleSize * 2) >= screen)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
