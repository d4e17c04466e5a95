/*
 * Declares the Retrofit endpoints, each returning the raw ResponseBody for the caller to parse.
 * Every method puts its path argument into the relative URL. They differ in what they send: form
 * fields, multipart parts, a raw body, query parameters, form fields plus headers, or nothing.
 */
package com.jalrilor.jalrilor.util

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface HttpService{
    /**
     * path is URL-encoded, so a "/" inside it becomes %2F rather than a segment separator.
     */
    @POST("{path}")
    @FormUrlEncoded
    fun POST(@Path("path") path: String, @FieldMap map: HashMap<String,String>): Call<ResponseBody>

    @POST("{path}")
    @Multipart
    fun UPLOAD(@Path("path") path: String,@PartMap map: HashMap<String,RequestBody>):Call<ResponseBody>

    @POST("{path}")
    fun JSON(@Path("path") path: String, @Body body: RequestBody):Call<ResponseBody>

    @GET("{path}")
    fun GET(@Path("path")path:String,@QueryMap map:HashMap<String, String>): Call<ResponseBody>

    /**
     * The same form post as POST, with each entry of head also sent as a request header.
     */
    @POST("{path}")
    @FormUrlEncoded
    fun Head(@Path("path")path:String,@FieldMap map:HashMap<String,String>,@HeaderMap head:HashMap<String,String>): Call<ResponseBody>

    @GET("{path}")
    fun LOAD(@Path("path") path: String): Call<ResponseBody>
}
