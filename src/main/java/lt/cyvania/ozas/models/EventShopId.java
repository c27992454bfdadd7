/*
 * Links an event to a shop id, read from the event_shop_ids table, with the shop id held in the
 * mShopId field inherited from ShopId. Event.loadShopIds calls load with the event id and stores
 * the list it returns.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class EventShopId extends ShopId {
	private static final String TABLE = "event_shop_ids";
	private static final String[] COLUMNS = new String[]{
		"_event_id",
		"_shop_id"
	};

	private long mEventId;

	/**
	 * Public, unlike the image and period loaders, so it can be called without an Event. Returns
	 * an empty list when no rows match the id.
	 */
	public static List<EventShopId> load(SQLiteDatabase database, long eventId) {
		List<EventShopId> result = null;
				
		String selection = "_event_id=?";
		String[] selectionArgs = new String[]{Long.toString(eventId)};
		Cursor cursor = database.query(TABLE, COLUMNS, selection, selectionArgs, null, null, null);
		
		try {
			result = toList(cursor);
		} finally {
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Walks the cursor from its first row; the caller is responsible for closing it.
	 */
	private static List<EventShopId> toList(Cursor cursor) {
		List<EventShopId> result = new ArrayList<EventShopId>();
		
		for (boolean found = cursor.moveToFirst(); found; found = cursor.moveToNext()) {
            result.add(new EventShopId(cursor));
        }
		
		return result;
	}

	private EventShopId(Cursor cursor) {
		mEventId = cursor.getLong(cursor.getColumnIndexOrThrow("_event_id"));
		// Writes into mShopId, inherited from ShopId.
		mShopId = cursor.getLong(cursor.getColumnIndexOrThrow("_shop_id"));
	}

	public long getEventId() {
		return mEventId;
	}
}
