/*
 * Fetches the ads config with one plain HTTP GET to a URL read from the app's manifest meta-data,
 * parses the two flags from the JSON body and reports the result through one of two callbacks.
 * Each call starts its own thread, so overlapping calls run independently and their callbacks can
 * arrive in any order.
 */
package com.lanveren.remoteconfig

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

object RemoteAdsConfigClient {
    /**
     * The manifest meta-data that holds the config URL.
     */
    private const val KEY_CONFIG_URL = "com.lanveren.remoteconfig.ADS_CONFIG_URL"
    private const val TIMEOUT_MS = 5000

    /**
     * Fetches on a background thread, and calls back on that thread. No server, an HTTP error or
     * bad JSON all go to onFailure.
     */
    fun fetch(context: Context, onSuccess: (RemoteAdsConfig) -> Unit, onFailure: (Exception) -> Unit) {
        // The thread keeps only the application context, not whatever context was passed in.
        val appContext = context.applicationContext
        Thread {
            // Everything thrown inside this try, including a missing meta-data entry or URL, ends
            // in onFailure.
            val config = try {
                val url = appContext.packageManager
                    .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                    .metaData.getString(KEY_CONFIG_URL)
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                try {
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        throw IllegalStateException("HTTP ${connection.responseCode}")
                    }
                    val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                    RemoteAdsConfig(
                        showBanner = json.getBoolean("showBanner"),
                        showInterstitial = json.getBoolean("showInterstitial")
                    )
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                onFailure(e)
                return@Thread
            }
            // Called outside the try, so an exception thrown by onSuccess is not passed to
            // onFailure.
            onSuccess(config)
        }.start()
    }
}
