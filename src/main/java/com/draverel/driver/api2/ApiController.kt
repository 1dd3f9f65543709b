/*
 * Sends every driver-app server call through one entry point and turns each asynchronous reply
 * into a callback tagged with an integer request code. dispatchRequest records the call in the
 * shared requestList under that code, then routes to a private sender that stamps a method name on
 * the payload and enqueues it on the Retrofit ApiService. Each sender hands the result to one of
 * several response handlers. A 200 body goes to onDriverUpdate as a SuccessResponse, and failures
 * go to onRideEvent as an ErrorResponse. A parsed 422 body can trigger a forced Firebase ID token
 * refresh that replays the stored request, or session reactions on the current activity. The
 * companion keeps the single controller, the shared services and the list, and its factories
 * return null when offline and refresh a token that is 50 or more minutes old.
 */
package com.draverel.driver.api2

import android.content.Context
import android.os.StrictMode
import android.util.Log
import com.draverel.driver.BravoApplication
import com.draverel.driver.R
import com.draverel.driver.SharedPrefs
import com.draverel.driver.api.ApiRequest
import com.draverel.driver.api.DeviceInfo
import com.draverel.driver.api.Document
import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.RideRequest
import com.draverel.driver.api.SuccessResponse
import com.draverel.driver.api.SuspensionInfo
import com.draverel.driver.api.model.ApiResponse
import com.draverel.driver.api.model.RouteRequest
import com.draverel.driver.api.model.route.Routes as RoutesResponse
import com.draverel.driver.user.UserSession
import com.draverel.driver.g.vehicle.VehicleDocument
import com.draverel.driver.verification.DocumentEnvelope
import com.draverel.driver.verification.VerificationData
import com.draverel.driver.onboarding.PhoneVerification
import com.draverel.driver.onboarding.PinRequest
import com.draverel.driver.onboarding.ProfileDetails
import com.draverel.driver.onboarding.Registration
import com.draverel.driver.g.ride.LocationCallRequest
import com.draverel.driver.model.WithdrawalRequest
import com.draverel.driver.ui.activities.BaseActivity
import com.draverel.driver.ui.activities.YoutubePlayerActivity
import com.draverel.driver.utils.AppConfig
import com.draverel.driver.utils.CommonUtils
import com.draverel.driver.utils.NetworkUtils
import com.draverel.driver.utils.ProgressUtils
import com.draverel.driver.utils.SnackbarUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Built only through the companion factories, which keep one instance, so the Context passed on
 * first creation is the one used for resources and for building the Retrofit clients while that
 * instance lives. It implements Runnable only so that run can change StrictMode on whichever
 * thread invokes it.
 */
class ApiController private constructor(private val context: Context) : Runnable {
    /**
     * Per-instance builder, but the service it creates is stored in the companion. A later
     * instance finds apiService already set, skips building, and leaves this field null.
     */
    private var clientBuilder: ApiClient? = null
    /**
     * Filled only in production builds, and only while the companion's secondaryApiService is
     * still null; otherwise it stays null for the life of the instance.
     */
    private var secondaryClientBuilder: SecondaryApiClient? = null
    /**
     * HTTP statuses compared with response.code() in the handlers. Every handler parses a 422
     * error body for token and session codes. Only handleDocumentListResponse parses the error
     * body of a 500; elsewhere a 500 is reported with the reason phrase.
     */
    private val unprocessableCode = 422
    private val serverErrorCode = 500
    private val successCode = 200

    init {
        // apiService lives in the companion, so the first controller builds it from its own
        // context and every later controller skips this block. getRetrofit's result is
        // force-unwrapped, so a null there throws during construction and no instance is stored.
        if (Companion.apiService == null) run {
            if (clientBuilder == null) {
                clientBuilder = ApiClient()
            }
            Companion.apiService = clientBuilder!!.getRetrofit(context)!!
                .create(ApiService::class.java)
        }
        // The secondary service exists only in production. sendBeat tests the same flag before
        // choosing it, so in other builds the null secondaryApiService is never reached.
        if (AppConfig.isProduction()) {
            if (Companion.secondaryApiService == null) run {
                if (secondaryClientBuilder == null) {
                    secondaryClientBuilder = SecondaryApiClient()
                }
                Companion.secondaryApiService =
                    secondaryClientBuilder!!.getRetrofit(context)!!.create(ApiService::class.java)
            }
        }
    }

    /**
     * Read from resources on each access, so it follows the context's current locale.
     * getErrorMessage starts from this text and keeps it when the throwable carries no message.
     */
    val defaultErrorMessage: String
        get() = context.resources.getString(R.string.something_went_wrong)

    /**
     * Turns an error body into an ApiResponse that the 422 branches can test with isTokenExpired
     * and handleSessionError. Only the Gson path fills fields from the body, code included. Every
     * other path returns a new ApiResponse with msg set and nothing else assigned here, so its
     * code is whatever ApiResponse starts with.
     */
    private fun parseErrorResponse(error: String): ApiResponse<Any> {
        val apiResponse = ApiResponse<Any>()
        // An empty body, for example a 422 with no content, gets the same localized text that
        // defaultErrorMessage returns.
        if (error.isEmpty()) {
            apiResponse.msg = context.resources.getString(R.string.something_went_wrong)
        } else {
            try {
                // JSONObject throws on text that is not a JSON object, such as an HTML error page
                // or a bare array. The outer catch then stores the parser's message as msg.
                val jsonObject = JSONObject(error)
                try {
                    // Only a body carrying "msg" is parsed as an ApiResponse
                    jsonObject.getString("msg")
                    val responseType = object : TypeToken<ApiResponse<Any>>() {}.type
                    val gson = GsonBuilder().create()
                    // Gson parses the original string again rather than reusing the JSONObject, so
                    // every field ApiResponse declares is filled from the body. A body that
                    // carries the server code 113 returns an ApiResponse with code 113, which
                    // makes isTokenExpired true in the caller.
                    return gson.fromJson(error, responseType)
                } catch (e: Exception) {
                    // Reached when the body is valid JSON but has no "msg" key, so getString
                    // throws, or when Gson cannot map the body. msg then holds the exception text,
                    // which the handler may pass on to the caller's onRideEvent.
                    apiResponse.msg = e.message ?: e.localizedMessage
                }
            } catch (e: Exception) {
                apiResponse.msg = e.message ?: e.localizedMessage
            }
        }
        // Reached only for empty input or after a caught exception, because the successful parse
        // returned earlier.
        return apiResponse
    }

    /**
     * Handles the document list call, request code 9, whose reply is
     * ApiResponse<VerificationData>. Its 200 and 422 flow matches handleObjectResponseStrict.
     * Unlike the other handlers, it parses the error body of a 500 into an ApiResponse, so the
     * caller receives the server's own message and code instead of the bare reason phrase. Every
     * other non-2xx status clears requestList and reports response.message().
     */
    private fun handleDocumentListResponse(
        apiCallback: RideCallback, response: Response<ApiResponse<VerificationData>>,
        requestCode: Int
    ) {
        // isSuccessful covers every 2xx status, but only 200 is acted on inside. A 201 or 204
        // enters this branch, matches nothing, leaves requestList untouched and fires no callback.
        if (response.isSuccessful) {
            if (response.code() == successCode) {
                // Replacing the shared list on success drops every pending entry, not only this
                // request's. A token refresh still running for another code will then find nothing
                // to resend.
                requestList = java.util.ArrayList()
                if ((response.body() != null)) {
                    // response.body() is read again after the null test; Retrofit returns the same
                    // converted object each time, so the inner null check repeats the outer one.
                    val apiResponse =
                        response.body()
                    if (apiResponse != null) {
                        apiCallback.onDriverUpdate(SuccessResponse(requestCode, apiResponse))
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, response.message()
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            }
        } else {
            // Only a 422 leaves requestList as it is. The token path below needs the stored entry,
            // and the non-token branches also keep it, so it stays until the next reset or until
            // dispatchRequest replaces it.
            if (response.code() == unprocessableCode) {
                if ((response.errorBody() != null)) {
                    val apiResponse = parseErrorResponse(
                        response.errorBody()!!.string()
                    )
                    // Server code 113 means the ID token was rejected. A forced refresh runs
                    // asynchronously. On success the refresh time and token are saved, and the
                    // entry in requestList with this request's code is sent again through
                    // dispatchRequest. The list is not reset on this branch, which keeps that entry
                    // available, and its own handler receives the outcome. No callback fires for
                    // this response here. None fires at all if no user is signed in or the refresh
                    // fails.
                    if (isTokenExpired(apiResponse)) {
                        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                            ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                                if (idTokenTask.isSuccessful) {
                                    // Storing the refresh time restarts the 50-minute window that
                                    // refreshTokenIfNeeded checks, so the next factory call does
                                    // not force a second refresh straight after this one.
                                    SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                                    val tokenId =
                                        idTokenTask.result!!.token
                                    val userSession =
                                        UserSession.loadSession()
                                    // The new token is written into the stored UserSession before
                                    // the replay below, so the resent request is built after the
                                    // token has changed.
                                    userSession.tokenValue = tokenId
                                    userSession.save()
                                    // The entry is gone when a 200 or another error reset the
                                    // list before the refresh finished; nothing is retried then.
                                    if (requestList.contains(ApiRequest.withCode(requestCode))) {
                                        val request =
                                            requestList[requestList.indexOf(ApiRequest.withCode(requestCode))]
                                        // The replay goes back through dispatchRequest, which
                                        // overwrites this same entry and calls the same per-code
                                        // sender. If that reply is again a 422 with code 113,
                                        // another refresh and replay follow.
                                        dispatchRequest(
                                            request.json,
                                            request.payload, request.code, request.handler
                                        )
                                    }
                                }
                            }
                    } else if (!handleSessionError(apiResponse)) {
                        // Reached when handleSessionError returned false, either because the code
                        // is not a session code or because no suitable activity could react. The
                        // whole parsed ApiResponse is forwarded so the caller can read its code
                        // and msg.
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse
                            )
                        )
                    } else {
                        // Reached when handleSessionError has already reacted on screen (logout,
                        // dialog or suspension). Only the message text is passed on, or an empty
                        // string when msg is null.
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse.msg ?: ""
                            )
                        )
                    }
                } else {
                    // A 422 without an error body gets the HTTP reason phrase, and requestList
                    // keeps its entries.
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            } else if (response.code() == serverErrorCode) {
                // A 500 clears the list like any error other than 422, so no replay can follow it,
                // even for a refresh started earlier by a different request.
                requestList = java.util.ArrayList()
                if ((response.errorBody() != null)) {
                    val apiResponse = parseErrorResponse(
                        response.errorBody()!!.string()
                    )
                    // The parsed response comes from parseErrorResponse, so a 500 with an empty or
                    // non-JSON body still yields an ApiResponse whose msg is the default text or
                    // the parser's exception message.
                    apiCallback.onRideEvent(ErrorResponse(requestCode, apiResponse))
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            } else {
                // Every other non-2xx status, such as 401, 404 or 503, clears the list and reports
                // only the reason phrase. The error body is left unread.
                requestList = java.util.ArrayList()
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        }
    }

    /**
     * Sends the bare method name as a text/plain body through fetchDetails and reports under
     * request code 9. That is the same code dispatchRequest routes here, so a token replay finds
     * the entry stored for it.
     */
    private fun fetchDocumentList(callback: RideCallback?) {
        val requestBody = "user.document.list".toRequestBody("text/plain".toMediaTypeOrNull())
        apiService?.fetchDetails(requestBody)
            ?.enqueue(object : Callback<ApiResponse<VerificationData>> {
                override fun onResponse(
                    call: Call<ApiResponse<VerificationData>>,
                    response: Response<ApiResponse<VerificationData>>
                ) {
                    // The callback parameter is nullable, but the response path force-unwraps it,
                    // so a null callback throws on any reply. The failure path below checks it and
                    // skips a null one.
                    handleDocumentListResponse(callback!!, response, 9)
                }

                override fun onFailure(call: Call<ApiResponse<VerificationData>>, t: Throwable) {
                    if (callback != null) {
                        // getErrorMessage turns the transport exception into text, for example a
                        // timeout message, or "Network Error" when the message mentions end of
                        // input.
                        callback.onRideEvent(ErrorResponse(9, getErrorMessage(t)))
                    }
                }
            })
    }

    /**
     * Handles the three auth calls whose reply is typed ApiResponse<UserSession> (codes 1, 2 and
     * 3). Unlike the isSuccessful-first handlers, it branches on the status code directly. Every
     * status other than 200 and 422, including 2xx codes such as 201, reaches the final branch,
     * clears the list and produces an error callback.
     */
    private fun handleAuthResponse(
        apiCallback: RideCallback, response: Response<ApiResponse<UserSession>>, requestCode: Int
    ) {
        if (response.code() == successCode) {
            requestList = java.util.ArrayList()
            // A 200 is always isSuccessful, so this test matters only through the null-body check.
            // A 200 with an empty body is reported as an error with the reason phrase.
            if ((response.isSuccessful && response.body() != null)) {
                val body =
                    response.body()
                // body!! cannot throw here because the condition above checked body() on the same
                // Response.
                apiCallback.onDriverUpdate(SuccessResponse(requestCode, body!!))
            } else {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        } else if (response.code() == unprocessableCode) {
            if ((response.errorBody() != null)) {
                // ResponseBody.string() reads and closes the stream, so the error body can be read
                // only once. Nothing after this may call errorBody() expecting the text again.
                val apiResponse = parseErrorResponse(
                    response.errorBody()!!.string()
                )
                // Same refresh-and-replay flow as the document list handler. No callback fires for
                // this 422, and the caller hears only from the replayed request's own handler, or
                // never if the refresh fails or the entry has gone.
                if (isTokenExpired(apiResponse)) {
                    FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                        ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                            if (idTokenTask.isSuccessful) {
                                SharedPrefs.putLong(
                                    "tokenTime",
                                    System.currentTimeMillis()
                                )
                                val tokenId =
                                    idTokenTask.result!!.token
                                val userSession =
                                    UserSession.loadSession()
                                userSession.tokenValue = tokenId
                                userSession.save()
                                // Codes 1, 2 and 3 each use this handler but look up their own
                                // code, so refreshes triggered by two different auth calls replay
                                // independently.
                                if (requestList.contains(ApiRequest.withCode(requestCode))) {
                                    val request =
                                        requestList[requestList.indexOf(ApiRequest.withCode(requestCode))]
                                    dispatchRequest(
                                        request.json,
                                        request.payload, request.code, request.handler
                                    )
                                }
                            }
                        }
                } else if (!handleSessionError(apiResponse)) {
                    // handleSessionError returned false, so the caller gets the full parsed
                    // response and can show the server's message or branch on its code.
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, apiResponse
                        )
                    )
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, apiResponse.msg ?: ""
                        )
                    )
                }
            } else {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        } else {
            // Clears every pending entry. A refresh-and-replay already in progress for another
            // code will then find nothing and send nothing.
            requestList = java.util.ArrayList()
            apiCallback.onRideEvent(
                ErrorResponse(
                    requestCode, response.message()
                )
            )
        }
    }

    /**
     * Used by the two uploads whose result is ApiResponse<Any>: police clearance (19) and driving
     * licence back (75). Its logic matches handleObjectResponseStrict. Only 200 is delivered,
     * other 2xx codes fire nothing, 422 goes through the token and session checks, and any other
     * non-2xx status clears the list.
     */
    private fun handleObjectResponse(
        apiCallback: RideCallback, response: Response<ApiResponse<Any>>,
        requestCode: Int
    ) {
        if (response.isSuccessful) {
            // Inside the isSuccessful branch only 200 is handled; another 2xx leaves requestList
            // as it was and calls no callback.
            if (response.code() == successCode) {
                requestList = java.util.ArrayList()
                if ((response.body() != null)) {
                    val apiResponse =
                        response.body()
                    if (apiResponse != null) {
                        apiCallback.onDriverUpdate(SuccessResponse(requestCode, apiResponse))
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, response.message()
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            }
        } else {
            if (response.code() == unprocessableCode) {
                if ((response.errorBody() != null)) {
                    val apiResponse = parseErrorResponse(
                        response.errorBody()!!.string()
                    )
                    // On code 113 the upload is resent through dispatchRequest with the stored
                    // Document, so the image file must still exist when the refresh completes.
                    if (isTokenExpired(apiResponse)) {
                        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                            ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                                if (idTokenTask.isSuccessful) {
                                    SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                                    val tokenId =
                                        idTokenTask.result!!.token
                                    val userSession =
                                        UserSession.loadSession()
                                    userSession.tokenValue = tokenId
                                    userSession.save()
                                    if (requestList.contains(ApiRequest.withCode(requestCode))) {
                                        val request =
                                            requestList[requestList.indexOf(ApiRequest.withCode(requestCode))]
                                        dispatchRequest(
                                            request.json,
                                            request.payload, request.code, request.handler
                                        )
                                    }
                                }
                            }
                    } else if (!handleSessionError(apiResponse)) {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse
                            )
                        )
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse.msg ?: ""
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            } else {
                // Non-2xx statuses other than 422 clear the list and report the reason phrase; a
                // 500 body is not parsed here.
                requestList = java.util.ArrayList()
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        }
    }

    /**
     * Used for ride rating (45) and ride dispute (81). Like handleAuthResponse, it tests the
     * status before isSuccessful. A 2xx other than 200 therefore falls into the final error
     * branch, clears the list and calls onRideEvent, where the isSuccessful-first handlers would
     * stay silent.
     */
    private fun handleObjectResponseByCode(
        apiCallback: RideCallback, response: Response<ApiResponse<Any>>,
        requestCode: Int
    ) {
        if (response.code() == successCode) {
            requestList = java.util.ArrayList()
            // The status is already 200, so isSuccessful is true and only the body null check
            // decides between success and error.
            if (response.isSuccessful && response.body() != null) {
                val body =
                    response.body()
                apiCallback.onDriverUpdate(SuccessResponse(requestCode, body!!))
            } else {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        } else {
            // Reached for every status other than 200, successful or not; 422 is the only one
            // whose body is read.
            if (response.code() == unprocessableCode) {
                if ((response.errorBody() != null)) {
                    val apiResponse = parseErrorResponse(
                        response.errorBody()!!.string()
                    )
                    // Server code 113 sends the stored rating or dispute JSON again after a forced
                    // token refresh, with the methodName key already present in that object.
                    if (isTokenExpired(apiResponse)) {
                        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                            ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                                if (idTokenTask.isSuccessful) {
                                    SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                                    val tokenId =
                                        idTokenTask.result!!.token
                                    val userSession =
                                        UserSession.loadSession()
                                    userSession.tokenValue = tokenId
                                    userSession.save()
                                    if (requestList.contains(ApiRequest.withCode(requestCode))) {
                                        val request =
                                            requestList[requestList.indexOf(ApiRequest.withCode(requestCode))]
                                        dispatchRequest(
                                            request.json,
                                            request.payload, request.code, request.handler
                                        )
                                    }
                                }
                            }
                    } else if (!handleSessionError(apiResponse)) {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse
                            )
                        )
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse.msg ?: ""
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            } else {
                // Statuses such as 201, 400 or 500 all land here, clear requestList and report the
                // reason phrase.
                requestList = java.util.ArrayList()
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        }
    }

    /**
     * The handler most senders use for ApiResponse<Any> replies. A 200 with a body goes to
     * onDriverUpdate, and a 200 without one goes to onRideEvent with the reason phrase. Other 2xx
     * codes do nothing, a 422 is parsed for token and session codes, and any other failure clears
     * the list.
     */
    private fun handleObjectResponseStrict(
        apiCallback: RideCallback, response: Response<ApiResponse<Any>>,
        requestCode: Int
    ) {
        if (response.isSuccessful) {
            // A 204 from the server reaches this check, fails it and produces no callback, so a
            // caller waiting on such a reply is never notified.
            if (response.code() == successCode) {
                requestList = java.util.ArrayList()
                if ((response.body() != null)) {
                    val apiResponse =
                        response.body()
                    if (apiResponse != null) {
                        apiCallback.onDriverUpdate(SuccessResponse(requestCode, apiResponse))
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, response.message()
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            }
        } else {
            // Only the 422 branch reads the error body. Validation messages from the server
            // therefore reach the caller as a parsed ApiResponse, while other statuses give only
            // the reason phrase.
            if (response.code() == unprocessableCode) {
                if ((response.errorBody() != null)) {
                    val apiResponse = parseErrorResponse(
                        response.errorBody()!!.string()
                    )
                    // When the refresh succeeds, dispatchRequest calls the same sender again for
                    // this code. A caller that keeps a loading state open until the next callback
                    // receives it from that replayed request.
                    if (isTokenExpired(apiResponse)) {
                        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                            ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                                if (idTokenTask.isSuccessful) {
                                    SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                                    val tokenId =
                                        idTokenTask.result!!.token
                                    val userSession =
                                        UserSession.loadSession()
                                    userSession.tokenValue = tokenId
                                    userSession.save()
                                    if (requestList.contains(ApiRequest.withCode(requestCode))) {
                                        val request =
                                            requestList[requestList.indexOf(ApiRequest.withCode(requestCode))]
                                        dispatchRequest(
                                            request.json,
                                            request.payload, request.code, request.handler
                                        )
                                    }
                                }
                            }
                    } else if (!handleSessionError(apiResponse)) {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse
                            )
                        )
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse.msg ?: ""
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            } else {
                // Any non-2xx status except 422 clears the list and reports response.message(),
                // which may be empty when the server sends no reason phrase.
                requestList = java.util.ArrayList()
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        }
    }

    /**
     * Handles the two location calls, codes 20 and 21, whose body type is ApiResponse<JSONObject>.
     * The flow matches handleObjectResponseStrict, and the token replay resends the stored
     * location request through dispatchRequest.
     */
    private fun handleJsonResponse(
        apiCallback: RideCallback, response: Response<ApiResponse<JSONObject>>,
        requestCode: Int
    ) {
        if (response.isSuccessful) {
            if (response.code() == successCode) {
                requestList = java.util.ArrayList()
                if ((response.body() != null)) {
                    val apiResponse =
                        response.body()
                    if (apiResponse != null) {
                        // The payload type is JSONObject, so how its contents are filled depends
                        // on the converter configured in ApiClient, not on this method.
                        apiCallback.onDriverUpdate(SuccessResponse(requestCode, apiResponse))
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, response.message()
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            }
        } else {
            if (response.code() == unprocessableCode) {
                if ((response.errorBody() != null)) {
                    val apiResponse = parseErrorResponse(
                        response.errorBody()!!.string()
                    )
                    // A refreshed token leads to the stored location request being sent again.
                    // Positions reported after the 422 but before the refresh finishes replace
                    // that stored entry, so the newest stored position is the one replayed.
                    if (isTokenExpired(apiResponse)) {
                        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                            ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                                if (idTokenTask.isSuccessful) {
                                    SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                                    val tokenId =
                                        idTokenTask.result!!.token
                                    val userSession =
                                        UserSession.loadSession()
                                    userSession.tokenValue = tokenId
                                    userSession.save()
                                    if (requestList.contains(ApiRequest.withCode(requestCode))) {
                                        val request =
                                            requestList[requestList.indexOf(ApiRequest.withCode(requestCode))]
                                        dispatchRequest(
                                            request.json,
                                            request.payload, request.code, request.handler
                                        )
                                    }
                                }
                            }
                    } else if (!handleSessionError(apiResponse)) {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse
                            )
                        )
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse.msg ?: ""
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            } else {
                requestList = java.util.ArrayList()
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        }
    }

    /**
     * Handles the route call, code 74, whose 200 body is the Routes model itself rather than an
     * ApiResponse wrapper. Only the error body is parsed as ApiResponse, so token and session
     * codes still apply to a 422.
     */
    private fun handleRouteResponse(
        apiCallback: RideCallback, response: Response<RoutesResponse>,
        requestCode: Int
    ) {
        if (response.isSuccessful) {
            if (response.code() == successCode) {
                requestList = java.util.ArrayList()
                if ((response.body() != null)) {
                    val apiResponse =
                        response.body()
                    if (apiResponse != null) {
                        // SuccessResponse wraps the Routes object directly, so the caller reads
                        // the route data without unwrapping an ApiResponse.
                        apiCallback.onDriverUpdate(SuccessResponse(requestCode, apiResponse))
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, response.message()
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            }
        } else {
            if (response.code() == unprocessableCode) {
                if ((response.errorBody() != null)) {
                    val apiResponse = parseErrorResponse(
                        response.errorBody()!!.string()
                    )
                    // On code 113 the stored RouteRequest, with its methodName already set, is
                    // sent again through dispatchRequest and fetchMapRoute.
                    if (isTokenExpired(apiResponse)) {
                        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                            ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                                if (idTokenTask.isSuccessful) {
                                    SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                                    val tokenId =
                                        idTokenTask.result!!.token
                                    val userSession =
                                        UserSession.loadSession()
                                    userSession.tokenValue = tokenId
                                    userSession.save()
                                    if (requestList.contains(ApiRequest.withCode(requestCode))) {
                                        val request =
                                            requestList[requestList.indexOf(ApiRequest.withCode(requestCode))]
                                        dispatchRequest(
                                            request.json,
                                            request.payload, request.code, request.handler
                                        )
                                    }
                                }
                            }
                    } else if (!handleSessionError(apiResponse)) {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse
                            )
                        )
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse.msg ?: ""
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            } else {
                requestList = java.util.ArrayList()
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        }
    }

    /**
     * Handles uploads whose reply is ApiResponse<DocumentEnvelope>: driving licence front (6), ID
     * card front (7) and ID card back (18). The flow matches handleObjectResponseStrict, so only
     * 200 is delivered and a 422 can replay the upload after a token refresh.
     */
    private fun handleDocumentResponse(
        apiCallback: RideCallback, response: Response<ApiResponse<DocumentEnvelope>>,
        requestCode: Int
    ) {
        if (response.isSuccessful) {
            if (response.code() == successCode) {
                requestList = java.util.ArrayList()
                if ((response.body() != null)) {
                    val apiResponse =
                        response.body()
                    if (apiResponse != null) {
                        // The caller receives the DocumentEnvelope inside the ApiResponse.
                        apiCallback.onDriverUpdate(SuccessResponse(requestCode, apiResponse))
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, response.message()
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            }
        } else {
            if (response.code() == unprocessableCode) {
                if ((response.errorBody() != null)) {
                    val apiResponse = parseErrorResponse(
                        response.errorBody()!!.string()
                    )
                    if (isTokenExpired(apiResponse)) {
                        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                            ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                                if (idTokenTask.isSuccessful) {
                                    SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                                    val tokenId =
                                        idTokenTask.result!!.token
                                    val userSession =
                                        UserSession.loadSession()
                                    userSession.tokenValue = tokenId
                                    userSession.save()
                                    if (requestList.contains(ApiRequest.withCode(requestCode))) {
                                        val request =
                                            requestList[requestList.indexOf(ApiRequest.withCode(requestCode))]
                                        dispatchRequest(
                                            request.json,
                                            request.payload, request.code, request.handler
                                        )
                                    }
                                }
                            }
                    } else if (!handleSessionError(apiResponse)) {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse
                            )
                        )
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse.msg ?: ""
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            } else {
                // Statuses other than 2xx and 422 clear the list and report the reason phrase, so
                // a failed upload is not retried here.
                requestList = java.util.ArrayList()
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        }
    }

    /**
     * Used by the account calls with codes 51 to 58. The logic is the same as
     * handleObjectResponseByCode: the status is tested before isSuccessful, so any status other
     * than 200 and 422 ends in an error callback and clears the list.
     */
    private fun handleObjectResponseWithCode(
        apiCallback: RideCallback, response: Response<ApiResponse<Any>>,
        requestCode: Int
    ) {
        if (response.code() == successCode) {
            requestList = java.util.ArrayList()
            // A 200 with an empty body is reported as an error carrying the reason phrase, not as
            // a success with a null payload.
            if (response.isSuccessful && response.body() != null) {
                val body =
                    response.body()
                apiCallback.onDriverUpdate(SuccessResponse(requestCode, body!!))
            } else {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        } else {
            if (response.code() == unprocessableCode) {
                if ((response.errorBody() != null)) {
                    val apiResponse = parseErrorResponse(
                        response.errorBody()!!.string()
                    )
                    // Server code 113 leads to a forced refresh and a replay of the stored account
                    // request for this code; no callback fires for the rejected reply itself.
                    if (isTokenExpired(apiResponse)) {
                        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                            ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                                if (idTokenTask.isSuccessful) {
                                    SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                                    val tokenId =
                                        idTokenTask.result!!.token
                                    val userSession =
                                        UserSession.loadSession()
                                    userSession.tokenValue = tokenId
                                    userSession.save()
                                    if (requestList.contains(ApiRequest.withCode(requestCode))) {
                                        val request =
                                            requestList[requestList.indexOf(ApiRequest.withCode(requestCode))]
                                        dispatchRequest(
                                            request.json,
                                            request.payload, request.code, request.handler
                                        )
                                    }
                                }
                            }
                    } else if (!handleSessionError(apiResponse)) {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse
                            )
                        )
                    } else {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                requestCode, apiResponse.msg ?: ""
                            )
                        )
                    }
                } else {
                    apiCallback.onRideEvent(
                        ErrorResponse(
                            requestCode, response.message()
                        )
                    )
                }
            } else {
                // Non-200 statuses other than 422, including other 2xx codes, end here and clear
                // requestList.
                requestList = java.util.ArrayList()
                apiCallback.onRideEvent(
                    ErrorResponse(
                        requestCode, response.message()
                    )
                )
            }
        }
    }

    /**
     * Single entry point for sending. It stores the arguments as an ApiRequest under requestCode
     * and then calls the sender for that code. The stored entry is what the token-refresh path
     * replays, so a request sent without going through here has nothing to replay after code 113.
     * The lock covers the list update and the enqueue call, not the resets the handlers make
     * later.
     */
    @Synchronized
    fun dispatchRequest(
        json: JSONObject?, payload: Any?, requestCode: Int,
        apiCallback: RideCallback
    ) {
        // indexOf compares against a probe built by ApiRequest.withCode, so matching depends on
        // ApiRequest's equality with that probe. One entry is kept per matching code. A second
        // call with the same code replaces the first, and a later replay uses the newer payload
        // and callback.
        val index = requestList.indexOf(ApiRequest.withCode(requestCode))
        if (index == -1) {
            requestList.add(ApiRequest(json, payload, requestCode, apiCallback))
        } else {
            requestList[index] = ApiRequest(json, payload, requestCode, apiCallback)
        }
        // Each branch casts payload or force-unwraps json to what its sender needs. Passing the
        // wrong kind for a code throws ClassCastException or NullPointerException here, after the
        // entry has already been stored. A code with no branch is stored, but nothing is sent and
        // no callback fires.
        if (requestCode == 1) {
            sendLoginPin(payload as PhoneVerification, apiCallback)
        } else if (requestCode == 2) {
            sendRegisterPin(payload as Registration, apiCallback)
        } else if (requestCode == 3) {
            registerUser(payload as Registration, apiCallback)
        } else if (requestCode == 62) {
            loginOrRegister(payload as PhoneVerification, apiCallback)
        } else if (requestCode == 20) {
            postDriverLocation(payload as LocationCallRequest, apiCallback)
        } else if (requestCode == 74) {
            fetchMapRoute(payload as RouteRequest, apiCallback)
        } else if (requestCode == 21) {
            // Codes whose sender takes a JSONObject (21, 23, 29, 31, 37 to 42, 44, 45, 53, 54, 60,
            // 69, 70, 76, 78, 79, 81) need json and ignore payload. The rest need payload, or
            // nothing at all.
            updateInRideLocation(json!!, apiCallback)
        } else if (requestCode == 22) {
            sendBeat(payload as RideRequest, apiCallback)
        } else if (requestCode == 59) {
            fetchTodoList(apiCallback)
        } else if (requestCode == 23) {
            fetchRideHistory(json!!, apiCallback)
        } else if (requestCode == 29) {
            activateVehicle(json!!, apiCallback)
        } else if (requestCode == 78) {
            enableVehicleOptIn(json!!, apiCallback)
        } else if (requestCode == 79) {
            disableVehicleOptIn(json!!, apiCallback)
        } else if (requestCode == 31) {
            addVehicle(json!!, apiCallback)
        } else if (requestCode == 32) {
            fetchVehicleMeta(apiCallback)
        } else if (requestCode == 48) {
            fetchVehicleDetails(apiCallback)
        } else if (requestCode == 26) {
            fetchPendingRides(apiCallback)
        } else if (requestCode == 43) {
            // Code 43 needs a non-null String; codes 66 and 72 below cast to String?, so only they
            // accept a null payload.
            addFcmToken(payload as String, apiCallback)
        } else if (requestCode == 35) {
            setDriverAvailable(apiCallback)
        } else if (requestCode == 36) {
            setDriverUnavailable(apiCallback)
        } else if (requestCode == 37) {
            acceptRide(json!!, apiCallback)
        } else if (requestCode == 61) {
            acknowledgeRide(payload as String, apiCallback)
        } else if (requestCode == 38) {
            markRideArrived(json!!, apiCallback)
        } else if (requestCode == 39) {
            startRide(json!!, apiCallback)
        } else if (requestCode == 41) {
            cancelRide(json!!, apiCallback)
        } else if (requestCode == 58) {
            fetchAccountBalance(apiCallback)
        } else if (requestCode == 42) {
            collectRidePayment(json!!, apiCallback)
        } else if (requestCode == 40) {
            endRide(json!!, apiCallback)
        } else if (requestCode == 56) {
            sendSimSimDepositPin(apiCallback)
        } else if (requestCode == 51) {
            requestSimSimWithdrawal(payload as WithdrawalRequest, apiCallback)
        } else if (requestCode == 60) {
            postRideTag(json!!, apiCallback)
        } else if (requestCode == 33) {
            fetchProfileInfo(apiCallback)
        } else if (requestCode == 28) {
            fetchVehicleList(apiCallback)
        } else if (requestCode == 46) {
            sendEmailPin(payload as PinRequest, apiCallback)
        } else if (requestCode == 47) {
            verifyEmailPin(payload as PinRequest, apiCallback)
        } else if (requestCode == 4) {
            updateProfile(payload as ProfileDetails, apiCallback)
        } else if (requestCode == 19) {
            uploadPoliceClearance(payload as Document, apiCallback)
        } else if (requestCode == 6) {
            uploadDrivingLicense(payload as Document, apiCallback)
        } else if (requestCode == 75) {
            uploadDrivingLicenseBack(payload as Document, apiCallback)
        } else if (requestCode == 7) {
            uploadIdCardFront(payload as Document, apiCallback)
        } else if (requestCode == 18) {
            uploadIdCardBack(payload as Document, apiCallback)
        } else if (requestCode == 24) {
            fetchSupport(apiCallback)
        } else if (requestCode == 57) {
            verifySimSimDeposit(payload as WithdrawalRequest, apiCallback)
        } else if (requestCode == 55) {
            fetchDepositMethods(apiCallback)
        } else if (requestCode == 52) {
            fetchWithdrawalMethods(apiCallback)
        } else if (requestCode == 63) {
            fetchAuthSupport(apiCallback)
        } else if (requestCode == 25) {
            fetchDriverStats(apiCallback)
        } else if (requestCode == 8) {
            uploadProfilePicture(payload as File, apiCallback)
        } else if (requestCode == 9) {
            fetchDocumentList(apiCallback)
        } else if (requestCode == 53) {
            fetchWithdrawalList(json!!, apiCallback)
        } else if (requestCode == 54) {
            fetchDepositList(json!!, apiCallback)
        } else if (requestCode == 44) {
            sendDriverReport(json!!, apiCallback)
        } else if (requestCode == 45) {
            rateRide(json!!, apiCallback)
        } else if (requestCode == 64) {
            finishTraining(apiCallback)
        } else if (requestCode == 65) {
            fetchBankList(apiCallback)
        } else if (requestCode == 66) {
            // A null account id is allowed. org.json's put with a null value removes the key, so
            // setBankAccount then sends only methodName.
            setBankAccount(payload as String?, apiCallback)
        } else if (requestCode == 67) {
            syncSimSim(apiCallback)
        } else if (requestCode == 68) {
            fetchWithdrawalBankList(apiCallback)
        } else if (requestCode == 69) {
            fetchBankTitle(json!!, apiCallback)
        } else if (requestCode == 70) {
            addBankAccount(json!!, apiCallback)
        } else if (requestCode == 71) {
            uploadVehicleDocuments(payload as VehicleDocument, apiCallback)
        } else if (requestCode == 72) {
            // A null vehicle id likewise leaves the vehicleId key out of the JSON that
            // fetchVehicleDocsList builds.
            fetchVehicleDocsList(payload as String?, apiCallback)
        } else if (requestCode == 73) {
            freeRide(payload as String, apiCallback)
        } else if (requestCode == 76) {
            fetchReferralList(json!!, apiCallback)
        } else if (requestCode == 77) {
            postReportClone(payload as DeviceInfo, apiCallback)
        } else if (requestCode == 80) {
            fetchFinjaDepositMethod(apiCallback)
        } else if (requestCode == 81) {
            disputeRide(json!!, apiCallback)
        }
    }

    /**
     * Request code 1. It sets the method name on the caller's PhoneVerification and sends it
     * through fetchAuth. The reply is typed ApiResponse<UserSession> and goes through
     * handleAuthResponse.
     */
    private fun sendLoginPin(data: PhoneVerification, apiCallback: RideCallback) {
        // The field is assigned on the caller's object, so the stored copy used for a replay
        // carries the same name.
        data.methodName = "auth.loginOrRegister.pin.send"
        apiService?.fetchAuth(data)?.enqueue(object : Callback<ApiResponse<UserSession>> {
            override fun onResponse(
                call: Call<ApiResponse<UserSession>>,
                response: Response<ApiResponse<UserSession>>
            ) {
                handleAuthResponse(apiCallback, response, 1)
            }

            override fun onFailure(call: Call<ApiResponse<UserSession>>, t: Throwable) {
                apiCallback.onRideEvent(ErrorResponse(1, getErrorMessage(t)))
            }
        })
    }

    /**
     * Code 2. It uses the same method name as the login pin but carries a Registration payload,
     * with the reply handled by handleAuthResponse under code 2.
     */
    private fun sendRegisterPin(data: Registration, apiCallback: RideCallback) {
        data.methodName = "auth.loginOrRegister.pin.send"
        apiService?.fetchAuth(data)?.enqueue(object : Callback<ApiResponse<UserSession>> {
            override fun onResponse(
                call: Call<ApiResponse<UserSession>>,
                response: Response<ApiResponse<UserSession>>
            ) {
                handleAuthResponse(apiCallback, response, 2)
            }

            override fun onFailure(call: Call<ApiResponse<UserSession>>, t: Throwable) {
                apiCallback.onRideEvent(ErrorResponse(2, getErrorMessage(t)))
            }
        })
    }

    /**
     * Code 3. It sends the Registration with the method name auth.loginOrRegister through
     * fetchAuth, and the reply is read as a UserSession.
     */
    private fun registerUser(data: Registration, apiCallback: RideCallback) {
        data.methodName = "auth.loginOrRegister"
        apiService?.fetchAuth(data)?.enqueue(object : Callback<ApiResponse<UserSession>> {
            override fun onResponse(
                call: Call<ApiResponse<UserSession>>,
                response: Response<ApiResponse<UserSession>>
            ) {
                handleAuthResponse(apiCallback, response, 3)
            }

            override fun onFailure(call: Call<ApiResponse<UserSession>>, t: Throwable) {
                apiCallback.onRideEvent(ErrorResponse(3, getErrorMessage(t)))
            }
        })
    }

    /**
     * Code 62. Same method name as registerUser, but sent through postObject with an untyped
     * result, so the reply goes through handleObjectResponseStrict instead of the auth handler.
     */
    private fun loginOrRegister(data: PhoneVerification, apiCallback: RideCallback) {
        data.methodName = "auth.loginOrRegister"
        apiService?.postObject(data)?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 62)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        62,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 37. put adds methodName to the caller's JSONObject itself. Because put replaces an
     * existing key, sending the same object again after a token refresh still carries the name
     * once. The body goes through sendPayload as UTF-8 JSON.
     */
    private fun acceptRide(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "driver.ride.accept")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                // The nullable callback is force-unwrapped on both paths, so dispatchRequest's
                // non-null callback is what keeps these calls from throwing.
                handleObjectResponseStrict(apiCallback!!, response, 37)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        37,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 61. It builds its own JSON from the ride id, so the String passed to dispatchRequest is
     * all the stored entry needs for a replay.
     */
    private fun acknowledgeRide(tripId: String, apiCallback: RideCallback?) {
        val jsonObject = JSONObject()
        jsonObject.put("methodName", "driver.ride.ack")
        jsonObject.put("rideId", tripId)
        apiService?.sendPayload(
            jsonObject.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 61)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(ErrorResponse(61, getErrorMessage(t)))
            }
        })
    }

    /**
     * Code 38. The caller's JSON gets methodName driver.ride.inride.arrived, and any other keys in
     * it are sent unchanged.
     */
    private fun markRideArrived(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "driver.ride.inride.arrived")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 38)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        38,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 39. It sends the caller's JSON with the start method name and handles the reply under
     * that code.
     */
    private fun startRide(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "driver.ride.inride.start")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 39)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(ErrorResponse(39, getErrorMessage(t)))
            }
        })
    }

    /**
     * Code 40. It marks the caller's JSON with the end method name; a 200 goes to onDriverUpdate
     * with code 40.
     */
    private fun endRide(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "driver.ride.inride.end")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 40)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(ErrorResponse(40, getErrorMessage(t)))
            }
        })
    }

    /**
     * Code 41. It adds the cancel method name to the caller's JSON and reports any failure under
     * 41.
     */
    private fun cancelRide(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "driver.ride.inride.cancel")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 41)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(ErrorResponse(41, getErrorMessage(t)))
            }
        })
    }

    /**
     * Code 23. Only methodName is added here; any other keys in the object come from the caller.
     */
    private fun fetchRideHistory(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "driver.ride.history")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 23)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        23,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 42. It adds the collect method name to the caller's JSON and sends it through
     * sendPayload.
     */
    private fun collectRidePayment(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "driver.ride.collect")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 42)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        42,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Sent through sendInRideLocation; the reply is read as a JSONObject payload under code 21.
     */
    private fun updateInRideLocation(requestBody: JSONObject, apiCallback: RideCallback) {
        // As with the other JSON senders, the method name is written into the caller's object
        // before serialization, so the object stored by dispatchRequest holds it too.
        requestBody.put("methodName", "driver.ride.inride.location")
        apiService?.sendInRideLocation(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<JSONObject>> {
            override fun onResponse(
                call: Call<ApiResponse<JSONObject>>,
                response: Response<ApiResponse<JSONObject>>
            ) {
                handleJsonResponse(apiCallback, response, 21)
            }

            override fun onFailure(call: Call<ApiResponse<JSONObject>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        21,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 59. The JSON holds only the method name and is sent through sendStatus.
     */
    private fun fetchTodoList(apiCallback: RideCallback) {
        val data = JSONObject()
        data.put("methodName", "driver.todo")
        apiService?.sendStatus(
            data.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 59)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        59,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 20. The method name is set on the caller's LocationCallRequest, which dispatchRequest
     * has stored, so a replay after a refresh resends the same position fields.
     */
    private fun postDriverLocation(locationRequest: LocationCallRequest, apiCallback: RideCallback) {
        locationRequest.methodName = "driver.location"
        apiService?.sendLocation(locationRequest)?.enqueue(object : Callback<ApiResponse<JSONObject>> {
            override fun onResponse(
                call: Call<ApiResponse<JSONObject>>,
                response: Response<ApiResponse<JSONObject>>,
            ) {
                handleJsonResponse(apiCallback, response, 20)
            }

            override fun onFailure(call: Call<ApiResponse<JSONObject>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        20,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 74. The reply is the Routes model rather than an ApiResponse, so handleRouteResponse
     * reads it.
     */
    private fun fetchMapRoute(routeRequest: RouteRequest, apiCallback: RideCallback) {
        routeRequest.methodName = "user.map.route"
        apiService?.fetchRoute(routeRequest)?.enqueue(object : Callback<RoutesResponse> {
            override fun onResponse(
                call: Call<RoutesResponse>,
                response: Response<RoutesResponse>
            ) {
                handleRouteResponse(apiCallback, response, 74)
            }

            override fun onFailure(call: Call<RoutesResponse>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        74,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 6. It builds a multipart request: the image under the form field drivingLicense, the
     * card number and expiry as text parts, and the method name as a text part. document.file!!
     * throws if no file is set. The part is labelled image/jpeg whatever the file contains.
     */
    private fun uploadDrivingLicense(document: Document, apiCallback: RideCallback?) {
        val requestFile =
            document.file!!.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body =
            MultipartBody.Part.createFormData("drivingLicense", document.file!!.name, requestFile)
        val name = document.cardNumber.toRequestBody("text/plain".toMediaTypeOrNull())
        val expiration = document.expiry.toRequestBody("text/plain".toMediaTypeOrNull())
        val description = "user.file.drivingLicense.upload".toRequestBody("text/plain".toMediaTypeOrNull())
        apiService?.uploadDrivingLicense(body, name, expiration, description)
            ?.enqueue(object : Callback<ApiResponse<DocumentEnvelope>> {
                override fun onResponse(
                    call: Call<ApiResponse<DocumentEnvelope>>,
                    response: Response<ApiResponse<DocumentEnvelope>>
                ) {
                    handleDocumentResponse(apiCallback!!, response, 6)
                }

                override fun onFailure(call: Call<ApiResponse<DocumentEnvelope>>, t: Throwable) {
                    apiCallback?.onRideEvent(
                        ErrorResponse(
                            6,
                            getErrorMessage(t)
                        )
                    )
                }
            })
    }

    /**
     * Code 75. It sends the back image under backSide with the document's docId as a text part,
     * and handles the untyped reply through handleObjectResponse.
     */
    private fun uploadDrivingLicenseBack(document: Document, apiCallback: RideCallback?) {
        val requestFile =
            document.file!!.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body =
            MultipartBody.Part.createFormData("backSide", document.file!!.name, requestFile)
        val docId = document.docId.toRequestBody("text/plain".toMediaTypeOrNull())
        val description =
            "user.file.drivingLicense.back".toRequestBody("text/plain".toMediaTypeOrNull())
        apiService?.uploadDrivingLicenseBack(description, body, docId)?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>,
            ) {
                handleObjectResponse(apiCallback!!, response, 75)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback?.onRideEvent(
                    ErrorResponse(
                        75,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 71. Vehicle id, side and name go as text parts next to a file part named file. The
     * filename uses a safe call, but the file!! above has already thrown if the file was null.
     */
    private fun uploadVehicleDocuments(vehicleDocument: VehicleDocument, apiCallback: RideCallback?) {
        val description = "user.file.httpUploadVehicle".toRequestBody("text/plain".toMediaTypeOrNull())
        val vehicleId = vehicleDocument.vehicleId.toRequestBody("text/plain".toMediaTypeOrNull())
        val side = vehicleDocument.side.toRequestBody("text/plain".toMediaTypeOrNull())
        val name = vehicleDocument.name.toRequestBody("text/plain".toMediaTypeOrNull())
        val requestFile =
            vehicleDocument.file!!.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body =
            MultipartBody.Part.createFormData("file", vehicleDocument.file?.name, requestFile)
        apiService?.submitVehicleDocument(body, description, vehicleId, side, name)
            ?.enqueue(object : Callback<ApiResponse<Any>> {
                override fun onResponse(
                    call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>,
                ) {
                    handleObjectResponseStrict(apiCallback!!, response, 71)
                }

                override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                    apiCallback?.onRideEvent(
                        ErrorResponse(
                            71,
                            getErrorMessage(t)
                        )
                    )
                }
            })
    }

    /**
     * Code 7. It sends the front image under frontSide, with card number, expiry and method name
     * as text parts, and reads a DocumentEnvelope reply.
     */
    private fun uploadIdCardFront(document: Document, apiCallback: RideCallback?) {
        val requestFile =
            document.file!!.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body =
            MultipartBody.Part.createFormData("frontSide", document.file!!.name, requestFile)
        val name = document.cardNumber.toRequestBody("text/plain".toMediaTypeOrNull())
        val expiration = document.expiry.toRequestBody("text/plain".toMediaTypeOrNull())
        val description = "user.file.idCard.upload.front".toRequestBody("text/plain".toMediaTypeOrNull())
        apiService?.uploadIdCardFront(body, name, expiration, description)
            ?.enqueue(object : Callback<ApiResponse<DocumentEnvelope>> {
                override fun onResponse(
                    call: Call<ApiResponse<DocumentEnvelope>>,
                    response: Response<ApiResponse<DocumentEnvelope>>,
                ) {
                    handleDocumentResponse(apiCallback!!, response, 7)
                }

                override fun onFailure(call: Call<ApiResponse<DocumentEnvelope>>, t: Throwable) {
                    apiCallback?.onRideEvent(
                        ErrorResponse(
                            7,
                            getErrorMessage(t)
                        )
                    )
                }
            })
    }

    /**
     * Code 19. Unlike the other document uploads, this call passes no method-name part, only the
     * file, card number and expiry.
     */
    private fun uploadPoliceClearance(document: Document, apiCallback: RideCallback?) {
        val requestFile =
            document.file!!.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body =
            MultipartBody.Part.createFormData("policeClearance", document.file!!.name, requestFile)
        val name = document.cardNumber.toRequestBody("text/plain".toMediaTypeOrNull())
        val expiration = document.expiry.toRequestBody("text/plain".toMediaTypeOrNull())
        apiService?.uploadPoliceClearance(body, name, expiration)
            ?.enqueue(object : Callback<ApiResponse<Any>> {
                override fun onResponse(
                    call: Call<ApiResponse<Any>>,
                    response: Response<ApiResponse<Any>>,
                ) {
                    handleObjectResponse(apiCallback!!, response, 19)
                }

                override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                    apiCallback?.onRideEvent(
                        ErrorResponse(
                            19,
                            getErrorMessage(t)
                        )
                    )
                }
            })
    }

    /**
     * Code 18. It uses the same backSide field name as the licence back but its own method name,
     * and reads a DocumentEnvelope reply.
     */
    private fun uploadIdCardBack(document: Document, apiCallback: RideCallback?) {
        val requestFile =
            document.file!!.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body =
            MultipartBody.Part.createFormData("backSide", document.file!!.name, requestFile)
        val docId = document.docId.toRequestBody("text/plain".toMediaTypeOrNull())
        val description = "user.file.idCard.upload.back".toRequestBody("text/plain".toMediaTypeOrNull())
        apiService?.uploadIdCardBack(body, docId, description)
            ?.enqueue(object : Callback<ApiResponse<DocumentEnvelope>> {
                override fun onResponse(
                    call: Call<ApiResponse<DocumentEnvelope>>,
                    response: Response<ApiResponse<DocumentEnvelope>>,
                ) {
                    handleDocumentResponse(apiCallback!!, response, 18)
                }

                override fun onFailure(call: Call<ApiResponse<DocumentEnvelope>>, t: Throwable) {
                    apiCallback?.onRideEvent(
                        ErrorResponse(
                            18,
                            getErrorMessage(t)
                        )
                    )
                }
            })
    }

    /**
     * Public and called directly, so it adds no entry to requestList. After a code-113 refresh the
     * replay finds nothing for 80, unless dispatchRequest stored one earlier, and no callback
     * follows.
     */
    fun fetchFinjaDepositMethod(apiCallback: RideCallback) {
        apiService?.callGet(
            "user.account.deposit.method.finja.fetch"
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 80)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        80,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 24. The method name alone is sent as a text/plain body through callSimple.
     */
    private fun fetchSupport(apiCallback: RideCallback?) {
        apiService?.callSimple(
            "user.support"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 24)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        24,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 63. The same single-string body, sent through callMethod.
     */
    private fun fetchAuthSupport(apiCallback: RideCallback?) {
        apiService?.callMethod(
            "auth.support"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 63)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        63,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 25. The method name is sent through callNamedMethod, the same service call used for the
     * availability and vehicle queries.
     */
    private fun fetchDriverStats(apiCallback: RideCallback?) {
        apiService?.callNamedMethod(
            "driver.stats"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 25)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        25,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 8. The picture goes under form field file with the method name as a text part. The File
     * is stored by dispatchRequest, so a replay reads it from disk again.
     */
    private fun uploadProfilePicture(profilePicture: File, apiCallback: RideCallback?) {
        val service = "user.file.profile.upload".toRequestBody("text/plain".toMediaTypeOrNull())
        val requestFile =
            profilePicture.asRequestBody("image/jpeg".toMediaTypeOrNull())
        val body =
            MultipartBody.Part.createFormData("file", profilePicture.name, requestFile)
        apiService?.callWithPart(body, service)?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>,
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 8)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback?.onRideEvent(
                    ErrorResponse(
                        8,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 4. The method name is set on the caller's ProfileDetails before it is sent through
     * postRequest.
     */
    private fun updateProfile(profileDetails: ProfileDetails, apiCallback: RideCallback) {
        profileDetails.methodName = "user.profile.update"
        apiService?.postRequest(profileDetails)?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>,
            ) {
                handleObjectResponseStrict(apiCallback, response, 4)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        4,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 26. The method name is sent as a text/plain body, with no other arguments.
     */
    private fun fetchPendingRides(apiCallback: RideCallback?) {
        apiService?.callNamedMethod(
            "driver.pendings"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 26)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        26,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 48. Same single-string call as fetchPendingRides, with the vehicle show method name.
     */
    private fun fetchVehicleDetails(apiCallback: RideCallback?) {
        apiService?.callNamedMethod(
            "driver.vehicle.show"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 48)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        48,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 33. The method name is sent through callSimple and the reply is handled as
     * ApiResponse<Any>.
     */
    private fun fetchProfileInfo(apiCallback: RideCallback?) {
        apiService?.callSimple(
            "user.profile.info"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 33)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        33,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 28. A single-string request through callNamedMethod.
     */
    private fun fetchVehicleList(apiCallback: RideCallback?) {
        apiService?.callNamedMethod(
            "driver.vehicle.list"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 28)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        28,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 31. It adds the method name to the caller's vehicle JSON and sends it through
     * sendPayload.
     */
    private fun addVehicle(addVehicle: JSONObject, apiCallback: RideCallback?) {
        addVehicle.put("methodName", "driver.vehicle.add")
        apiService?.sendPayload(
            addVehicle.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 31)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        31,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 32. A single-string request through callNamedMethod.
     */
    private fun fetchVehicleMeta(apiCallback: RideCallback?) {
        apiService?.callNamedMethod(
            "driver.vehicle.meta"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 32)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        32,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 43. It sends two text parts, the FCM token and the method name, through addFcmToken.
     */
    private fun addFcmToken(fcmId: String, apiCallback: RideCallback?) {
        apiService?.addFcmToken(
            fcmId
                .toRequestBody("text/plain".toMediaTypeOrNull()),
            "user.fcm.add".toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 43)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        43,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 35. It sends only the method name; code 36 below mirrors it with driver.unavailable.
     */
    private fun setDriverAvailable(apiCallback: RideCallback?) {
        apiService?.callNamedMethod(
            "driver.available"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 35)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        35,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 36. Its reply is handled separately from code 35, so each has its own entry for a
     * replay.
     */
    private fun setDriverUnavailable(apiCallback: RideCallback?) {
        apiService?.callNamedMethod(
            "driver.unavailable"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 36)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        36,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 55. Account calls use handleObjectResponseWithCode, so a 2xx other than 200 reports an
     * error here instead of staying silent.
     */
    private fun fetchDepositMethods(apiCallback: RideCallback?) {
        apiService?.callSimple(
            "user.account.deposit.method.list"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseWithCode(apiCallback!!, response, 55)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        55,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 52. Same request shape and handler as fetchDepositMethods.
     */
    private fun fetchWithdrawalMethods(apiCallback: RideCallback?) {
        apiService?.callSimple(
            "user.account.withdrawal.method.list"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseWithCode(apiCallback!!, response, 52)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        52,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 81. It adds the dispute method name to the caller's JSON and handles the reply with
     * handleObjectResponseByCode.
     */
    private fun disputeRide(json: JSONObject, apiCallback: RideCallback?) {
        json.put("methodName", "driver.ride.dispute")
        apiService?.sendPayload(
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseByCode(apiCallback!!, response, 81)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        81,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 53. Sent through postJson rather than sendPayload, with the caller's JSON carrying any
     * other keys.
     */
    private fun fetchWithdrawalList(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "user.account.withdrawal.list")
        apiService?.postJson(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseWithCode(apiCallback!!, response, 53)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        53,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 79. It adds driver.vehicle.optIn.Off to the caller's JSON; code 78 below sends the On
     * variant.
     */
    private fun disableVehicleOptIn(requestBody: JSONObject, apiCallback: RideCallback) {
        requestBody.put("methodName", "driver.vehicle.optIn.Off")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 79)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        79,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 29. It adds driver.vehicle.active to the caller's JSON and sends it through
     * sendPayload.
     */
    private fun activateVehicle(requestBody: JSONObject, apiCallback: RideCallback) {
        requestBody.put("methodName", "driver.vehicle.active")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 29)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        29,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 78. Same shape as disableVehicleOptIn, with the On method name.
     */
    private fun enableVehicleOptIn(requestBody: JSONObject, apiCallback: RideCallback) {
        requestBody.put("methodName", "driver.vehicle.optIn.On")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 78)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        78,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 44. It adds driver.report to the caller's JSON and handles the reply strictly.
     */
    private fun sendDriverReport(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "driver.report")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 44)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        44,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 45. It uses handleObjectResponseByCode, so any non-200 status reaches onRideEvent.
     */
    private fun rateRide(requestBody: JSONObject, apiCallback: RideCallback?) {
        requestBody.put("methodName", "driver.ride.rating")
        apiService?.sendPayload(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseByCode(apiCallback!!, response, 45)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(ErrorResponse(45, getErrorMessage(t)))
            }
        })
    }

    /**
     * Code 54. Same shape as fetchWithdrawalList, with the deposit list method name.
     */
    private fun fetchDepositList(
        requestBody: JSONObject,
        apiCallback: RideCallback?
    ) {
        requestBody.put("methodName", "user.account.deposit.list")
        apiService?.postJson(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseWithCode(apiCallback!!, response, 54)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        54,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 72. It builds its own JSON, and a null vehicle id is dropped by JSONObject.put, leaving
     * only methodName.
     */
    private fun fetchVehicleDocsList(vehicleId: String?, apiCallback: RideCallback?) {
        val requestBody = JSONObject()
        requestBody.put("methodName", "user.file.vehicleDocsList")
        requestBody.put("vehicleId", vehicleId)
        apiService?.postJson(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 72)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback?.onRideEvent(
                    ErrorResponse(
                        72,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Public and called directly, so no requestList entry is made for code 76 and a token replay
     * has nothing to resend unless one was stored earlier through dispatchRequest.
     */
    fun fetchReferralList(json: JSONObject, apiCallback: RideCallback) {
        json.put("methodName", "user.referral.list")
        apiService?.sendBody(
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 76)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        76,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    fun postReportClone(reportClone: DeviceInfo, apiCallback: RideCallback) {}

    /**
     * Code 22. Production builds send the beat through the secondary service and others through
     * the primary one. Both paths handle the reply the same way under code 22.
     */
    private fun sendBeat(requestArgument: RideRequest, apiCallback: RideCallback) {
        requestArgument.methodName = "driver.beat"
        // secondaryApiService is assigned in init only when this same flag is true, so the
        // production branch uses a service that the constructor has already built.
        if (AppConfig.isProduction()) {
            secondaryApiService?.sendBeat(requestArgument)
                ?.enqueue(object : Callback<ApiResponse<Any>> {
                    override fun onResponse(
                        call: Call<ApiResponse<Any>>,
                        response: Response<ApiResponse<Any>>
                    ) {
                        handleObjectResponseStrict(apiCallback, response, 22)
                    }

                    override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                22,
                                getErrorMessage(t)
                            )
                        )
                    }
                })
        } else {
            apiService?.sendBeat(requestArgument)
                ?.enqueue(object : Callback<ApiResponse<Any>> {
                    override fun onResponse(
                        call: Call<ApiResponse<Any>>,
                        response: Response<ApiResponse<Any>>
                    ) {
                        handleObjectResponseStrict(apiCallback, response, 22)
                    }

                    override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                        apiCallback.onRideEvent(
                            ErrorResponse(
                                22,
                                getErrorMessage(t)
                            )
                        )
                    }
                })
        }
    }

    /**
     * Public wrapper that goes through dispatchRequest, so the beat is stored under code 22 and
     * can be replayed after a token refresh; each new beat replaces the stored one.
     */
    fun sendBeatForRide(rideId: String, apiCallback: RideCallback) {
        val requestArgument = RideRequest(rideId)
        dispatchRequest(null, requestArgument, 22, apiCallback)
    }

    /**
     * Code 51. It sets the method name on the caller's WithdrawalRequest and posts it through
     * postRequest.
     */
    private fun requestSimSimWithdrawal(data: WithdrawalRequest, apiCallback: RideCallback?) {
        data.methodName = "user.account.withdrawal.method.simsim.request"
        apiService?.postRequest(data)?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseWithCode(apiCallback!!, response, 51)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        51,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 57. The deposit verify call reuses the WithdrawalRequest type, with its own method name
     * set before sending.
     */
    private fun verifySimSimDeposit(data: WithdrawalRequest, apiCallback: RideCallback?) {
        data.methodName = "user.account.deposit.method.simsim.verify"
        apiService?.postRequest(data)?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseWithCode(apiCallback!!, response, 57)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        57,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 56. The method name is sent as a form-urlencoded body rather than text/plain, through
     * callSimple.
     */
    private fun sendSimSimDepositPin(apiCallback: RideCallback?) {
        apiService?.callSimple(
            "user.account.deposit.method.simsim.send"
                .toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseWithCode(apiCallback!!, response, 56)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        56,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 58. It sends only the method name and handles the reply with
     * handleObjectResponseWithCode.
     */
    private fun fetchAccountBalance(apiCallback: RideCallback?) {
        apiService?.callSimple(
            "user.account.balance"
                .toRequestBody("text/plain".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseWithCode(apiCallback!!, response, 58)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        58,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Public and called directly, so like fetchReferralList it makes no requestList entry; a 113
     * reply gets a refresh but no replay unless code 60 was stored earlier.
     */
    fun postRideTag(json: JSONObject, apiCallback: RideCallback) {
        json.put("methodName", "driver.ride.inride.tag")
        apiService?.sendPayload(
            json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 60)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        60,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 46. The method name is set on the caller's PinRequest; verifyEmailPin below reuses the
     * same type.
     */
    private fun sendEmailPin(pinRequest: PinRequest, apiCallback: RideCallback?) {
        pinRequest.methodName = "user.email.pin.send"
        apiService?.postRequest(pinRequest)?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 46)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        46,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 47. Same shape as sendEmailPin, with the verify method name.
     */
    private fun verifyEmailPin(pinRequest: PinRequest, apiCallback: RideCallback?) {
        pinRequest.methodName = "user.email.pin.verify"
        apiService?.postRequest(pinRequest)?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 47)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        47,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Allows every StrictMode check on the thread that calls run. Nothing in this class calls it,
     * so it takes effect only where a caller runs this object.
     */
    override fun run() {
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
    }

    /**
     * Code 65. It builds a JSON body holding only the method name and sends it through postJson.
     */
    private fun fetchBankList(apiCallback: RideCallback) {
        val requestBody = JSONObject()
        requestBody.put("methodName", "user.account.bank.list")
        apiService?.postJson(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 65)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        65,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 66. The JSON carries methodName and accountId; a null accountId leaves that key out.
     */
    private fun setBankAccount(accountId: String?, apiCallback: RideCallback) {
        val requestBody = JSONObject()
        requestBody.put("methodName", "user.account.withdrawal.method.bank.setAccount")
        requestBody.put("accountId", accountId)
        apiService?.postJson(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 66)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        66,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 67. A JSON body with only the method name.
     */
    private fun syncSimSim(apiCallback: RideCallback) {
        val requestBody = JSONObject()
        requestBody.put("methodName", "driver.syncSimSim")
        apiService?.postJson(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 67)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        67,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 68. A JSON body with only the method name, handled strictly.
     */
    private fun fetchWithdrawalBankList(apiCallback: RideCallback) {
        val requestBody = JSONObject()
        requestBody.put("methodName", "user.account.withdrawal.method.bank.list")
        apiService?.postJson(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 68)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        68,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 69. It adds the fetch-title method name to the caller's bank details JSON.
     */
    private fun fetchBankTitle(
        bankAccountDetails: JSONObject,
        apiCallback: RideCallback?
    ) {
        bankAccountDetails.put("methodName", "user.account.withdrawal.method.bank.fetchTitle")
        apiService?.postJson(
            bankAccountDetails.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 69)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback?.onRideEvent(
                    ErrorResponse(
                        69,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 70. It adds the bank add method name to the same kind of caller JSON that
     * fetchBankTitle sends.
     */
    private fun addBankAccount(
        bankAccountDetails: JSONObject,
        apiCallback: RideCallback?
    ) {
        bankAccountDetails.put("methodName", "user.account.withdrawal.method.bank.add")
        apiService?.postJson(
            bankAccountDetails.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>,
                response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback!!, response, 70)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback?.onRideEvent(
                    ErrorResponse(
                        70,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Code 73. It builds JSON with the method name and the ride id passed to dispatchRequest.
     */
    private fun freeRide(tripId: String, apiCallback: RideCallback) {
        val requestBody = JSONObject()
        requestBody.put("methodName", "driver.ride.free")
        requestBody.put("rideId", tripId)
        apiService?.postJson(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(
                call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>
            ) {
                handleObjectResponseStrict(apiCallback, response, 73)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback.onRideEvent(
                    ErrorResponse(
                        73,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * Chooses the text for a failed call. It prefers message, then localizedMessage, then the
     * default text. Any message containing "end of input" in any letter case becomes "Network
     * Error", so "End of input at character 0" is reported as "Network Error". The result is
     * logged before it is returned.
     */
    private fun getErrorMessage(t: Throwable?): String {
        var error = defaultErrorMessage
        if (t == null) return error
        try {
            if (t.message != null) {
                // message was checked for null just above, so toString keeps the same text.
                error = t.message.toString()
            } else if (t.localizedMessage != null) {
                error = t.localizedMessage
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var errorMessage = error
        if (errorMessage.lowercase(Locale.getDefault()).contains("end of input")) errorMessage = "Network Error"
        Log.e(TAG, errorMessage)
        return errorMessage
    }

    /**
     * Code 64. A JSON body holding only the method name, sent through postJson.
     */
    private fun finishTraining(apiCallback: RideCallback?) {
        val requestBody = JSONObject()
        requestBody.put("methodName", "driver.trainingFinish")
        apiService?.postJson(
            requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        )?.enqueue(object : Callback<ApiResponse<Any>> {
            override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>) {
                handleObjectResponseStrict(apiCallback!!, response, 64)
            }

            override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable) {
                apiCallback!!.onRideEvent(
                    ErrorResponse(
                        64,
                        getErrorMessage(t)
                    )
                )
            }
        })
    }

    /**
     * True only for server code 113. A missing code gives false, so responses built by
     * parseErrorResponse without a parsed code are not treated as token errors.
     */
    fun isTokenExpired(response: ApiResponse<Any>): Boolean {
        val userCode = response.code
        return userCode != null && userCode == 113
    }

    /**
     * Reacts on the current activity to server session codes and returns true when it did. These
     * are codes from the response body, separate from request codes: 20 here is not the location
     * request. Codes 27, 20, 15 and 117 hard-cast the activity to BaseActivity, which throws if it
     * is another type. Code 121 uses a safe cast.
     */
    fun handleSessionError(response: ApiResponse<Any>): Boolean {
        val userCode = response.code ?: return false
        if (userCode == 27) {
            // With no current activity, false is returned, and the caller forwards the full
            // ApiResponse instead of the message text.
            val currentActivity = BravoApplication.applicationOrNull?.currentActivity
                ?: return false
            (currentActivity as BaseActivity).logout()
            return true
        } else if (userCode == 20
            || userCode == 15
        ) {
            val currentActivity = BravoApplication.applicationOrNull?.currentActivity
                ?: return false
            val className = currentActivity.javaClass.name
            // Exact, case-sensitive class name match. Only YoutubePlayerActivity itself skips the
            // dialog and returns false; a subclass has another name and gets the dialog.
            if (className.equals(YoutubePlayerActivity::class.java.name, false)) {
                return false
            }
            (currentActivity as BaseActivity).showLogoutDialog()
            return true
        } else if (userCode == 117) {
            val currentActivity = BravoApplication.applicationOrNull?.currentActivity
                ?: return false
            (currentActivity as BaseActivity).showSuspendScreen()
            return true
        } else if (userCode == 121) {
            // The whole response is converted to SuspensionInfo before the activity check, so the
            // conversion happens even when false is returned.
            val data = CommonUtils.deserialize(response, SuspensionInfo::class.java)
            val currentActivity = BravoApplication.applicationOrNull?.currentActivity
                ?: return false
            val userInfo = UserSession.loadSession()?.userInfo
            // The stored user is marked unavailable, so tracking is not restarted for it.
            if (userInfo != null && userInfo.isDriverAvailable == true) {
                userInfo.isDriverAvailable = false
                userInfo.saveUser()
            }
            (currentActivity as? BaseActivity)?.showSuspendByCancel(data)
            return true
        }
        return false
    }

    companion object {
        /**
         * Log tag used by getErrorMessage.
         */
        private val TAG: String = "ApiController"

        /**
         * The one controller handed out by the factories; clearInstance resets it so the next
         * factory call builds a new one.
         */
        private var instance: ApiController? = null
        /**
         * Built once by the first constructor and reused by every later instance, including one
         * made after clearInstance.
         */
        private var apiService: ApiService? = null
        /**
         * Stays null outside production builds because init assigns it only when
         * AppConfig.isProduction() is true.
         */
        private var secondaryApiService: ApiService? = null
        /**
         * Shared by every controller instance. It is reset on a 200 and on most errors, and read
         * by the token-expiry replay, which takes the entry with its request code.
         */
        private var requestList = ArrayList<ApiRequest>()

        /**
         * Returns null when offline after hiding any progress indicator, and shows nothing else.
         * When online it refreshes an old token and returns the shared controller, creating it
         * with mContext, which then must not be null.
         */
        fun getInstanceOrNull(mContext: Context?): ApiController? {
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ProgressUtils.hide()
                return null
            }
            refreshTokenIfNeeded()
            if (instance == null) {
                instance = ApiController(mContext!!)
            }
            return instance
        }

        fun getInstanceWithDialog(mContext: Context?): ApiController? {
            // Network state is tested on the application object, not on mContext, so a null
            // mContext still gets a result here, but it throws below if this call is the one that
            // creates the instance.
            if (!NetworkUtils.isNetworkConnected(BravoApplication.applicationOrNull)) {
                val current = BravoApplication.applicationOrNull?.currentActivity
                val view = current?.window?.decorView?.rootView
                // The snackbar stays until dismissed. Only a later online call to this factory
                // dismisses it.
                SnackbarUtils.showSnackbar(current, view, "No internet connection", "close", false)
                ProgressUtils.hide()
                return null
            } else {
                // Any snackbar shown by SnackbarUtils is dismissed when a call finds the network
                // connected.
                SnackbarUtils.dismiss()
            }
            refreshTokenIfNeeded()
            if (instance == null) {
                instance = ApiController(mContext!!)
            }
            return instance
        }

        /**
         * Like getInstanceWithDialog, but tests mContext and shows the snackbar through
         * SnackbarUtils.show. A snackbar already showing is left in place when online.
         */
        fun getInstanceWithSnackbar(mContext: Context?): ApiController? {
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                val current = BravoApplication.applicationOrNull?.currentActivity
                val view = current?.window?.decorView?.rootView
                SnackbarUtils.show(
                    current,
                    view,
                    "No internet connection",
                    "close",
                    false
                )
                ProgressUtils.hide()
                return null
            }
            refreshTokenIfNeeded()
            if (instance == null) {
                instance = ApiController(mContext!!)
            }
            return instance
        }

        // Minutes between longTime and now
        fun minutesSince(longTime: Long): Int {
            // d1 and d2 below are used only in the negative branch, where the time of day matters
            // and the date does not.
            val format = SimpleDateFormat("HH:mm")
            val date1 = Date()
            date1.time = longTime
            val date2 = Date()
            date2.time = System.currentTimeMillis()
            // The difference is taken between the two instants, so whole days count: a time
            // saved at 10:00 and checked at 10:30 the next day gives 1470.
            val d1 = format.parse(format.format(date1))
            val d2 = format.parse(format.format(date2))
            var difference = date2.time - date1.time
            // A negative difference only comes from a clock set back. The lenient parser reads
            // 24:00 as the end of the base day, so the result is then the minutes before midnight
            // plus the minutes after it on the clock: 23:50 to 00:20 gives 10 + 20 = 30.
            if (difference < 0) {
                val dateMax = format.parse("24:00")
                val dateMin = format.parse("00:00")
                difference =
                    dateMax.time - d1.time + (d2.time - dateMin.time)
            }
            val days = difference / (1000 * 60 * 60 * 24)
            val hours = (difference - (1000 * 60 * 60 * 24) * days) / (1000 * 60 * 60)
            // Truncated to whole minutes.
            return (difference / (1000 * 60)).toInt()
        }

        /**
         * Forces a Firebase ID token refresh when the last stored refresh is 50 or more minutes
         * old. A stored value of 0 skips the check, so nothing runs until the first refresh time
         * is saved. With a saved time 55 minutes ago, minutesSince gives 55 and a refresh starts.
         * The factories do not wait for it, so the request they return may still carry the old
         * token.
         */
        fun refreshTokenIfNeeded() {
            val tokenExpire = SharedPrefs.getLong("tokenTime")
            if (tokenExpire != 0L && minutesSince(tokenExpire) >= 50) {
                FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                    ?.addOnCompleteListener { idTokenTask: Task<GetTokenResult> ->
                        if (idTokenTask.isSuccessful) {
                            // The new refresh time restarts the 50-minute window. A second factory
                            // call before this listener runs can start another refresh.
                            SharedPrefs.putLong("tokenTime", System.currentTimeMillis())
                            val userSession = UserSession.loadSession()
                            userSession.tokenValue = idTokenTask.result!!.token
                            userSession.save()
                        }
                    }
            }
        }

        /**
         * Drops only the controller reference; apiService, secondaryApiService and requestList
         * stay as they are.
         */
        fun clearInstance() {
            instance = null
        }
    }
}
