/*
 * Pairs the user's id with the access token to register for it.
 */
package lt.cyvania.ozas.v2.webservice.request;

/**
 * Body of data/register_facebook_access_token.
 */
public class Facebook {
    public String facebook_user_id;
    public String facebook_access_token;
}
