/*
 * Reads movies from the local "movies" table, either every row or one row by id, and attaches
 * their show times on request. Showings live in a separate table and are not read with the movie,
 * so a caller must call loadTimes once with an open database before getTimes, which otherwise
 * throws. The Context overloads borrow the shared database from DatabaseHelper and release it
 * before returning.
 */
package lt.cyvania.ozas.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.cyvania.ozas.DatabaseHelper;

public class Movie {
    private static final String TABLE = "movies";

    private static final String[] COLUMNS = {
        "_id",
        "_name",
        "_description",
        "_cover_url",
        "_youtube_id",
        "_rating",
        "_duration",
        "_genre",
        "_director",
        "_actors",
        "_country"
    };

    public static List<Movie> loadAll(final Context context) {
        final SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Holds a database reference so the shared connection can't close mid-query; it is
        // released in finally.
        database.acquireReference();

        try {
            return loadAll(database);
        } finally {
            database.releaseReference();
        }
    }

    public static List<Movie> loadAll(final SQLiteDatabase database) {
        final Cursor cursor = database.query(TABLE, COLUMNS, null, null, null, null, null);

        try {
            final List<Movie> result = new ArrayList<>();

            for (boolean hasItem = cursor.moveToFirst();hasItem;hasItem = cursor.moveToNext()) {
                result.add(new Movie(cursor));
            }

            return result;
        } finally {
            cursor.close();
        }
    }

    public static Movie load(final Context context, final long id) {
        final SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();

        // The reference is released on return, so times must be loaded later through a database
        // the caller keeps open.
        database.acquireReference();

        try {
            return load(database, id);
        } finally {
            database.releaseReference();
        }
    }

    public static Movie load(final SQLiteDatabase database, final long id) {
        // The id is bound as a string argument, and the limit "1" stops after the first match.
        final Cursor cursor = database.query(TABLE,
                                       COLUMNS,
                                       "_id=?",
                                       new String[]{Long.toString(id)},
                                       null,
                                       null,
                                       null,
                                       "1");

        try {
            // No matching row returns null rather than throwing, so callers must check for it.
            if (!cursor.moveToFirst()) {
                return null;
            }

            return new Movie(cursor);
        } finally {
            cursor.close();
        }
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getYoutubeId() {
        return mYoutubeId;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getDirector() {
        return mDirector;
    }

    public String getActors() {
        return mActors;
    }

    public String getCountry() {
        return mCountry;
    }

    public int getRating() {
        return mRating;
    }

    /**
     * Allowed once per instance: a second call throws IllegalStateException instead of reloading.
     * A movie without showings gets an empty list, which still counts as loaded.
     */
    public void loadTimes(final SQLiteDatabase database) {
        if (mTimes != null) {
            throw new IllegalStateException("Times are already loaded");
        }

        mTimes = MovieTime.load(database, mId);
    }

    public List<MovieTime> getTimes() {
        if (mTimes == null) {
            throw new IllegalStateException("Times are not loaded");
        }

        // A read-only view over the loaded list, so callers can't add or remove times.
        return Collections.unmodifiableList(mTimes);
    }

    /**
     * Columns are found by name, so their order in COLUMNS does not matter; a missing column
     * throws IllegalArgumentException.
     */
    private Movie(final Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        mName = cursor.getString(cursor.getColumnIndexOrThrow("_name"));
        mDescription = cursor.getString(cursor.getColumnIndexOrThrow("_description"));
        mCoverUrl = cursor.getString(cursor.getColumnIndexOrThrow("_cover_url"));
        mYoutubeId = cursor.getString(cursor.getColumnIndexOrThrow("_youtube_id"));
        mRating = cursor.getInt(cursor.getColumnIndexOrThrow("_rating"));
        mDuration = cursor.getInt(cursor.getColumnIndexOrThrow("_duration"));
        mDirector = cursor.getString(cursor.getColumnIndexOrThrow("_director"));
        mActors = cursor.getString(cursor.getColumnIndexOrThrow("_actors"));
        mCountry = cursor.getString(cursor.getColumnIndexOrThrow("_country"));
        mGenre = cursor.getString(cursor.getColumnIndexOrThrow("_genre"));
    }

    private long mId;
    private String mName;
    private String mDescription;
    private String mCoverUrl;
    private String mYoutubeId;
    private int mRating;
    private int mDuration;
    private String mDirector;
    private String mActors;
    private String mCountry;
    private String mGenre;

    /**
     * Null means the times are not loaded yet; loadTimes sets it and getTimes checks it.
     */
    private List<MovieTime> mTimes = null;
}
