/*
 * Retrofit endpoints for cancelling a transaction: a form post carrying the access key, an
 * SDK-cancel flag and a reason, and a JSON post for auto-collect keys whose map becomes the
 * request body.
 */
package com.mellalix.payment.kit;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Each method returns an unexecuted Call whose raw body is left for the caller to read and parse.
 */
public interface PWERetrofitApiService {
    // Relative to <base>/webservice/.
    @FormUrlEncoded
    @POST("userCancelTransaction")
    Call<ResponseBody> userCancelRequest(@Field("access_key") String access_key,
                                         @Field("is_sdk_cancel") int is_sdk_cancel,
                                         @Field("cancel_reason") String cancel_reason);

    // Relative to StaticDataModel.AUTOCOLLECT_BASE_URL.
    @POST("cancel")
    Call<ResponseBody> autoCollectCancelRequest(@Body Map<String, Object> requestBody);
}
