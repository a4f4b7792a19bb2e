/*
 * Answers connectivity queries from ConnectivityManager, choosing per call between the NetworkInfo
 * API before Android 6.0 (API 23) and the NetworkCapabilities API from 6.0 on.
 */
package io.wellanor.modulo.managers

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

class NetworkManager(
    private val connectivityManager: ConnectivityManager,
) {

    /**
     * Whether the active network is a cellular or Wi-Fi connection.
     */
    fun isNetworkConnected(): Boolean {
        // The legacy path counts any network type that is connected or still connecting, while the
        // modern path needs a cellular or Wi-Fi transport, so an Ethernet-only device reports true
        // below API 23 and false above it.
        return when (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true -> isNetworkConnectedLegacy()
            else -> isNetworkConnectedModern()
        }
    }

    @Suppress("DEPRECATION")
    private fun isNetworkConnectedLegacy(): Boolean {
        return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
    }

    private fun isNetworkConnectedModern(): Boolean {
        val info = connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        return when (info) {
            null -> false
            else -> info.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || info.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }
    }

    fun isWifiConnected(): Boolean {
        return when (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true -> isWifiConnectedLegacy()
            else -> isWifiConnectedModern()
        }
    }

    @Suppress("DEPRECATION")
    private fun isWifiConnectedLegacy(): Boolean {
        // Checks the Wi-Fi network even when it is not the active one, unlike the modern check,
        // which looks only at the active network.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED
    }

    private fun isWifiConnectedModern(): Boolean {
        val info = connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        return when (info) {
            null -> false
            else -> info.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }
    }
}
