package lt.weltatra.android.utils.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Get all the values in a column of one or more tables in a database.
 */
public class DatabaseValueGrabber extends Thread
{
    private static final String TAG = DatabaseValueGrabber.class.getSimpleName();

    private final SQLiteDatabase mDatabase;
    private final DatabaseRecord[] mRecords;
    private final List<String> mResultsList;

    /**
     * Grab the values of one or more columns in one or more tables in one or
     * more databases.
     * 
     * @param requests
     *            database and records to target; this method collects values
     *            from all objects in the parameter list
     * @return values of all columns in all tables in all databases listed in
     *         `requests`
     */
    public static String[] grabValues(Pair<SQLiteDatabase, DatabaseRecord[]>... requests)
    {
        // The varargs array becomes a fixed-size list view; the one-thread-per-pair logic below is
        // shared.
        return grabValues(Arrays.asList(requests));
    }

    /**
     * Grab the values of one or more columns in one or more tables in one or
     * more databases.
     * 
     * @param requests
     *            database and records to target; this method collects values
     *            from all objects in the Java list
     * @return values of all columns in all tables in all databases listed in
     *         `requests`
     */
    public static String[] grabValues(List<Pair<SQLiteDatabase, DatabaseRecord[]>> requests)
    {
        // grab values from each database in a separate thread
        int countPairs = requests.size();
        // One thread per pair. All threads merge into the same `values` list, which saveResults
        // guards by synchronizing on it.
        DatabaseValueGrabber[] grabbers = new DatabaseValueGrabber[countPairs];
        List<String> values = new LinkedList<String>();
        int index = 0;
        for ( Pair<SQLiteDatabase, DatabaseRecord[]> pair : requests )
        {
            grabbers[index] = new DatabaseValueGrabber(pair.first, pair.second, values);
            grabbers[index].start();
            ++index;
        }
        // wait for all grabbers to finish
        for ( DatabaseValueGrabber grabber : grabbers )
        {
            try
            {
                // join also makes each grabber's writes to `values` visible here before toArray.
                grabber.join();
            }
            catch ( InterruptedException e )
            {
                // On interrupt the loop moves on to the next grabber, so the result may lack
                // values that this grabber had not saved yet.
                Log.e(TAG, "Interrupted: " + e.getMessage());
            }
        }
        // convert the string list to a string array
        return values.toArray(new String[values.size()]);
    }

    /**
     * This helper method queries the database for every record it is asked to
     * search and returns a list of those values. Lists returned by this method
     * are always sorted.
     * 
     * @param database
     *            database to search
     * @param records
     *            list of records to search
     * @return list of values of the requested record in the requested database
     */
    public static String[] grabValues(SQLiteDatabase database, DatabaseRecord... records)
    {
        // Values from all records of this database are merged here, unique and in String natural
        // order.
        List<String> values = new LinkedList<String>();
        // iterate over each table
        for ( DatabaseRecord record : records )
        {
            // The reference is taken per record and released only after that record's cursor is
            // closed.
            database.acquireReference();
            Cursor cursor = null;
            try
            {
                // query the database
                cursor = database.query(record.table, new String[] { record.column }, null, null, null, null, null);
                boolean hasNext = cursor.moveToFirst();
                while ( hasNext )
                {
                    // SQL NULL values are skipped and never appear in the result.
                    if ( !cursor.isNull(0) )
                        // we want values to be unique and sorted lest we go insane
                        addUniqueSorted(values, cursor.getString(0));
                    hasNext = cursor.moveToNext();
                }
            }
            finally
            {
                // we're done with this cursor
                if ( cursor != null )
                    cursor.close();
                database.releaseReference();
            }
        }

        // convert the string list to a string array
        return values.toArray(new String[values.size()]);
    }

    private DatabaseValueGrabber(SQLiteDatabase database, DatabaseRecord[] records, List<String> resultsList)
    {
        mDatabase = database;
        mRecords = records;
        mResultsList = resultsList;
    }

    @Override
    public void run()
    {
        String[] values = grabValues(mDatabase, mRecords);
        saveResults(values);
    }

    private void saveResults(String[] values)
    {
        // addUniqueSorted both searches and inserts, so the whole merge holds the list's monitor.
        synchronized ( mResultsList )
        {
            for ( String value : values )
                addUniqueSorted(mResultsList, value);
        }
    }

    /**
     * Add a value to a list in sorted order if that value is unique.
     */
    private static void addUniqueSorted(List<String> list, String value)
    {
        // binarySearch needs the list to be sorted, and only this method adds to it. A miss
        // returns -(insertion point) - 1. For [a, c] and value b the result is -2, so b goes in at
        // index 1. On a LinkedList each search and insert walks the list.
        int index = Collections.binarySearch(list, value);
        if ( index < 0 )
            list.add(-index - 1, value);
    }

    /**
     * The outer class reads the private fields directly, which a nested class allows.
     */
    public static class DatabaseRecord
    {
        private String table;
        private String column;

        public DatabaseRecord(String table, String column)
        {
            this.table = table;
            this.column = column;
        }
    }
}
