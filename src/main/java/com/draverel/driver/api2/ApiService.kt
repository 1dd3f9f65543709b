/*
 * Declares the Retrofit calls the driver app makes; every one POSTs to the root path of whichever
 * base URL the Retrofit was built with, so the methods differ only in what they send and how the
 * reply is typed. Multipart methods send named form fields such as methodName, plus unnamed
 * MultipartBody.Part files that carry their own field name; Retrofit skips a part whose value is
 * null. Body methods send a RequestBody as given, or let the Gson converter serialize an object.
 * Each returns a Call to run with execute or enqueue.
 */
package com.draverel.driver.api2

import com.draverel.driver.api.RideRequest
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.api.model.RouteRequest
import com.draverel.driver.api.model.route.Routes as RoutesResponse
import com.draverel.driver.user.UserSession
import com.draverel.driver.verification.DocumentEnvelope
import com.draverel.driver.verification.VerificationData
import com.draverel.driver.g.ride.LocationCallRequest
import okhttp3.RequestBody
import okhttp3.MultipartBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {

    /**
     * Data is typed Any, so Gson returns maps, lists, strings, doubles or booleans rather than a
     * model class.
     */
    @retrofit2.http.Multipart
    @POST("/")
    fun callMethod(
        @Part("methodName")
        endpoint: RequestBody?
    ): Call<ApiResponse<Any>>

    /**
     * Same request as callMethod; only the reply data is parsed into VerificationData.
     */
    @retrofit2.http.Multipart
    @POST("/")
    fun fetchDetails(
        @Part("methodName")
        endpoint: RequestBody?
    ): Call<ApiResponse<VerificationData>>

    @retrofit2.http.Multipart
    @POST("/")
    fun callSimple(
        @Part("methodName")
        endpoint: RequestBody?
    ): Call<ApiResponse<Any>>

    @retrofit2.http.Multipart
    @POST("/")
    fun callNamedMethod(
        @Part("methodName")
        endpoint: RequestBody?
    ): Call<ApiResponse<Any>>

    /**
     * An arbitrary prebuilt part, such as a file, sent alongside methodName.
     */
    @retrofit2.http.Multipart
    @POST("/")
    fun callWithPart(
        @Part part: MultipartBody.Part?,
        @Part("methodName")
        endpoint: RequestBody?
    ): Call<ApiResponse<Any>>

    /**
     * Sent as a multipart POST like the others, with the same single methodName field as
     * callMethod.
     */
    @retrofit2.http.Multipart
    @POST("/")
    fun callGet(
        @Part("methodName")
        endpoint: RequestBody?
    ): Call<ApiResponse<Any>>

    @POST("/")
    fun sendStatus(@Body body: RequestBody): Call<ApiResponse<Any>>

    @POST("/")
    fun postJson(@Body body: RequestBody): Call<ApiResponse<Any>>

    /**
     * Declared as Any, so Gson serializes the object by its runtime class.
     */
    @POST("/")
    fun postRequest(@Body body: Any): Call<ApiResponse<Any>>

    @POST("/")
    fun fetchAuth(@Body request: Any): Call<ApiResponse<UserSession>>

    @POST("/")
    fun sendBeat(@Body body: RideRequest): Call<ApiResponse<Any>>

    @POST("/")
    fun sendBody(@Body body: RequestBody): Call<ApiResponse<Any>>

    /**
     * The reply is parsed straight into Routes, with no ApiResponse wrapper.
     */
    @POST("/")
    fun fetchRoute(@Body body: RouteRequest): Call<RoutesResponse>

    @POST("/")
    fun sendInRideLocation(@Body body: RequestBody): Call<ApiResponse<JSONObject>>

    @POST("/")
    fun sendLocation(@Body body: LocationCallRequest): Call<ApiResponse<JSONObject>>

    @POST("/")
    fun sendPayload(@Body body: RequestBody): Call<ApiResponse<Any>>

    /**
     * Sends the token and methodName as two form fields.
     */
    @retrofit2.http.Multipart
    @POST("/")
    fun addFcmToken(
        @Part("token")
        token: RequestBody?,
        @Part("methodName")
        endpoint: RequestBody?
    ): Call<ApiResponse<Any>>

    @POST("/")
    fun postObject(@Body body: Any): Call<ApiResponse<Any>>

    /**
     * Unlike uploadIdCardFront and uploadDrivingLicense, this sends no methodName part.
     */
    @retrofit2.http.Multipart
    @POST("/")
    fun uploadPoliceClearance(
        @Part card: MultipartBody.Part?,
        @Part("number")
        cardNumber: RequestBody?,
        @Part("expirydate")
        expiryDate: RequestBody?
    ): Call<ApiResponse<Any>>

    /**
     * The card file part plus number, expirydate and methodName fields; the reply data is parsed
     * into DocumentEnvelope. uploadDrivingLicense sends the same fields.
     */
    @retrofit2.http.Multipart
    @POST("/")
    fun uploadIdCardFront(
        @Part card: MultipartBody.Part?,
        @Part("number")
        cardNumber: RequestBody?,
        @Part("expirydate")
        expiryDate: RequestBody?,
        @Part("methodName")
        endpoint: RequestBody?
    ): Call<ApiResponse<DocumentEnvelope>>

    @retrofit2.http.Multipart
    @POST("/")
    fun uploadDrivingLicense(
        @Part card: MultipartBody.Part?,
        @Part("number")
        cardNumber: RequestBody?,
        @Part("expirydate")
        expiryDate: RequestBody?,
        @Part("methodName")
        endpoint: RequestBody?
    ): Call<ApiResponse<DocumentEnvelope>>

    /**
     * Fields vehicleId, side and name match those of VehicleDocument, sent here as separate text
     * parts beside the image.
     */
    @retrofit2.http.Multipart
    @POST("/")
    fun submitVehicleDocument(
        @Part image: MultipartBody.Part?,
        @Part("methodName")
        method: RequestBody?,
        @Part("vehicleId")
        vehicleId: RequestBody?,
        @Part("side")
        side: RequestBody?,
        @Part("name")
        name: RequestBody?
    ): Call<ApiResponse<Any>>

    /**
     * Same parts as uploadIdCardBack in a different order. This one returns ApiResponse<Any>
     * instead of a DocumentEnvelope.
     */
    @retrofit2.http.Multipart
    @POST("/")
    fun uploadDrivingLicenseBack(
        @Part("methodName")
        methodName: RequestBody?,
        @Part image: MultipartBody.Part?,
        @Part("documentId")
        documentId: RequestBody?
    ): Call<ApiResponse<Any>>

    @retrofit2.http.Multipart
    @POST("/")
    fun uploadIdCardBack(
        @Part image: MultipartBody.Part?,
        @Part("documentId")
        documentId: RequestBody?,
        @Part("methodName")
        methodName: RequestBody?
    ): Call<ApiResponse<DocumentEnvelope>>

}
