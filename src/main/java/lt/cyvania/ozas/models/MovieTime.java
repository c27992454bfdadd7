/*
 * Holds show times for one movie: each row of "movie_times" gives a date string and a times
 * string, both kept as stored text. load returns every row for a movie id, and since there is no
 * ordering clause, rows come back in SQLite's order.
 */
package lt.cyvania.ozas.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MovieTime {
    private static final String TABLE = "movie_times";

    private static final String[] COLUMNS = {
        "_movie_id",
        "_date",
        "_times"
    };

    public static List<MovieTime> load(final SQLiteDatabase database, final long movieId) {
        final Cursor cursor = database.query(TABLE,
                                             COLUMNS,
                                             "_movie_id=?",
                                             new String[]{Long.toString(movieId)},
                                             null,
                                             null,
                                             null);

        // The cursor is closed in finally; a movie id with no rows gives an empty list.
        try {
            List<MovieTime> list = new ArrayList<>();

            for (boolean hasItem = cursor.moveToFirst();hasItem;hasItem = cursor.moveToNext()) {
                list.add(new MovieTime(cursor));
            }

            return list;
        } finally {
            cursor.close();
        }
    }

    /**
     * Columns are looked up by name; a missing column throws IllegalArgumentException.
     */
    private MovieTime(final Cursor cursor) {
        mMovieId = cursor.getLong(cursor.getColumnIndexOrThrow("_movie_id"));
        mDate = cursor.getString(cursor.getColumnIndexOrThrow("_date"));
        mTimes = cursor.getString(cursor.getColumnIndexOrThrow("_times"));
    }

    public long getMovieId() {
        return mMovieId;
    }

    public String getDate() {
        return mDate;
    }

    public String getTimes() {
        return mTimes;
    }

    private long mMovieId;
    private String mDate;
    private String mTimes;
}
