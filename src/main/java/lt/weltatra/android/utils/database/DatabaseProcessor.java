package lt.weltatra.android.utils.database;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;

public abstract class DatabaseProcessor<T> implements DataProcessor<T>
{
    private final SQLiteDatabase mDatabase;

    /**
     * Initialize database processor. Subclasses must make sure that the database
     * is of the correct version and that proper tables exist.
     * 
     * @param database
     *            database to process data into
     */
    protected DatabaseProcessor(SQLiteDatabase database)
    {
        // Rejects a read-only database up front. The database is then fixed for the processor's
        // lifetime.
        if ( database.isReadOnly() )
            throw new IllegalArgumentException("Database must be writable.");
        mDatabase = database;
    }

    @Override
    public final void process(T data) throws JSONException
    {
        // Final, so subclasses always get the database passed to the constructor.
        process(mDatabase, data);
    }

    /**
     * Handles incoming data and inserts it into a database.
     * 
     * @param database
     *            database to fill
     * @param data
     *            data to be inserted
     * @throws JSONException
     *             if a JSON-related error occurred
     */
    protected abstract void process(SQLiteDatabase database, T data) throws JSONException;
}
