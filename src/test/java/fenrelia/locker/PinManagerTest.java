/*
 * Checks PIN checking against CryptoPreferences, and the reset flow that stores an emergency PIN
 * and sends it to the recovery site. The first method shows that one CryptoPreferences instance
 * sees PINs that other instances commit later. The second runs ResetPin against the offer server
 * and reads back the mail log it keeps.
 */
package fenrelia.locker;

import android.app.Application;

import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.testing.OfferHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PinManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checkPinAcceptsThePinAndTheEmergencyPinOnly() {
        // The lock screen's own instance, read before the emergency PIN is stored elsewhere
        CryptoPreferences lockScreen = new CryptoPreferences(app);
        // With no PIN stored yet, even the empty string is refused.
        assertFalse(PinManager.checkPin("", lockScreen));

        CryptoPreferences settings = new CryptoPreferences(app);
        settings.setPin("1234");
        settings.commit();
        // lockScreen was created before this commit, yet it accepts the new PIN, so checkPin sees
        // writes made through another instance.
        assertTrue(PinManager.checkPin("1234", lockScreen));

        RecoveryPin recovery = new RecoveryPin();
        String emergency = recovery.getNewPin();
        assertTrue(emergency.matches("[0-9]{4}"));
        // A RecoveryPin makes its PIN once; asking again returns the same four digits.
        assertEquals(emergency, recovery.getNewPin());
        CryptoPreferences reset = new CryptoPreferences(app);
        reset.setEmergencyPin(emergency);
        reset.commit();
        reset.destroy();

        assertTrue(PinManager.checkPin(emergency, lockScreen));
        assertTrue(PinManager.checkPin("1234", lockScreen));
        // Picks a PIN that differs from both accepted ones: with an emergency PIN of 5678 it picks
        // 0000, otherwise 5678.
        String other = "1234".equals(emergency) || "5678".equals(emergency) ? "0000" : "5678";
        assertFalse(PinManager.checkPin(other, lockScreen));
        // A three-digit prefix of the real PIN does not pass.
        assertFalse(PinManager.checkPin("123", lockScreen));
        assertFalse(PinManager.checkPin("", lockScreen));
    }

    @Test
    public void resetPinStoresAnEmergencyPinThatTheRecoverySiteMails() throws Exception {
        OfferHub.start();
        // The nanoTime suffix makes the address unique, so the mail found below belongs to this
        // run.
        String email = "owner" + System.nanoTime() + "@example.com";
        // get waits up to 60 s for the background result and throws a TimeoutException after that.
        assertTrue(new PinManager.ResetPin().execute(app, email).get(60, TimeUnit.SECONDS));

        CryptoPreferences crypto = new CryptoPreferences(app);
        String emergency = crypto.getEmergencyPin();
        assertTrue(String.valueOf(emergency), emergency != null && emergency.matches("[0-9]{4}"));
        assertTrue(PinManager.checkPin(emergency, crypto));

        try (InputStream in = new URL(app.getString(R.string.recovery_page) + "reset").openStream()) {
            // The \A delimiter turns the whole stream into one token, so next() returns the entire
            // page.
            String mails = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(mails, mails.contains("email=" + email + " pin=" + emergency));
        }
    }
}
