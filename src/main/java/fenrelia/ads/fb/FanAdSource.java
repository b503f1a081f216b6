/*
 * Ties a Facebook Audience Network placement and its priority to the waterfall, and builds a new
 * FanRequest for that placement on each generateRequest call.
 */
package fenrelia.ads.fb;

import fenrelia.ads.AbstractAdSource;
import fenrelia.ads.AbstractRequest;

/**
 * Facebook Audience Network native ads for a placement.
 */
public class FanAdSource extends AbstractAdSource {

    public FanAdSource(String placementId, float priority) {
        super(placementId, priority);
    }

    @Override
    protected AbstractRequest generateRequest() {
        return new FanRequest(getPlacementId());
    }
}
