package fenrelia.locker;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * A new random recovery code and the emergency PIN that belongs to it. The recovery site
 * (R.string.recovery_page) applies the same rule to show a user who enters the code their PIN:
 * the first four bytes of the SHA-256 of the code (UTF-8), as a number without its sign bit,
 * modulo 10000, written with four digits.
 */
public class RecoveryPin {
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int CODE_LENGTH = 8;
    private final String mRecoveryPin;

    public RecoveryPin() {
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder(CODE_LENGTH);
        for (int i = 0; i < CODE_LENGTH; i++)
            code.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        mRecoveryPin = code.toString();
    }

    /**
     * @return the recovery code shown to the user
     */
    public String getRecoveryPin() {
        return mRecoveryPin;
    }

    /**
     * @return the four-digit emergency PIN that belongs to the recovery code
     */
    public String getNewPin() {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(mRecoveryPin.getBytes("UTF-8"));
            int n = ((d[0] & 0x7f) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
            return String.format(Locale.US, "%04d", n % 10000);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
