package lt.weltatra.android.utils.network;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps HTTP connection {@link Request} and {@link Response} usually called
 * Web services. Each processed web service error is returned as a response
 * status code. Web service is processed by {@link #process(Request)}
 * defining different HTTP method and data.
 * Requests support different {@link RequestProperties}.
 * <ul>
 * <li>{@link ContentValues} headers.</li>
 * <li>{@link Delayer}</li>
 * </ul>
 * Although web request URL could make all requests static, web
 * service cannot be static due to modifiable {@link RequestProperties}.
 * 
 */
public abstract class BaseWebService {
	
	private static final boolean DUMP_HEADER = false;
	
	private static final String TAG = BaseWebService.class.getSimpleName();
	
	public static final int INFINITE_TIMEOUT = 0;
	
	private static final int BUFFER_SIZE = 8192;
	
	private RequestProperties mDefaultProperties;
	
	/**
	 * Basic web service initialization using default properties
	 * {@link RequestProperties}.
	 */
	protected BaseWebService() {
		// A null delayer becomes a zero-duration ConstantDelayer, so the defaults always hold a
		// delayer that the copy constructor can duplicate.
		mDefaultProperties = new RequestProperties();
		mDefaultProperties.setMethod(Method.POST);
		mDefaultProperties.setConnectionTimeout(INFINITE_TIMEOUT);
		mDefaultProperties.setResponseTimeout(INFINITE_TIMEOUT);
		mDefaultProperties.setHeaders(new ContentValues());
		mDefaultProperties.setAttempts(1);
		mDefaultProperties.setDelayer(null);
	}
	
	/**
	 * @return Default properties applied to each web request.
	 */
	public RequestProperties getDefaultProperties() {
		return mDefaultProperties;
	}
	
	/**
	 * Creates a default request. Each {@link Request} {@link RequestProperties}
	 * value is initialized with one kept by this {@link BaseWebService} and
	 * can be modified without affecting this {@link BaseWebService} state.
	 * 
	 * @return A request holding default web request properties.
	 */
	protected Request createRequest() {
		// The request copies the headers into a new ContentValues and duplicates the delayer, so
		// changing them on the request leaves these defaults untouched.
		return new Request(mDefaultProperties);
	}
	
	/**
	 * Sends web request to URL, waits for response. The request is sent
	 * again while attempts remain and the response status is not positive.
	 * 
	 * @param request Request to be processed.
	 * @return Web response.
	 * @see Response
	 */
	protected Response process(Request request) {
		Response response = null;
		// Each attempt is counted before it runs, and only a positive status stops the loop. HTTP
		// error codes such as 500 are positive, so they are not retried. Example: with 3 attempts,
		// two IOExceptions followed by a 200 make three calls and leave 0 attempts. With 0
		// attempts no call is made and null is returned. The request's delayer runs before each
		// retry; an interrupt there ends the retries with the last failed response.
		while (request.getAttempts() > 0
		        && ((response == null) || (response.getStatus() <= 0))) {
			if (response != null) {
				try {
					request.getDelayer().delay();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			request.setAttempts(request.getAttempts() - 1);
			response = processSafely(request);
		}
		return response;
	}
	
	/**
	 * Turns every failure into a status that is not positive, so process() can retry it. An
	 * IOException gives SC_IOEXCEPTION (-2), and any other exception gives 0.
	 */
	private Response processSafely(Request request) {
		Response response;
		try {
			response = processUnsafely(request);
		} catch (IOException e) {
			Log.e(TAG, "IOException requesting: " + e.getMessage());
			response = new Response(Status.SC_IOEXCEPTION);
		} catch (Exception e) {
			Log.e(TAG, "Exception requesting: " + e.getMessage(), e);
			response = new Response(0);
		}
		return response;
	}
	
	private Response processUnsafely(Request request) throws IOException {
		Response response = new Response();
		URL url = request.getUrl();
		if (url == null) {
			// This surfaces through processSafely as status 0, so every remaining attempt fails
			// the same way.
			throw new IllegalStateException("URL not set");
		}
		
		// Open the connection
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Set the request method
			connection.setRequestMethod(request.getMethod().toString());
			
			// Set timeout values
			connection.setConnectTimeout(request.getConnectionTimeout());
			connection.setReadTimeout(request.getResponseTimeout());
			
			// Set headers
			ContentValues headers = request.getHeaders();
			if (headers != null)
				setHeaders(connection, headers);
			
			// Write request message body
			String data = request.getData();
			Log.v(TAG, "Request: [" + request.getMethod() + "] " + 
			        url.toString() + (data == null ? "" : ": " + data));
			// Without a body, connect() sends the request. With a body, getOutputStream()
			// connects, and setDoOutput(true) must be called before it.
			if (data == null) {
				connection.connect();
			} else {
				// Set data and request properties
				byte[] content = data.getBytes();
				// The length counts encoded bytes, not chars, so non-ASCII text gives a value
				// larger than data.length().
				connection.setRequestProperty("Content-Length", Integer
				        .toString(content.length));
				// Write the data to the stream
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(content);
			}
			// The body is read before the status. For HTTP error statuses getInputStream() throws,
			// which leads to the catch below with empty content.
			response.setContent(readIt(connection.getInputStream()));
			response.setStatus(getStatusCodeSafely(connection));
		} catch (IOException e) {
			int statusCode = getStatusCodeSafely(connection);
			// A status of 0 means no response was read at all. The exception is rethrown so that
			// it becomes SC_IOEXCEPTION.
			if (statusCode == 0) {
				throw e;
			}
			response.setStatus(statusCode);
		} finally {
			// Runs on every path, including the rethrow.
			connection.disconnect();
		}
		
		Log.v(TAG, "Response: [" + response.getStatus() + "] " + 
			response.getContent());
		
		return response;
	}
	
	/**
	 * Sometimes {@link HttpURLConnection#getResponseCode()} can throw an
	 * exception to avoid it use this method to get response status code.
	 * 
	 * @param connection Connection to read response status code.
	 * @return Response staus code. If read fails {@code 0} is returned.
	 */
	protected static int getStatusCodeSafely(HttpURLConnection connection) {
		int code = 0;
		if (connection != null) {
			try {
				code = connection.getResponseCode();
			} catch (IOException e) {
				String message = e.getMessage();
				// A failure whose message mentions an authentication challenge is treated as 401.
				// Any other read failure leaves the code at 0.
				if (message != null && message.contains("authentication challenge")) {
					code = HttpStatus.SC_UNAUTHORIZED;
				}
			}
		}
		return code;
	}
	
	/**
	 * Reads data from input stream
	 * @param stream Input stream to read.
	 * @throws IOException Thrown when reading fails
	 */
	private static String readIt(InputStream stream) throws IOException {
		Reader reader = new InputStreamReader(stream);
		StringBuilder builder = new StringBuilder();
		int n;
		char[] buffer = new char[BUFFER_SIZE];
		// read() returns -1 at end of stream. Bytes are decoded with the platform default charset.
		while ((n = reader.read(buffer)) > 0) {
			builder.append(buffer, 0, n);
		}
		return builder.toString();
	}
	
	/**
	 * Sets request headers to the connection from parameters.
	 * 
	 * @param connection A connection to set request headers.
	 * @param properties A object to get values to set to the connection.
	 */
	private static void setHeaders(HttpURLConnection connection,
	        ContentValues properties) {
		Set<Map.Entry<String, Object>> set = properties.valueSet();
		for (Map.Entry<String, Object> item : set) {
			// Every header value must be a String. Any other type throws ClassCastException, which
			// processSafely reports as status 0.
			connection.setRequestProperty(item.getKey(), (String) item
			        .getValue());
		}
	}
	
	private static String getResponseHeader(URLConnection connection) {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		while (true) {
			// Index 0 is the status line with a null key, so it is appended as "null: ...". The
			// loop stops at the first index where both key and value are null.
			String key = connection.getHeaderFieldKey(i);
			String value = connection.getHeaderField(i);
			if (key == null && value == null) {
				break;
			}
			builder.append(key);
			builder.append(": ");
			builder.append(value);
			builder.append("\n");
			i++;
		}
		return builder.toString();
	}
	
	/**
	 * HTTP method defining requests.
	 */
	public static enum Method {
		GET, POST, PUT, DELETE
	};
	
	/**
	 * The negative codes mark local failures and never overlap real HTTP codes.
	 */
	public static class Status implements HttpStatus {
		public static int SC_MALFORMED_URL = -1;
		public static int SC_IOEXCEPTION = -2;
	}
	
	/**
	 * A simple class to hold HTTP response values.
	 * 
	 */
	public static class Response {
		/**
		 * Status 0 means no status was read. On error responses the content stays "".
		 */
		private int mStatus = 0;
		private String mContent = "";
		
		private Response() {
			// it is set internally
		}
		
		private Response(int status) {
			mStatus = status;
		}
		
		/**
		 * Response status code. If this value is a exception it will be defined
		 * as negative value.
		 * 
		 * @return Response status code.
		 */
		public int getStatus() {
			return mStatus;
		}
		
		private void setStatus(int status) {
			mStatus = status;
		}
		
		/**
		 * Keeps response body.
		 * 
		 * @return Response content.
		 */
		public String getContent() {
			return mContent;
		}
		
		private void setContent(String content) {
			mContent = content;
		}
		
	}
	
	/**
	 * 
	 * Keeps parameters to define a request for an URL (address)
	 * {@link #getUrl()}. Data {@link #getData()} and HTTP request properties
	 * {@link RequestProperties}.
	 * 
	 */
	public static class Request extends RequestProperties {
		private URL mUrl = null;
		private String mData = null;
		
		private Request() {
			
		}
		
		/**
		 * URL and data start null. Only the properties are copied.
		 */
		private Request(RequestProperties properties) {
			super(properties);
		}
		
		/**
		 * Gets HTTP or HTTPS URL for request.
		 * 
		 * @return URL set to a request message to be processed.
		 */
		public URL getUrl() {
			return mUrl;
		}
		
		public void setUrl(URL url) {
			mUrl = url;
		}
		
		/**
		 * Gets request message body.
		 * 
		 * @return Request message body.
		 */
		public String getData() {
			return mData;
		}
		
		public void setData(String data) {
			mData = data;
		}
		
		public void setData(JSONObject data) {
			mData = data.toString();
		}
		
		public void setData(JSONArray data) {
			mData = data.toString();
		}
		
		/**
		 * Builds a form-encoded body. Example: {a: "x y"} gives "a=x%20y". Pairs follow valueSet()
		 * order, an empty map gives "", and a null key or value throws.
		 */
		public void setData(ContentValues values) {
			boolean first = true;
			StringBuilder content = new StringBuilder();
			for (Map.Entry<String, Object> item : values.valueSet()) {
				String key = item.getKey();
				Object value = item.getValue();
				if (key == null) {
					throw new IllegalArgumentException("Key is null");
				}
				if (value == null) {
					throw new IllegalArgumentException("`" + key + "` value is null");
				}
				if (first == true) {
					first = false;
				} else {
					content.append('&');
				}
				content.append(Uri.encode(key));
				content.append('=');
				content.append(Uri.encode(value.toString()));
			}
			mData = content.toString();
		}
	}
	
	/**
	 * Keeps post request values from which HTTP request is set up.
	 * 
	 */
	public static class RequestProperties {
		private int mConnectionTimeout;
		private int mResponseTimeout;
		private Method mMethod;
		private ContentValues mHeaders;
		private int mAttempts;
		private Delayer mDelayer;
		
		private RequestProperties() {
			// set by parent object BaseWebService
		}
		
		private RequestProperties(RequestProperties properties) {
			mConnectionTimeout = properties.mConnectionTimeout;
			mResponseTimeout = properties.mResponseTimeout;
			mMethod = properties.mMethod;
			mHeaders = new ContentValues(properties.mHeaders);
			mAttempts = properties.mAttempts;
			mDelayer = properties.mDelayer.duplicate();
		}
		
		/**
		 * Gets server connection timeout. After a given time if a server is
		 * not responding the method {@link BaseWebService#process(Request)}
		 * is trying to process the same request again. If this value is
		 * {@link #INFINITE_TIMEOUT} code is stuck waiting forever. In
		 * all cases it is better to have a timeout for better user experience
		 * and activity single thread blocking prevention.
		 * 
		 * @return Server connection timeout in milliseconds or
		 *         {@link #INFINITE_TIMEOUT}.
		 */
		public int getConnectionTimeout() {
			return mConnectionTimeout;
		}
		
		public void setConnectionTimeout(int connectionTimeout) {
			// A negative timeout is clamped to 0, which HttpURLConnection treats as no timeout.
			if (connectionTimeout < 0) {
				mConnectionTimeout = INFINITE_TIMEOUT;
			} else {
				mConnectionTimeout = connectionTimeout;
			}
		}
		
		/**
		 * Gets server response timeout. After a given time if a server is not
		 * responding the method {@link BaseWebService#process(Request)}
		 * is trying to process the same request again. If this value is
		 * {@link #INFINITE_TIMEOUT} code is stuck forever waiting for server
		 * response. In all cases it is better to have a timeout for better
		 * user experience and activity single thread blocking prevention.
		 * 
		 * @return Server response timeout in milliseconds or
		 *         {@link #INFINITE_TIMEOUT}.
		 */
		public int getResponseTimeout() {
			return mResponseTimeout;
		}
		
		public void setResponseTimeout(int responseTimeout) {
			if (responseTimeout < 0){
				mResponseTimeout = INFINITE_TIMEOUT;
			} else {
				mResponseTimeout = responseTimeout;
			}
		}
		
		/**
		 * Gets the HTTP method to use for this request.
		 * 
		 * @return HTTP request method.
		 */
		public Method getMethod() {
			return mMethod;
		}
		
		public void setMethod(Method method) {
			mMethod = method;
		}
		
		/**
		 * Gets a map of HTTP headers.
		 * 
		 * @return Map of HTTP headers.
		 */
		public ContentValues getHeaders() {
			return mHeaders;
		}
		
		public void setHeaders(ContentValues headers) {
			mHeaders = headers;
		}
		
		/**
		 * If the process has failed (returned status code &le; 0) process will
		 * be repeated at most {@link #getAttempts()} times in total. By
		 * default this value is one, so requests are not repeated.
		 * 
		 * @return Number of attempts to process the same request.
		 */
		public int getAttempts() {
			return mAttempts;
		}
		
		public void setAttempts(int loops) {
			// Negative values clamp to 0, so process() makes no call and returns null.
			if (loops < 0) {
				mAttempts = 0;
			} else {
				mAttempts = loops;
			}
		}
		
		/**
		 * Gets the delayer kept with these properties. Setting {@code null}
		 * replaces it with a delayer of zero duration.
		 * 
		 * @return Delayer of these request properties.
		 */
		public Delayer getDelayer() {
			return mDelayer;
		}
		
		public void setDelayer(Delayer delayer) {
			if (delayer == null) {
				mDelayer = new ConstantDelayer(0);
			} else {
				mDelayer = delayer;
			}
		}
	}
	
	/**
	 * Delays each call to {@link #delay()} for {@link #mDurations} array with
	 * before accessing an array element a next index is added. Each marked in
	 * array time is equal a timer in milliseconds. Once the last element is
	 * reached its duration is reused. A duplicated delayer uses the same
	 * duration array and continues from the same index.
	 * 
	 */
	public static class ArrayDelayer implements Delayer {
		
		private long[] mDurations;
		private int mIndex = -1;
		
		/**
		 * Creates a delayer for each array value to {@link #delay()}. If array
		 * is {@code long[] { 2000, 4000 }} three calls with give this
		 * 2000, 4000, 4000 periods in milliseconds.
		 * 
		 * If duration array is empty all calls to {@link #delay()} has no
		 * delay.
		 * 
		 * @param durations Arguments can be also a simple array
		 *            {@code long[] { 2000, 2000, 2000 }}.
		 */
		public ArrayDelayer(long... durations) {
			mDurations = durations;
		}
		
		@Override
		public void delay() throws InterruptedException {
			long duration = getNextDuration();
			Thread.sleep(duration);
		}
		
		private long getNextDuration() {
			// The index starts at -1, advances up to the last element and then stays there. With
			// an empty array it stays -1, so the delay is 0. Example: {2000, 4000} gives 2000,
			// 4000, 4000.
			if (mIndex < (mDurations.length - 1)) {
				mIndex++;
			}
			if (mIndex < 0) {
				return 0;
			}
			return mDurations[mIndex];
		}
		
		@Override
		public Delayer duplicate() {
			// The copy shares the same array, so changing its elements affects both delayers.
			ArrayDelayer delayer = new ArrayDelayer(mDurations);
			delayer.mIndex = mIndex;
			return delayer;
		}
	}
	
	/**
	 * Delays call duration is multiplied by a factor value after each call
	 * to {@link #delay()}. For example {@code new FactorDelayer(1000 +
	 * Math.random() * 1000, 1.2);} gives 1000-2000 milliseconds on the first
	 * call, 1200-2400 on the second, 1440-2880 on the third and so on.
	 * 
	 */
	public static class FactorDelayer implements Delayer {
		
		public double mDuration;
		public double mFactor;
		
		public FactorDelayer(double firstDelay, double factor) {
			mDuration = firstDelay;
			mFactor = factor;
		}
		
		@Override
		public void delay() throws InterruptedException {
			long duration = getNextDuration();
			Thread.sleep(duration);
		}
		
		private long getNextDuration() {
			// Returns the current duration, then scales it. Example: 1000 with factor 1.2 gives
			// 1000, 1200, 1440, 1728. Fractions are truncated, and a factor below 1 shrinks the
			// delays.
			long duration = (long) mDuration;
			mDuration *= mFactor;
			return duration;
		}

		@Override
		public Delayer duplicate() {
			// The copy continues from the already scaled duration.
			return new FactorDelayer(mDuration, mFactor);
		}
		
	}
	
	/**
	 * Creating a delayer with constant duration. For no delays create it
	 * specifying duration zero.
	 * 
	 */
	public static class ConstantDelayer implements Delayer {
		
		private long mDuration;
		
		/**
		 * Creates a delayer with given duration. If timer is zero no delay is
		 * made.
		 * 
		 * @param duration A zero or more duration.
		 */
		public ConstantDelayer(long duration) {
			// The duration must not be negative, because Thread.sleep rejects negative values.
			mDuration = duration;
		}
		
		@Override
		public void delay() throws InterruptedException {
			Thread.sleep(mDuration);
		}
		
		@Override
		public Delayer duplicate() {
			return new ConstantDelayer(mDuration);
		}
	}
	
	/**
	 * Defines a unit to delay execution.
	 */
	public static interface Delayer {
		
		/**
		 * Delay execution.
		 * 
		 * @throws InterruptedException The waiting thread was interrupted.
		 */
		public void delay() throws InterruptedException;
		
		/**
		 * @return A copy of this delayer keeping its current state.
		 */
		public Delayer duplicate();
	}
}
