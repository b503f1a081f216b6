package fenrelia.ads;

/**
 * An ad network configured for a placement. PlacementInfo asks it for a fresh request on every
 * load, in priority order (highest first).
 */
public abstract class AbstractAdSource {
    private final String placementId;
    protected float priority;

    public AbstractAdSource(String placementId, float priority) {
        this.placementId = placementId;
        this.priority = priority;
    }

    public String getPlacementId() {
        return placementId;
    }

    protected abstract AbstractRequest generateRequest();
}
