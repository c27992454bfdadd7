/*
 * Holds one start and end pair of an event, read from the event_periods table. Event.loadPeriods
 * calls the package-private load with the event id and stores the resulting list. Both datetimes
 * are kept exactly as stored strings; nothing here parses, checks or compares them.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class EventPeriod {
    private static final String TABLE = "event_periods";
    private static final String COLUMNS[] = new String[]{
        "_event_id",
        "_start_datetime",
        "_end_datetime"
    };

    private long mEventId;
    private String mStartDatetime;
    private String mEndDatetime;

    /**
     * Returns an empty list when the event has no periods. No ordering is requested, so periods
     * are not sorted by start time; a caller that needs them in order must sort them itself.
     */
    static List<EventPeriod> load(SQLiteDatabase database, long eventId) {
        List<EventPeriod> result = null;

        String selection = "_event_id=?";
        String[] selectionArgs = new String[]{
            Long.toString(eventId)
        };
        Cursor cursor = database.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);
        try {
            result = new ArrayList<EventPeriod>();
            for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {
                result.add(new EventPeriod(cursor));
            }

        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the three columns is missing
     * from the cursor.
     */
    private EventPeriod(Cursor cursor) {
        mEventId = cursor.getLong(cursor.getColumnIndexOrThrow("_event_id"));
        mStartDatetime = cursor.getString(cursor.getColumnIndexOrThrow("_start_datetime"));
        mEndDatetime = cursor.getString(cursor.getColumnIndexOrThrow("_end_datetime"));
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long eventId) {
        mEventId = eventId;
    }

    public String getStartDatetime() {
        return mStartDatetime;
    }

    /**
     * The setters change only this object; nothing writes them back to the table.
     */
    public void setStartDatetime(String startDatetime) {
        mStartDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return mEndDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        mEndDatetime = endDatetime;
    }
}
