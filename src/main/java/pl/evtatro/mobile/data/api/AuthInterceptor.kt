/*
 * Adds headers to every outgoing OkHttp request: always Content-Type application/json, plus
 * Authorization: Bearer when SessionManager holds a token. The token is read per request, so login
 * or logout takes effect without rebuilding the client.
 */
package pl.evtatro.mobile.data.api

import okhttp3.Interceptor
import okhttp3.Response

import pl.evtatro.mobile.data.prefs.SessionManager

class AuthInterceptor(private val sessionManager: SessionManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val token = sessionManager.getToken()

        // addHeader appends, so a request that already has either header ends up carrying it
        // twice.
        val request = if (token != null) {
            original.newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .addHeader("Content-Type", "application/json")
                .build()
        } else {
            original.newBuilder()
                .addHeader("Content-Type", "application/json")
                .build()
        }

        return chain.proceed(request)
    }
}
