/*
 * Retrofit interface whose methods each take a full request URL and return a call. Parameter-map
 * methods send their values as query strings, raw methods send a prepared request body, download
 * streams the response, and upload sends multipart parts.
 */
package com.pritevel.retrofitutils.service;

import java.util.List;
import java.util.WeakHashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface HttpService {

    @POST
    Call<String> post(@Url String url, @QueryMap WeakHashMap<String, Object> params);

    @PUT
    Call<String> put(@Url String url, @QueryMap WeakHashMap<String, Object> params);

    @DELETE
    Call<String> delete(@Url String url, @QueryMap WeakHashMap<String, Object> params);

    @POST
    Call<String> postRaw(@Url String url, @Body RequestBody body);

    @PUT
    Call<String> putRaw(@Url String url, @Body RequestBody body);

    @GET
    Call<String> get(@Url String url, @QueryMap WeakHashMap<String, Object> params);

    @GET
    @Streaming
    Call<ResponseBody> download(@Url String url, @QueryMap WeakHashMap<String, Object> params);

    @Multipart
    @POST()
    Call<String> upload(@Url String url, @Part List<MultipartBody.Part> partList);

}
