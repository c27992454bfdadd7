/*
 * Builds JSON bodies for the app's server endpoints and sends them through BaseWebService. Each
 * public call fills a JSONObject and returns null if that fails. Otherwise it creates a request
 * with the defaults set in the constructor: POST, three attempts and a 500 ms constant delay. It
 * points the request at the configured service URL plus an endpoint path and returns the processed
 * Response. getInstance creates the single instance lazily.
 */
package lt.cyvania.ozas.network;

import java.net.MalformedURLException;
import java.net.URL;

import lt.cyvania.ozas.AppBuildConfig;
import lt.weltatra.android.utils.network.BaseWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService extends BaseWebService {
    private static WebService sInstance = null;
    /**
     * Endpoint paths that getUrl appends to AppBuildConfig.CONFIG.SERVICE_URL. Some have a /Data
     * prefix and some do not, and each is used exactly as written.
     */
    private static final String SERVICE_GET_DATA = "/get-data",
            SERVICE_REGISTER_PUSH_TOKEN = "/register_push_token",
            SERVICE_REGISTER_FACEBOOK_ACCESS_TOKEN = "/Data/register_facebook_access_token",
            SERVICE_UPDATE_FAVOURITES = "/Data/update_favourites",
            SERVICE_GET_PRIZES = "/Data/get_prizes",
            SERVICE_CLAIM_PRIZE = "/Data/claim_prize";

    /**
     * Sent as os_id when a push token is registered.
     */
    private static final int OS_ID = 1;

    public static synchronized WebService getInstance() {
        if (sInstance == null) {
            sInstance = new WebService();
        }
        return sInstance;
    }

    /**
     * Adds an app-specific code beside the inherited status constants. Callers compare
     * Response.getStatus() against them.
     */
    public static class Status extends BaseWebService.Status {
        public static final int INVALID_FACEBOOK_ACCESS_TOKEN = 450;
    }

    private WebService() {
        // Defaults shared by every request that createRequest makes: three attempts with a
        // ConstantDelayer of 500 ms.
        getDefaultProperties().setMethod(Method.POST);
        getDefaultProperties().setAttempts(3);
        getDefaultProperties().setDelayer(new ConstantDelayer(500L));
    }

    public Response getData(String language, long lastModified, String facebookAccessToken) {
        JSONObject data = new JSONObject();
        try {
            // org.json's put removes the key when given null, so a null token leaves
            // facebook_access_token out of the body.
            data.put("facebook_access_token", facebookAccessToken);
            data.put("language", language);
            data.put("last_modified", lastModified);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null instead of a Response when the body cannot be built. UpdatesManager
            // and FavouritesChangesManager read getStatus() directly from the result.
            return null;
        }
        Request request = createRequest();
        request.setUrl(getUrl(SERVICE_GET_DATA));
        request.setData(data);
        return process(request);
    }

    public Response registerPushToken(String language, String facebookAccessToken, String token) {
        JSONObject data = new JSONObject();
        try {
            data.put("os_id", OS_ID);
            data.put("language", language);
            data.put("facebook_access_token", facebookAccessToken);
            data.put("push_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Request request = createRequest();
        request.setUrl(getUrl(SERVICE_REGISTER_PUSH_TOKEN));
        request.setData(data);
        return process(request);
    }

    public Response registerFacebookAccessToken(String facebookUserId, String facebookAccessToken) {
        JSONObject data = new JSONObject();
        try {
            data.put("facebook_user_id", facebookUserId);
            data.put("facebook_access_token", facebookAccessToken);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Request request = createRequest();
        request.setUrl(getUrl(SERVICE_REGISTER_FACEBOOK_ACCESS_TOKEN));
        request.setData(data);
        return process(request);
    }

    public Response updateFavourites(String facebookAccessToken, long[] selected, long[] deselected) {
        JSONObject data = new JSONObject();
        try {
            data.put("facebook_access_token", facebookAccessToken);
            // Each long[] becomes a JSON array of numbers. For example, {1, 5} gives [1,5], and an
            // empty array gives [].
            data.put("selected", new JSONArray(selected));
            data.put("deselected", new JSONArray(deselected));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        Request request = createRequest();
        request.setUrl(getUrl(SERVICE_UPDATE_FAVOURITES));
        request.setData(data);
        return process(request);
    }

    public Response getPrizes(String accessToken, String language) {
        final JSONObject data = new JSONObject();
        try {
            data.put("facebook_access_token", accessToken);
            data.put("language", language);
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }

        Request request = createRequest();
        request.setUrl(getUrl(SERVICE_GET_PRIZES));
        request.setData(data);
        return process(request);
    }

    /**
     * Sends only the language, with no access token. The URL comes from SERVICE_GET_PRIZES.
     */
    public Response getFacebookLoginImage(String language) {
        final JSONObject data = new JSONObject();
        try {
            data.put("language", language);
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }

        Request request = createRequest();
        request.setUrl(getUrl(SERVICE_GET_PRIZES));
        request.setData(data);
        return process(request);
    }

    public Response claimPrize(String accessToken, long prizeId) {
        final JSONObject data = new JSONObject();
        try {
            data.put("facebook_access_token", accessToken);
            // prizeId goes into the body as a JSON number under prize_id.
            data.put("prize_id", prizeId);
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }

        Request request = createRequest();
        request.setUrl(getUrl(SERVICE_CLAIM_PRIZE));
        request.setData(data);
        return process(request);
    }

    private URL getUrl(String url) {
        try {
            return new URL(AppBuildConfig.CONFIG.SERVICE_URL + url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("`" + AppBuildConfig.CONFIG.SERVICE_URL + url + "` is not a URL");
        }
    }
    /**
     * The votes game paths are declared next to the methods that use them and are joined to
     * SERVICE_URL the same way.
     */
    private static final String SERVICE_VOTES_GAME_GET_PARTICIPANTS = "/get-participants";

    public Response getVotesGameParticipants(String accessToken, String language) {
        final JSONObject data = new JSONObject();
        try {
            data.put("facebook_access_token", accessToken);
            data.put("language", language);
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }

        Request request = createRequest();
        request.setUrl(getUrl(SERVICE_VOTES_GAME_GET_PARTICIPANTS));
        request.setData(data);
        return process(request);
    }

    private static final String SERVICE_VOTES_GAME_VOTE_FOR_PARTICIPANT = "/vote-for-participant";

    /**
     * participantId goes into the body as a JSON number, alongside the access token.
     */
    public Response voteForParticipant(String accessToken, long participantId) {
        final JSONObject data = new JSONObject();
        try {
            data.put("facebook_access_token", accessToken);
            data.put("participant_id", participantId);
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }

        Request request = createRequest();
        request.setUrl(getUrl(SERVICE_VOTES_GAME_VOTE_FOR_PARTICIPANT));
        request.setData(data);
        return process(request);
    }
}
