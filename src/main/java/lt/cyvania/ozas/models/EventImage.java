/*
 * Represents one image URL that belongs to an event, read from the event_images table.
 * Event.loadImages calls the package-private load with the event's id and keeps the returned list.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class EventImage extends Image {
    private static final String TABLE = "event_images";
    private static final String[] COLUMNS = new String[]{
        "_event_id",
        "_image_url"
    };

    private long mEventId = -1;

    private EventImage(Cursor cursor) {
        // A NULL _event_id would read as 0, replacing the -1 default.
        mEventId = cursor.getLong(cursor.getColumnIndexOrThrow("_event_id"));
        mUrl = cursor.getString(cursor.getColumnIndexOrThrow("_image_url"));
    }

    /**
     * Package-private, so only classes in this package, such as Event, can load images. Returns an
     * empty list, never null, when the event has no images. The cursor is closed in finally even
     * if a row fails to read.
     */
    static List<EventImage> load(SQLiteDatabase database, long eventId) {
        List<EventImage> result = null;

        String selection = "_event_id=?";
        String[] selectionArgs = new String[]{
            Long.toString(eventId)
        };
        Cursor cursor = database.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);
        try {
            result = new ArrayList<EventImage>();
            for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {
                result.add(new EventImage(cursor));
            }

        } finally {
            cursor.close();
        }
        return result;
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long eventId) {
        mEventId = eventId;
    }

}
