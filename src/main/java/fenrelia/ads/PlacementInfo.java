package fenrelia.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * The ad sources of a placement. Each call hands out new lists of new requests, because AdManager
 * clears and removes from them while it loads.
 */
public class PlacementInfo {
    private final List<AbstractAdSource> sources = new ArrayList<>();

    public void addRequestInfo(AbstractAdSource source) {
        sources.add(source);
    }

    /**
     * The waterfall: one request per source, highest priority first (equal priorities keep the
     * order they were added in).
     */
    public List<AbstractRequest> getAbstractRequest() {
        List<AbstractAdSource> sorted = new ArrayList<>(sources);
        Collections.sort(sorted, new Comparator<AbstractAdSource>() {
            @Override
            public int compare(AbstractAdSource a, AbstractAdSource b) {
                return Float.compare(b.priority, a.priority);
            }
        });
        List<AbstractRequest> requests = new LinkedList<>();
        for (AbstractAdSource source : sorted)
            requests.add(source.generateRequest());
        return requests;
    }

    /**
     * No source of this library loads asynchronously, so the list is empty.
     */
    public List<AbstractRequest> getAbstractAsyncRequest() {
        return new LinkedList<>();
    }
}
