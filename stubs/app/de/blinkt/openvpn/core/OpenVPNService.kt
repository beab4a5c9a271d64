/*
 * Stand-in for the VPN engine's service, which can't run on this host: it opens no tunnel. It keeps
 * what start was handed, and reports connected after start and disconnected after stop, on the
 * main thread, to stateListener.
 */
package de.blinkt.openvpn.core

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

class OpenVPNService {
    companion object {
        var connectionTimer: CountDownTimer? = null
        var stateListener: ((Boolean) -> Unit)? = null
        var serverIp: String? = null
        var protocol: String? = null
        var allowedApps: List<String> = emptyList()

        fun start(profile: String, ip: String, proto: String, apps: List<String>) {
            serverIp = ip
            protocol = proto
            allowedApps = apps
            report(true)
        }

        fun stop(byUser: Boolean) {
            serverIp = null
            report(false)
        }

        private fun report(connected: Boolean) {
            Handler(Looper.getMainLooper()).post { stateListener?.invoke(connected) }
        }
    }
}
