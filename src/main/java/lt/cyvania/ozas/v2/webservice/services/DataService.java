/*
 * Declares three Retrofit POST endpoints under data/, each taking a request body: two return no
 * content and one returns the Gifts response, and every method only builds a Call that the caller
 * must run.
 */
package lt.cyvania.ozas.v2.webservice.services;

import lt.cyvania.ozas.v2.webservice.request.ClaimGift;
import lt.cyvania.ozas.v2.webservice.request.Facebook;
import lt.cyvania.ozas.v2.webservice.request.GetGifts;
import lt.cyvania.ozas.v2.webservice.response.Gifts;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DataService {
    @POST("data/register_facebook_access_token")
    Call<Void> registerFacebook(@Body Facebook data);

    @POST("data/claim_prize")
    Call<Void> claimGift(@Body ClaimGift data);

    @POST("data/get_prizes")
    Call<Gifts> getGifts(@Body GetGifts data);
}
