/*
 * Stand-in for the VPN engine's application class, which can't run on this host: it holds the
 * connection state the app reads and writes, and the device id read at start.
 */
package de.blinkt.openvpn.core

import android.app.Application
import android.provider.Settings

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        App.deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    companion object {
        var connection_status = 0
        var isStart = false
        var deviceId: String? = null
    }
}
