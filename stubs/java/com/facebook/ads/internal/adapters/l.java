/* Stand-in for the Facebook Audience Network SDK's internal ad data: d is the ad's click link. */
package com.facebook.ads.internal.adapters;

import android.net.Uri;

public class l {
    private final Uri d;

    public l(Uri d) {
        this.d = d;
    }
}
