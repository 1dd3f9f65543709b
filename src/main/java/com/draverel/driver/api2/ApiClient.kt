/*
 * Builds and caches the Retrofit instance for the main API at AppConfig.baseUrl. getRetrofit
 * creates the OkHttpClient on first use, then wraps it with an RxJava2 call adapter and a Gson
 * converter, and keeps both in fields so later calls on the same object return them. Every request
 * passes the logging interceptor first, then an interceptor that swaps in the copy from
 * buildAuthRequest, which reads login state and token again for each request. The Parcelable
 * methods carry no fields, so an instance made from a parcel starts with both caches empty and
 * builds them on its first getRetrofit.
 */
package com.draverel.driver.api2

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.draverel.driver.SharedPrefs
import com.draverel.driver.user.UserSession
import com.draverel.driver.utils.AppConfig
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit

class ApiClient() : Parcelable {

    private var retrofit: Retrofit? = null
    private var okHttpClient: OkHttpClient? = null
    /**
     * Applied separately to connect, read and write, so each phase of one call may take up to 15
     * seconds.
     */
    private val timeoutSeconds = 15

    constructor(parcel: Parcel) : this() {
    }

    private fun buildOkHttpClient(context: Context) {
        val builder: OkHttpClient.Builder
        // Production's interceptor built from the context (a library nothing identifies) is left
        // out, so both branches set the same three timeouts from timeoutSeconds.
        if ("production".equals(AppConfig.getDevelopmentEnv(), ignoreCase = true)) {
            builder = OkHttpClient().newBuilder()
            builder.connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            builder.readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            builder.writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        } else {
            builder = OkHttpClient().newBuilder()
            builder.connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            builder.readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            builder.writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        }

        // Added before the header interceptor, so it logs the request as the caller built it,
        // without the Accept, Content-Type or Authorization headers set later.
        val loggingInterceptor = okhttp3.logging.HttpLoggingInterceptor()
        // Bodies carry personal data and tokens, so a production build logs none of them.
        loggingInterceptor.setLevel(if (AppConfig.isProduction()) okhttp3.logging.HttpLoggingInterceptor.Level.NONE else okhttp3.logging.HttpLoggingInterceptor.Level.BODY)
        builder.addInterceptor(loggingInterceptor)
        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original: Request = chain.request()
                val request: Request? = buildAuthRequest(original)
                // chain.request() is non-null, so buildAuthRequest never returns null here.
                return chain.proceed(request!!)
            }
        })
        okHttpClient = builder.build()
    }

    // Adds the JSON headers and, when logged in, the bearer token
    private fun buildAuthRequest(original: Request?): Request? {
        if (original == null) return null
        val request: Request

        val builder = original.newBuilder()
        builder.header("Accept", "application/json")
        builder.header("Content-Type", "application/json")

        val method = original.method
        builder.method(method, original.body)
        // Read per request, so logging in or out affects the next call without rebuilding the
        // client.
        val isLoggedIn = SharedPrefs.getBooleanWithDefault("IsLoggedIn", false)
        if (isLoggedIn) {
            val session = UserSession.loadSession()
            val token = session.tokenValue
            // header() replaces any earlier Authorization value; a token abc gives Bearer abc.
            builder.header("Authorization", "Bearer $token")
        }

        request = builder.build()
        return request
    }

    fun getRetrofit(context: Context): Retrofit? {
        if (okHttpClient == null) buildOkHttpClient(context)
        if (retrofit == null) {
            val b1 = Retrofit.Builder()
            b1.baseUrl(AppConfig.baseUrl)
            b1.client(okHttpClient!!)
            b1.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            b1.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            // Runs enqueue callbacks on the main thread, so they may update views.
            b1.callbackExecutor(android.os.Handler(android.os.Looper.getMainLooper())::post)
            retrofit = b1.build()
        }

        return retrofit
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<ApiClient> {
        override fun createFromParcel(parcel: Parcel): ApiClient {
            return ApiClient(parcel)
        }

        override fun newArray(size: Int): Array<ApiClient?> {
            return arrayOfNulls(size)
        }
    }
}
