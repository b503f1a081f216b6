package fenrelia.billing;

import android.content.Context;

import com.android.vending.billing.StoreClient;

/**
 * Tells whether the user owns the premium item, as the store answers.
 */
public class PremiumLicense {
    public static final String PREMIUM_ITEM = "premium";

    /**
     * @return true when the store says the premium item is owned
     */
    public static boolean getLicenseStatus(Context context) {
        return StoreClient.isOwned(context, PREMIUM_ITEM);
    }
}
