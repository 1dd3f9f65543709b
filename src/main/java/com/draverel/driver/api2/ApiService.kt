package com.draverel.driver.api2

import com.draverel.driver.api.RideRequest
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.api.model.RouteRequest
import com.draverel.driver.api.model.route.RoutesResponse
import com.draverel.driver.user.UserSession
import com.draverel.driver.verification.DocumentEnvelope
import com.draverel.driver.verification.VerificationData
import com.draverel.driver.g.ride.LocationCallRequest
import i.e0
import i.z
import org.json.JSONObject
import retrofit2.d_2
import retrofit2.z.a
import retrofit2.z.o
import retrofit2.z.q

/**
 * Every method targets path "/", so operations differ only by their parts or body, such as the
 * methodName part.
 */
interface ApiService {

    /**
     * callMethod, callSimple, callNamedMethod and callGet share one signature. Only the methodName
     * value passed tells them apart.
     */
    @retrofit2.z.l
    @o("/")
    fun callMethod(
        @q("methodName")
        endpoint: e0?
    ): d_2<ApiResponse<Any>>

    @retrofit2.z.l
    @o("/")
    fun fetchDetails(
        @q("methodName")
        endpoint: e0?
    ): d_2<ApiResponse<VerificationData>>

    @retrofit2.z.l
    @o("/")
    fun callSimple(
        @q("methodName")
        endpoint: e0?
    ): d_2<ApiResponse<Any>>

    @retrofit2.z.l
    @o("/")
    fun callNamedMethod(
        @q("methodName")
        endpoint: e0?
    ): d_2<ApiResponse<Any>>

    @retrofit2.z.l
    @o("/")
    fun callWithPart(
        @q part: z.c_2?,
        @q("methodName")
        endpoint: e0?
    ): d_2<ApiResponse<Any>>

    @retrofit2.z.l
    @o("/")
    fun callGet(
        @q("methodName")
        endpoint: e0?
    ): d_2<ApiResponse<Any>>

    @o("/")
    fun sendStatus(@a body: e0): d_2<ApiResponse<Any>>

    @o("/")
    fun sendHeartbeat(@a body: e0): d_2<ApiResponse<Any>>

    @o("/")
    fun postAuth(@a body: Any): d_2<ApiResponse<Any>>

    @o("/")
    fun fetchAuth(@a request: Any): d_2<ApiResponse<UserSession>>

    @o("/")
    fun submitForm(@a body: RideRequest): d_2<ApiResponse<Any>>

    @o("/")
    fun sendBody(@a body: e0): d_2<ApiResponse<Any>>

    /**
     * This is the only call whose result is RoutesResponse directly rather than wrapped in
     * ApiResponse.
     */
    @o("/")
    fun fetchToken(@a body: RouteRequest): d_2<RoutesResponse>

    @o("/")
    fun fetchProfile(@a body: e0): d_2<ApiResponse<JSONObject>>

    @o("/")
    fun sendRideEvent(@a body: LocationCallRequest): d_2<ApiResponse<JSONObject>>

    @o("/")
    fun sendPayload(@a body: e0): d_2<ApiResponse<Any>>

    /**
     * token travels as its own part next to methodName, not as a header.
     */
    @retrofit2.z.l
    @o("/")
    fun verifyToken(
        @q("token")
        token: e0?,
        @q("methodName")
        endpoint: e0?
    ): d_2<ApiResponse<Any>>

    @o("/")
    fun postObject(@a body: Any): d_2<ApiResponse<Any>>

    /**
     * Unlike replaceCard and updateCard, this sends no methodName part.
     */
    @retrofit2.z.l
    @o("/")
    fun submitCard(
        @q card: z.c_2?,
        @q("number")
        cardNumber: e0?,
        @q("expirydate")
        expiryDate: e0?
    ): d_2<ApiResponse<Any>>

    @retrofit2.z.l
    @o("/")
    fun replaceCard(
        @q card: z.c_2?,
        @q("number")
        cardNumber: e0?,
        @q("expirydate")
        expiryDate: e0?,
        @q("methodName")
        endpoint: e0?
    ): d_2<ApiResponse<DocumentEnvelope>>

    @retrofit2.z.l
    @o("/")
    fun updateCard(
        @q card: z.c_2?,
        @q("number")
        cardNumber: e0?,
        @q("expirydate")
        expiryDate: e0?,
        @q("methodName")
        endpoint: e0?
    ): d_2<ApiResponse<DocumentEnvelope>>

    /**
     * Part names match VehicleDocument's serialized fields vehicleId, side and name.
     */
    @retrofit2.z.l
    @o("/")
    fun submitVehicleDocument(
        @q image: z.c_2?,
        @q("methodName")
        method: e0?,
        @q("vehicleId")
        vehicleId: e0?,
        @q("side")
        side: e0?,
        @q("name")
        name: e0?
    ): d_2<ApiResponse<Any>>

    /**
     * Same parts as fetchDocumentInfo in a different order. This one returns ApiResponse<Any>
     * instead of a DocumentEnvelope.
     */
    @retrofit2.z.l
    @o("/")
    fun fetchDocument(
        @q("methodName")
        methodName: e0?,
        @q image: z.c_2?,
        @q("documentId")
        documentId: e0?
    ): d_2<ApiResponse<Any>>

    @retrofit2.z.l
    @o("/")
    fun fetchDocumentInfo(
        @q image: z.c_2?,
        @q("documentId")
        documentId: e0?,
        @q("methodName")
        methodName: e0?
    ): d_2<ApiResponse<DocumentEnvelope>>

}
