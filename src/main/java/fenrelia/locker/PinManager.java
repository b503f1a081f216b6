package fenrelia.locker;

import android.content.Context;
import android.os.AsyncTask;

import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.logger.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Checks the PIN and resets it by mail.
 */
public class PinManager {
    private static final String TAG = "PinManager";

    /**
     * @return true when pin is the PIN or the emergency PIN
     */
    public static boolean checkPin(String pin, CryptoPreferences cryptoPreferences) {
        if (pin == null || pin.isEmpty())
            return false;
        return pin.equals(cryptoPreferences.getPin()) || pin.equals(cryptoPreferences.getEmergencyPin());
    }

    /**
     * Run as execute(Context, String email): stores a new emergency PIN and posts the e-mail and
     * that PIN to the recovery site (R.string.recovery_page + "reset"), which mails the PIN.
     * The result tells whether the site took the request.
     */
    public static class ResetPin extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            Context context = (Context) params[0];
            String email = (String) params[1];

            String pin = new RecoveryPin().getNewPin();
            CryptoPreferences cryptoPreferences = new CryptoPreferences(context);
            cryptoPreferences.setEmergencyPin(pin);
            cryptoPreferences.commit();
            cryptoPreferences.destroy();

            HttpURLConnection connection = null;
            try {
                byte[] body = ("email=" + URLEncoder.encode(email, "UTF-8") + "&pin=" + pin).getBytes("UTF-8");
                connection = (HttpURLConnection) new URL(context.getString(R.string.recovery_page) + "reset").openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
                int code = connection.getResponseCode();
                Log.d(TAG, "Recovery site answered " + code);
                return code == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                Log.w(TAG, "Unable to reach the recovery site: " + e);
                return false;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
    }
}
