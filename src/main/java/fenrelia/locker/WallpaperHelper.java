/*
 * Loads the lock screen's picture on an AsyncTask and applies it on the main thread through
 * setWallpaper, which a subclass may override. The background step prefers the cached bitmap for
 * files/LockscreenBackground and falls back to the system wallpaper. It also writes the picture's
 * colours into Pref before the result is posted. At most one load runs at a time: load cancels the
 * previous one, and screen-off cancels it and marks it to run again on screen-on.
 */
package fenrelia.locker;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.view.View;

import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.io.File;

/**
 * Loads the lock screen's picture off the main thread: files/LockscreenBackground when present,
 * else the system wallpaper. It stores the picture's average colour and light vibrant colour,
 * then hands the picture to setWallpaper.
 */
public class WallpaperHelper {
    private static final String TAG = "WallpaperHelper";
    public static final String BACKGROUND_FILE = "LockscreenBackground";
    protected Context mContext;
    private View mBackgroundView;
    private AsyncTask<Void, Void, Drawable> mLoader;
    /**
     * A load was stopped when the screen went off; it runs again when the screen comes on.
     */
    private boolean mReloadOnScreenOn;

    public WallpaperHelper(Context context) {
        mContext = context;
    }

    public void setBackgroundView(View view) {
        mBackgroundView = view;
    }

    /**
     * Loads the picture; setWallpaper gets it on the main thread.
     */
    public void load() {
        // A cancelled AsyncTask does not call onPostExecute, so an older load cannot overwrite the
        // picture from this one.
        if (mLoader != null)
            mLoader.cancel(true);
        mLoader = new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                return loadDrawable();
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                // Cleared here so onScreenOff sees no load in flight and schedules no reload.
                mLoader = null;
                if (drawable != null)
                    setWallpaper(drawable);
            }
        };
        mLoader.execute();
    }

    /**
     * By default the picture becomes the background view's background.
     */
    public void setWallpaper(Drawable drawable) {
        if (mBackgroundView != null)
            mBackgroundView.setBackground(drawable);
    }

    private Drawable loadDrawable() {
        String path = new File(mContext.getFilesDir(), BACKGROUND_FILE).getPath();
        // The application context must be a LockscreenContext, or this cast throws on the
        // background thread.
        Bitmap bitmap = ((LockscreenContext) mContext.getApplicationContext()).getBitmapCache().getBitmap(path);
        Drawable drawable;
        if (bitmap != null) {
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        } else {
            try {
                drawable = WallpaperManager.getInstance(mContext).getDrawable();
            } catch (RuntimeException | LinkageError e) {
                // A host without the wallpaper service's classes (Robolectric) has no wallpaper
                Log.w(TAG, "Unable to read the system wallpaper: " + e);
                return null;
            }
            if (drawable == null)
                return null;
            // The system wallpaper need not be a BitmapDrawable, so it is drawn into a bitmap for
            // the colour step; the drawable itself is still what gets returned.
            bitmap = toBitmap(drawable);
        }
        storeColors(bitmap);
        return drawable;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // A drawable with no intrinsic size, such as a plain ColorDrawable, reports -1; clamping
        // to 1 gives a 1x1 bitmap instead of a createBitmap failure.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Stores the picture's average colour (opaque) and Palette's light vibrant colour.
     */
    private void storeColors(Bitmap bitmap) {
        // Scaling to 32x32 keeps the averaging at 1024 pixels whatever the picture's size; the
        // filter flag blends source pixels instead of picking single ones.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
        long red = 0, green = 0, blue = 0;
        int[] pixels = new int[32 * 32];
        small.getPixels(pixels, 0, 32, 0, 0, 32, 32);
        for (int pixel : pixels) {
            red += Color.red(pixel);
            green += Color.green(pixel);
            blue += Color.blue(pixel);
        }
        // Each channel is a plain mean over 1024 pixels: red values summing to 204800 give 204800
        // / 1024 = 200. Alpha is ignored and Color.rgb makes the result opaque.
        int count = pixels.length;
        Pref.set(mContext, Pref.KEY_AVERAGECOLOR, Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count)));
        // Palette works on the full-size bitmap; when it finds no light vibrant swatch, the
        // default colour is stored.
        int vibrant = Palette.from(bitmap).generate().getLightVibrantColor(Pref.DEF_VIBRANT_LIGHT_COLOR);
        Pref.set(mContext, Pref.KEY_VIBRANT_LIGHT_COLOR, vibrant);
    }

    public void onScreenOff() {
        if (mLoader != null) {
            mLoader.cancel(true);
            mLoader = null;
            // Set only when a load was actually stopped, so an idle helper does nothing on
            // screen-on.
            mReloadOnScreenOn = true;
        }
    }

    public void onScreenOn() {
        if (mReloadOnScreenOn) {
            mReloadOnScreenOn = false;
            load();
        }
    }

    public void onDestroy() {
        if (mLoader != null)
            mLoader.cancel(true);
        mLoader = null;
        mReloadOnScreenOn = false;
        mBackgroundView = null;
    }
}
