/*
 * Holds one lazily created Volley request queue for the whole process and forwards requests to it.
 * getInstance is synchronized so that two first callers cannot build two queues.
 */
package fenrelia.ads;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the process, made from the application context.
 */
public class RequestQueueSingleton {
    private static RequestQueueSingleton instance;
    private final RequestQueue requestQueue;

    private RequestQueueSingleton(Context context) {
        // The application context is used so that the long-lived queue does not hold on to an
        // Activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (instance == null)
            instance = new RequestQueueSingleton(context);
        return instance;
    }

    public <T> void add(Request<T> request) {
        requestQueue.add(request);
    }
}
