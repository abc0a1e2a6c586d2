/*
 * Reports whether the system has an active network that is connected; no active network at all
 * counts as offline.
 */
package com.symerel.multiplicationtable

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector_check(private val context: Context) {

    /** True when the system reports a connected network. */
    fun isConnectingToInternet(): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivity.activeNetworkInfo?.isConnected == true
    }
}
