/*
 * Ties an AppLovin placement and its priority to the waterfall, and builds a new ApplovinRequest
 * for that placement on each generateRequest call.
 */
package fenrelia.ads.applovin;

import fenrelia.ads.AbstractAdSource;
import fenrelia.ads.AbstractRequest;

/**
 * AppLovin native ads for a placement.
 */
public class ApplovinAdSource extends AbstractAdSource {

    public ApplovinAdSource(String placementId, float priority) {
        super(placementId, priority);
    }

    @Override
    protected AbstractRequest generateRequest() {
        return new ApplovinRequest(getPlacementId());
    }
}
