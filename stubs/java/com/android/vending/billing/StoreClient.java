package com.android.vending.billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service: there is no store here, so every item answers
 * "not owned". Only a test's own call to setOwnedForTest changes that.
 */
public class StoreClient {
    private static final Set<String> sOwned = new HashSet<>();

    public static synchronized boolean isOwned(Context context, String itemId) {
        return sOwned.contains(itemId);
    }

    /**
     * For tests only: marks an item as owned or not.
     */
    public static synchronized void setOwnedForTest(String itemId, boolean owned) {
        if (owned)
            sOwned.add(itemId);
        else
            sOwned.remove(itemId);
    }
}
