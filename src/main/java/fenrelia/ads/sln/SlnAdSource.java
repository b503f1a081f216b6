/*
 * Carries a display mode and a filter flag alongside the placement id and priority kept by the
 * base class, and turns them into an SlnRequest whenever the base class asks for a request.
 */
package fenrelia.ads.sln;

import android.support.annotation.IntDef;

import fenrelia.ads.AbstractAdSource;
import fenrelia.ads.AbstractRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SlnAdSource extends AbstractAdSource {

    public static final int MODE_ONLY_ADS = 1;
    public static final int MODE_MIXED = 2;
    public static final int MODE_ONLY_NOT_ADS = 3;

    @IntDef({MODE_ONLY_ADS, MODE_MIXED, MODE_ONLY_NOT_ADS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    private int mode;
    private final boolean filter;

    public SlnAdSource(String placementId, int mode, boolean filter, float priority) {
        super(placementId, priority);
        this.mode = mode;
        this.filter = filter;
    }

    @Override
    protected AbstractRequest generateRequest() {
        // A new request is built on each call from the mode, placement id and filter held here.
        return new SlnRequest(mode, getPlacementId(), filter);
    }
}
