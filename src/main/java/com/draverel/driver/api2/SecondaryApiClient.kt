package com.draverel.driver.api2

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.draverel.driver.SharedPrefs
import com.draverel.driver.user.UserSession
import com.draverel.driver.utils.AppConfig
import com.jakewharton.retrofit2.adapter.rxjava2.f_2
import i.a0
import i.d0
import i.f0
import i.x
import java.util.concurrent.TimeUnit
import retrofit2.t

/**
 * Same setup as ApiClient but aimed at AppConfig.locationUrl, with its own cached client and
 * Retrofit instance, so the two never share state.
 */
class SecondaryApiClient() : Parcelable {

    private var retrofit : t? = null
    private var okHttpClient : a0? = null
    private val timeoutSeconds = 15000

    /**
     * The parcel is ignored, and a recreated instance rebuilds lazily in getRetrofit.
     */
    constructor(parcel: Parcel) : this() {
    }

    private fun buildOkHttpClient(context: Context) {
        val builder: a0.a
        // Only production adds the interceptor built from the context. Both branches use the same
        // timeouts.
        if ("production".equals(AppConfig.developmentEnv, ignoreCase = true)) {
            builder = a0().D()
            builder.a(e.b.a.a(context))
            builder.e(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            builder.J(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            builder.K(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        } else {
            builder = a0().D()
            builder.e(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            builder.J(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            builder.K(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        }

        val loggingInterceptor = i.m0.a()
        loggingInterceptor.c(i.m0.a.a_2.BODY)
        builder.a(loggingInterceptor)
        builder.a(object : x {
            override fun a(chain: x.a): f0 {
                val original: d0 = chain.b()
                val request: d0? = buildAuthRequest(original)
                // buildAuthRequest returns null only for a null input, so the !! holds here.
                return chain.f(request!!)
            }
        })
        okHttpClient = builder.b()
    }

    // Adds the JSON headers and, when logged in, the bearer token
    private fun buildAuthRequest(original: d0?): d0? {
        if (original == null) return null
        val request: d0

        val builder = original.i()
        builder.d("Accept", "application/json")
        builder.d("Content-Type", "application/json")

        val method = original.h()
        builder.f(method, original.a())
        // Checked per request, so login or logout takes effect without rebuilding the client.
        val isLoggedIn = SharedPrefs.getBooleanWithDefault("IsLoggedIn", false)
        if (isLoggedIn) {
            val session = UserSession.loadSession()
            val token = session.tokenValue
            builder.d("Authorization", "Bearer $token")
        }

        request = builder.b()

        return request
    }

    fun getRetrofit(context: Context): t? {
        // The context is used only when the client is first built, and later calls return the
        // cached Retrofit.
        if (okHttpClient == null) buildOkHttpClient(context)
        if (retrofit == null) {
            val b1 = t.b()
            b1.c(AppConfig.locationUrl)
            b1.g(okHttpClient!!)
            b1.a(f_2.d())
            b1.b(retrofit2.y.a.a.f())
            retrofit = b1.e()
        }

        return retrofit
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<SecondaryApiClient> {
        override fun createFromParcel(parcel: Parcel): SecondaryApiClient {
            return SecondaryApiClient(parcel)
        }

        override fun newArray(size: Int): Array<SecondaryApiClient?> {
            return arrayOfNulls(size)
        }
    }
}
