/*
 * Queries the calendar provider for the soonest event instance in a visible calendar within the
 * coming year, and for whether any calendar is visible at all. Both queries catch a missing
 * calendar permission, log it, and answer as if nothing was found, returning null or false. Both
 * close their cursor in every case.
 */
package fenrelia.locker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import fenrelia.logger.Log;

/**
 * Reads the next event of the calendars the user shows.
 */
public class CalendarHelper {
    private static final String TAG = "CalendarHelper";
    /**
     * How far ahead the next event is looked for
     */
    private static final long RANGE = DateUtils.YEAR_IN_MILLIS;
    private Context mContext;

    public CalendarHelper(Context context) {
        mContext = context;
    }

    /**
     * @return the first event instance that starts from now on in a visible calendar, or null
     */
    public EventInfo loadNextEvent() {
        long now = System.currentTimeMillis();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the search window as two appended millisecond values, begin then
        // end, and the provider expands recurring events into single instances inside that window.
        // Here the window runs from now to one year later.
        ContentUris.appendId(builder, now);
        ContentUris.appendId(builder, now + RANGE);
        Cursor cursor = null;
        try {
            // The BEGIN >= now condition drops instances that overlap the window but began before
            // now, such as a meeting in progress. The rows are sorted by start time.
            cursor = mContext.getContentResolver().query(builder.build(),
                    new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN},
                    CalendarContract.Instances.VISIBLE + " = ? AND " + CalendarContract.Instances.BEGIN + " >= ?",
                    new String[]{"1", String.valueOf(now)},
                    CalendarContract.Instances.BEGIN + " ASC");
            // Only the first row is read, so the result is the earliest start. Column 0 is the
            // title and column 1 the start, following the projection order.
            if (cursor != null && cursor.moveToFirst())
                return new EventInfo(cursor.getString(0), cursor.getLong(1));
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read the calendar");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * @return true when any calendar is visible
     */
    public boolean isAnyCalendarSelected() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.VISIBLE + " = ?", new String[]{"1"}, null);
            // Only the row count matters; no row is read.
            return cursor != null && cursor.getCount() > 0;
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to read the calendar");
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static class EventInfo {
        private final String label;
        private final long time;

        EventInfo(String label, long time) {
            this.label = label;
            this.time = time;
        }

        /**
         * @return the event's title
         */
        public String getLabel() {
            return label;
        }

        /**
         * @return the event's start in ms
         */
        public long getTime() {
            return time;
        }
    }
}
