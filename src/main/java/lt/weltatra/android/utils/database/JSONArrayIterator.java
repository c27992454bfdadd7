package lt.weltatra.android.utils.database;

import java.lang.reflect.ParameterizedType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayIterator
{
    /**
     * Given a data processor, get that object's actual parameterized type argument
     * for `T`; if that type is supported, run it.
     *
     * @param array     JSON array to process
     * @param processor data processor
     * @throws JSONException
     */
    public static <T> void process(JSONArray array, DataProcessor<T> processor)
        throws JSONException
    {
        // T is read from the processor class's generic superclass. It works for `new
        // DatabaseProcessor<JSONObject>(db) { ... }` or for a class extending
        // DatabaseProcessor<String>. A class that implements DataProcessor directly, or whose
        // superclass argument is itself a type variable, makes the casts in getType throw
        // ClassCastException.
        Class<T> type = getType(processor);
        // Exact class match only. An unsupported type throws before any element is processed.
        if ( type.equals(JSONObject.class) )
            processJSONObjects(array, (DataProcessor<JSONObject>)processor);
        else if ( type.equals(JSONArray.class) )
            processJSONArrays(array, (DataProcessor<JSONArray>)processor);
        else if ( type.equals(String.class) )
            processStrings(array, (DataProcessor<String>)processor);
        else if ( type.equals(Integer.class) )
            processIntegers(array, (DataProcessor<Integer>)processor);
        else if ( type.equals(Long.class) )
            processLongs(array, (DataProcessor<Long>)processor);
        else if ( type.equals(Boolean.class) )
            processBooleans(array, (DataProcessor<Boolean>)processor);
        else
            throw new IllegalArgumentException("Data processor type is not supported");
    }

    /**
     * Handle JSON objects and pass them to a data processor.
     * 
     * @param array
     *            JSON array to process
     * @param processor
     *            data processor
     * @throws JSONException
     */
    private static void processJSONObjects(JSONArray array, DataProcessor<JSONObject> processor)
            throws JSONException
    {
        int count = array.length();
        // Elements are handled in index order. An exception from getJSONObject or process stops
        // the loop, and earlier elements stay processed.
        for ( int i = 0 ; i != count ; ++i )
            processor.process(array.getJSONObject(i));
    }

    /**
     * Handle JSON arrays and pass them to a data processor.
     * 
     * @param array
     *            JSON array to process
     * @param processor
     *            data processor
     * @throws JSONException
     */
    private static void processJSONArrays(JSONArray array, DataProcessor<JSONArray> processor)
            throws JSONException
    {
        int count = array.length();
        for ( int i = 0 ; i != count ; ++i )
            processor.process(array.getJSONArray(i));
    }

    /**
     * Handle JSON integers and pass them to a data processor.
     * 
     * @param array
     *            JSON array to process
     * @param processor
     *            data processor
     * @throws JSONException
     */
    private static void processIntegers(JSONArray array, DataProcessor<Integer> processor)
            throws JSONException
    {
        int count = array.length();
        // An element that cannot be read as an int throws JSONException and ends the loop.
        for ( int i = 0 ; i != count ; ++i )
            processor.process(array.getInt(i));
    }

    /**
     * Handle JSON longs and pass them to a data processor.
     * 
     * @param array
     *            JSON array to process
     * @param processor
     *            data processor
     * @throws JSONException
     */
    private static void processLongs(JSONArray array, DataProcessor<Long> processor)
            throws JSONException
    {
        int count = array.length();
        for ( int i = 0 ; i != count ; ++i )
            processor.process(array.getLong(i));
    }

    /**
     * Handle JSON strings and pass them to a data processor.
     * 
     * @param array
     *            JSON array to process
     * @param processor
     *            data processor
     * @throws JSONException
     */
    private static void processStrings(JSONArray array, DataProcessor<String> processor)
            throws JSONException
    {
        int count = array.length();
        for ( int i = 0 ; i != count ; ++i )
            processor.process(array.getString(i));
    }

    /**
     * Handle JSON booleans and pass them to a data processor.
     * 
     * @param array
     *            JSON array to process
     * @param processor
     *            data processor
     * @throws JSONException
     */
    private static void processBooleans(JSONArray array, DataProcessor<Boolean> processor)
            throws JSONException
    {
        int count = array.length();
        for ( int i = 0 ; i != count ; ++i )
            processor.process(array.getBoolean(i));
    }

    /**
     * Given a data processor instance, return its parameterized type `T`.
     * 
     * @param o
     *            object
     * @return actual parameterized type argument for `T` in `DataProcessor<T>`
     */
    @SuppressWarnings("rawtypes")
    private static Class getType(DataProcessor o)
    {
        // Only the first type argument of the direct superclass is used, so a superclass with
        // several type parameters must list T first.
        ParameterizedType type = (ParameterizedType)o.getClass().getGenericSuperclass();
        return (Class)type.getActualTypeArguments()[0];
    }
}
