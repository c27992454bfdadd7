/*
 * Runs a subclass's two steps, removing old rows and then storing the given data, as one thread
 * inside a single database transaction. A reference on the database is held throughout, and the
 * outcome is kept in a flag that callers can read after join() returns.
 */
package lt.weltatra.android.utils.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;

public abstract class BaseDataWorker<T> extends Thread
{
    private static final String TAG = BaseDataWorker.class.getSimpleName();

    private final SQLiteDatabase mDatabase;
    private final T mData;

    /**
     * Stays false unless both steps complete without throwing.
     */
    private boolean mSuccessful = false;

    public BaseDataWorker(SQLiteDatabase database, T data)
    {
        mDatabase = database;
        mData = data;
    }

    public boolean isSuccessful()
    {
        return mSuccessful;
    }

    @Override
    public final void run()
    {
        mDatabase.acquireReference();
        mDatabase.beginTransaction();
        try
        {
            // delete old data
            deleteOldData(mDatabase);

            // handle new data
            processData(mDatabase, mData);

            // indicate success
            mSuccessful = true;
            // Reached only after both steps return, so a failure in processData also undoes the
            // deletion.
            mDatabase.setTransactionSuccessful();
            Log.v(TAG, getClass().getSimpleName() + " worker finished successfully.");
        }
        catch ( JSONException e )
        {
            Log.e(TAG, "JSONException parsing data: " + e.getMessage(), e);
        }
        catch ( Exception e )
        {
            Log.e(TAG, "Exception processing data:" + e.getMessage(), e);
        }
        // Commits if the transaction was marked successful above, otherwise rolls back every
        // change.
        mDatabase.endTransaction();
        mDatabase.releaseReference();
    }

    protected abstract void deleteOldData(SQLiteDatabase database);

    protected abstract void processData(SQLiteDatabase database, T data) throws JSONException;
}
