/*
 * Switches the camera torch on and off through CameraManager. The lit camera is recorded in static
 * fields that every Torch instance shares. toggleLight lights the first camera that reports a
 * flash unit, and remembers the manager and id so turnLightOff can later dim that same camera.
 * Both methods hold the class lock, so a toggle and a turn-off never interleave.
 */
package fenrelia.locker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import fenrelia.library.tool;
import fenrelia.logger.Log;

/**
 * The camera's torch. Its state belongs to the process, so a new Torch sees a light that an
 * earlier one turned on.
 */
public class Torch {
    private static final String TAG = "Torch";
    private static boolean sLightOn;
    private static CameraManager sCameraManager;
    private static String sCameraId;

    /**
     * Turns the light on when it is off and off when it is on.
     *
     * @return the new state: true when the light is on
     */
    public boolean toggleLight(Context context) {
        synchronized (Torch.class) {
            if (sLightOn) {
                turnLightOff();
            } else if (tool.atLeast(Build.VERSION_CODES.M)) {
                CameraManager manager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
                try {
                    for (String id : manager.getCameraIdList()) {
                        Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        if (flash != null && flash) {
                            manager.setTorchMode(id, true);
                            // These are saved only after setTorchMode returns, so a failed attempt
                            // leaves the light recorded as off.
                            sCameraManager = manager;
                            sCameraId = id;
                            sLightOn = true;
                            break;
                        }
                    }
                } catch (CameraAccessException | RuntimeException e) {
                    Log.w(TAG, "Unable to turn the light on: " + e);
                }
            }
            return sLightOn;
        }
    }

    public boolean isLightOn() {
        return sLightOn;
    }

    public void turnLightOff() {
        synchronized (Torch.class) {
            if (!sLightOn)
                return;
            // Cleared before the call, so the light counts as off even when setTorchMode throws.
            sLightOn = false;
            try {
                sCameraManager.setTorchMode(sCameraId, false);
            } catch (CameraAccessException | RuntimeException e) {
                Log.w(TAG, "Unable to turn the light off: " + e);
            }
        }
    }

    public void onDestroy() {
        turnLightOff();
    }

    /**
     * Only asks the package manager whether the device has the feature; toggleLight also needs API
     * 23 and camera access.
     */
    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
