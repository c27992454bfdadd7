/*
 * Carries the user's access token and which prize, by Gifts.Prize id, to claim.
 */
package lt.cyvania.ozas.v2.webservice.request;

/**
 * Body of data/claim_prize.
 */
public class ClaimGift {
    public String facebook_access_token;
    public long prize_id;
}
