/*
 * Declares the Retrofit calls the app makes to its backend. Each call returns a Call that yields
 * the raw ResponseBody and leaves JSON parsing to the caller. Most methods take the full request
 * URL through @Url, which replaces the base URL set in RetrofitClient. GET_PAYU_HASH and
 * versionCheck instead use fixed paths resolved against that base. Headers are passed in as a map
 * on each call, so the caller chooses them; versionCheck takes no header map.
 */
package com.dorlador.Retrofit_API;

import android.accounts.NetworkErrorException;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface Rest_API_Interface {

    /**
     * The fixed Content-Type marks the body, which Gson converts from the JsonObject, as UTF-8
     * JSON.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST
    Call<ResponseBody> POSTResponseWithHeader(@Url String url, @HeaderMap Map<String, Object> header
            , @Body JsonObject jsonObject) throws NetworkErrorException;

    @GET
    Call<ResponseBody> GETResponseWithHeader(@Url String url, @HeaderMap Map<String, Object> header)
            throws NetworkErrorException;

    /**
     * Sent as form fields.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> buyUsingDorladorWallet(@Field("dorlador_id") String dorladorId, @Field("uid") String uid ,
                                           @Url String url, @HeaderMap Map<String, Object> header) throws NetworkErrorException;

    /**
     * Sends the email as a single form field, alongside the caller's headers.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> forgotPassword(@Field("email") String email, @Url String url,
                                      @HeaderMap Map<String, Object> header) throws NetworkErrorException;


    /**
     * Here the header map comes before the URL, the reverse of GETResponseWithHeader, so callers
     * must keep the argument order straight.
     */
    @GET
    Call<ResponseBody> GET_BRAND_LIST_POPULAR_API(@HeaderMap Map<String, Object> header, @Url String url)
                                  throws NetworkErrorException;


    @GET
    Call<ResponseBody> GET_LIKED_BRAND_LIST(@HeaderMap Map<String, Object> header, @Url String url)
            throws NetworkErrorException;

    @GET
    Call<ResponseBody> GET_REDEEM_USER_BRAND_NEW_API(@HeaderMap Map<String, Object> header, @Url String url)
            throws NetworkErrorException;

    @Multipart
    @POST
    Call<ResponseBody> uploadProfileImage(@Part MultipartBody.Part filePart, @Url String URL,
                                          @HeaderMap Map<String, Object> header) throws NetworkErrorException;

    @GET
    Call<ResponseBody> GET_Brand_List_User_Location(@HeaderMap Map<String, Object> header, @Url String url)
            throws NetworkErrorException;

    /**
     * The leading slash resolves this path from the root of the base URL, and Gson serializes the
     * params map into the JSON body.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/payu/generate-hash")
    Call<ResponseBody> GET_PAYU_HASH(@HeaderMap Map<String, Object> header, @Body Map<String, Object> params)
            throws NetworkErrorException ;

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST
    Call<ResponseBody> BUY_SEND_DORLADOR_API_PAYMENT(@HeaderMap Map<String, Object> header, @Body Map<String, Object> params,
                                                  @Url String url) throws NetworkErrorException ;


    /**
     * Sends the app's version code as the ver_code form field, with no caller-supplied headers.
     */
    @FormUrlEncoded
    @POST("/users/app/version")
    Call<ResponseBody> versionCheck(@Field("ver_code") String versionCode) throws NetworkErrorException;




}
