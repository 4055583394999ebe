/*
 * Builds and caches one Retrofit ApiService bound to the base URL that SessionManager currently
 * holds. getInstance returns the cached service while the URL is unchanged, and rebuilds the
 * OkHttp client and service when the URL differs. reset clears the cache, so the next call
 * rebuilds. Both fields are volatile, so the fast path without the lock sees writes made under it.
 */
package pl.evtatro.mobile.data.api

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import pl.evtatro.mobile.data.prefs.SessionManager

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    @Volatile
    private var apiService: ApiService? = null
    @Volatile
    private var currentBaseUrl: String? = null

    fun getInstance(sessionManager: SessionManager): ApiService {
        val url = sessionManager.baseUrl
        val existing = apiService
        // The lock-free check is repeated inside the lock, so two threads that both see a new URL
        // build only one service.
        if (existing != null && currentBaseUrl == url) return existing

        synchronized(this) {
            val s = apiService
            if (s != null && currentBaseUrl == url) return s

            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            }

            // AuthInterceptor reads the token on each request, so a new login needs no rebuild;
            // only a URL change does.
            val client = OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor(sessionManager))
                .addInterceptor(logging)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectionPool(ConnectionPool(5, 5, TimeUnit.MINUTES))
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val service = retrofit.create(ApiService::class.java)
            apiService = service
            currentBaseUrl = url
            return service
        }
    }

    fun reset() {
        synchronized(this) {
            apiService = null
            currentBaseUrl = null
        }
    }
}
