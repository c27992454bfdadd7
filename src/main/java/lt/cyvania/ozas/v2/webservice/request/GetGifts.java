package lt.cyvania.ozas.v2.webservice.request;

/**
 * Body of data/get_prizes. The access token is null for a user who is not signed in.
 */
public class GetGifts {
    public String facebook_access_token;
    public String language;
}
