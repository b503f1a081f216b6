package fenrelia.locker.preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import fenrelia.library.tool;
import fenrelia.locker.R;
import fenrelia.locker.WallpaperHelper;
import fenrelia.locker.notification.Notification;
import fenrelia.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The settings screen, from R.xml.preferences. The PIN and the recovery e-mail go to
 * CryptoPreferences only. A picked background is copied to files/LockscreenBackground and the
 * LockscreenBackground preference changes, so a running lock screen reloads it. Started with
 * ACTION_ENABLE_NOTIFICATIONS, it opens the notification plugin's store page.
 */
public class LockPreferences extends PreferenceActivity {
    private static final String TAG = "LockPreferences";
    public static final String ACTION_ENABLE_NOTIFICATIONS = "enableNotifications";
    public static final String KEY_PIN = "pin";
    public static final String KEY_EMAIL = "recoveryEmail";
    public static final String KEY_BACKGROUND = "LockscreenBackground";
    private static final int REQUEST_BACKGROUND = 1;

    /**
     * Writes the PIN or the e-mail to CryptoPreferences and keeps it out of the plain preferences.
     * A PIN is four digits; an empty value removes the PIN or the e-mail.
     */
    private final Preference.OnPreferenceChangeListener mSecretListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = newValue == null ? "" : newValue.toString().trim();
            boolean pin = KEY_PIN.equals(preference.getKey());
            if (pin && !value.isEmpty() && !value.matches("[0-9]{4}")) {
                Toast.makeText(LockPreferences.this, R.string.pref_pin_invalid, Toast.LENGTH_LONG).show();
                return false;
            }
            CryptoPreferences cryptoPreferences = new CryptoPreferences(getApplicationContext());
            if (pin)
                cryptoPreferences.setPin(value.isEmpty() ? null : value);
            else
                cryptoPreferences.setEmail(value.isEmpty() ? null : value);
            cryptoPreferences.commit();
            cryptoPreferences.destroy();
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The lock screen's default for knockOff depends on the screen-off tool being installed
        SwitchPreference knockOff = (SwitchPreference) findPreference("knockOff");
        knockOff.setChecked(Pref.getBoolean(this, "knockOff", tool.isInstalled(this, "fenrelia.smartlauncher.extratool")));

        findPreference(KEY_PIN).setOnPreferenceChangeListener(mSecretListener);
        findPreference(KEY_EMAIL).setOnPreferenceChangeListener(mSecretListener);
        findPreference(KEY_BACKGROUND).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(pick, REQUEST_BACKGROUND);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No picture picker");
                }
                return true;
            }
        });

        if (ACTION_ENABLE_NOTIFICATIONS.equals(getIntent().getAction())) {
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Notification.PLUGIN_NOTIFICATION));
            try {
                startActivity(store);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No store app");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_BACKGROUND || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        // Written beside the target first, so the lock screen never reads half a picture
        File target = new File(getFilesDir(), WallpaperHelper.BACKGROUND_FILE);
        File temp = new File(getFilesDir(), WallpaperHelper.BACKGROUND_FILE + ".tmp");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                out.write(buffer, 0, n);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to copy the picture: " + e);
            temp.delete();
            return;
        }
        if (temp.renameTo(target))
            Pref.setLong(this, KEY_BACKGROUND, System.currentTimeMillis());
    }
}
