/*
 * Keeps a few secret settings encrypted with AES-GCM in a private SharedPreferences file, using a
 * 16-byte random key from the no-backup files directory. set records the plain value in mPending
 * and the encrypted one in a single shared editor. get serves mPending first, so uncommitted
 * values read back at once. commit writes the editor synchronously and clears mPending.
 */
package fenrelia.locker.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import fenrelia.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PIN, the recovery e-mail, the emergency PIN and the premium flag, kept encrypted (AES-GCM)
 * in their own preferences file. The key is a random one kept in a private file of its own.
 * Changes are kept in memory until commit() writes them.
 */
public class CryptoPreferences {
    private static final String TAG = "CryptoPreferences";
    private static final String FILE = "CryptoPreferences";
    private static final String KEY_FILE = "CryptoPreferences.key";
    private static final String PIN = "pin";
    private static final String EMAIL = "email";
    private static final String EMERGENCY_PIN = "emergencyPin";
    private static final String PREMIUM = "premium";
    private static final int IV_LENGTH = 12;

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private SecretKeySpec mKey;
    private Map<String, String> mPending = new HashMap<>();

    public CryptoPreferences(Context context) {
        mPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        // getNoBackupFilesDir keeps the key out of automatic backups; a 16-byte key means AES-128.
        mKey = new SecretKeySpec(loadKey(new File(context.getNoBackupFilesDir(), KEY_FILE)), "AES");
    }

    /**
     * Reads the key from its file, or makes a new one there when there is none.
     */
    private static synchronized byte[] loadKey(File file) {
        // The file is used only when it holds exactly 16 bytes. Any other length, a short read or
        // an I/O error creates and writes a new key, and values sealed with the old key then fail
        // to decrypt and read as null.
        byte[] key = new byte[16];
        if (file.length() == key.length) {
            try (FileInputStream in = new FileInputStream(file)) {
                if (in.read(key) == key.length)
                    return key;
            } catch (IOException e) {
                Log.w(TAG, "Unable to read the key: " + e);
            }
        }
        new SecureRandom().nextBytes(key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(key);
        } catch (IOException e) {
            Log.e(TAG, "Unable to store the key: " + e);
        }
        return key;
    }

    /**
     * A value set and not yet committed, else the stored one, decrypted.
     */
    private String get(String name) {
        // containsKey rather than a null check, so a pending removal (null) reads as null before
        // commit instead of the old stored value.
        if (mPending.containsKey(name))
            return mPending.get(name);
        String stored = mPreferences.getString(name, null);
        if (stored == null)
            return null;
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Stored layout is a 12-byte IV, then the ciphertext with its 16-byte GCM tag. A
            // four-digit PIN gives 12 + 4 + 16 = 32 bytes, which is 44 Base64 characters.
            cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            // A wrong key, altered data or bad Base64 (IllegalArgumentException) all read as a
            // missing value.
            Log.w(TAG, "Unable to decrypt " + name + ": " + e);
            return null;
        }
    }

    private void set(String name, String value) {
        // Recorded before encrypting, so get returns the value even if encryption below fails and
        // nothing reaches the editor.
        mPending.put(name, value);
        if (value == null) {
            mEditor.remove(name);
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV for every write, since GCM must not reuse an IV with the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            mEditor.putString(name, Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "Unable to encrypt " + name + ": " + e);
        }
    }

    public String getPin() {
        return get(PIN);
    }

    public void setPin(String pin) {
        set(PIN, pin);
    }

    public String getEmail() {
        return get(EMAIL);
    }

    public void setEmail(String email) {
        set(EMAIL, email);
    }

    public boolean isEmailSet() {
        String email = getEmail();
        return email != null && !email.isEmpty();
    }

    public String getEmergencyPin() {
        return get(EMERGENCY_PIN);
    }

    public void setEmergencyPin(String pin) {
        set(EMERGENCY_PIN, pin);
    }

    public boolean isPremium() {
        // Only the exact decrypted string true counts; a missing or undecryptable value means not
        // premium.
        return "true".equals(get(PREMIUM));
    }

    /**
     * Writes the pending changes.
     */
    public boolean commit() {
        // Pending values are dropped before the write. SharedPreferences.Editor.commit writes
        // synchronously and reports success. The same editor is kept, so later sets build on it.
        mPending.clear();
        return mEditor.commit();
    }

    /**
     * Drops the key and the changes not yet committed; the object is of no use afterwards.
     */
    public void destroy() {
        mPending.clear();
        mPending = null;
        mKey = null;
        mEditor = null;
        mPreferences = null;
    }
}
