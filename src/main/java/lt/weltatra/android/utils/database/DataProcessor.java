package lt.weltatra.android.utils.database;

import org.json.JSONException;

/**
 * Interface for generic data processing.
 */
public interface DataProcessor<T>
{
    /**
     * Process a new object of type `T`.
     * 
     * @param data
     *            object to be processed
     * @throws JSONException
     */
    public void process(T data) throws JSONException;
}
