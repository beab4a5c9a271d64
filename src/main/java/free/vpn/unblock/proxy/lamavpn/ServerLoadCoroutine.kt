/*
 * When a network connection is present, refreshes server data from the local database. Each stored
 * server gets its own coroutine that pings it and saves the latency, and two more coroutines fetch
 * new server data and updates. load does not wait for them, and with no connection it launches
 * nothing.
 */
package free.vpn.unblock.proxy.lamavpn

import android.os.Bundle
import app.servers.NetworkUtils
import de.blinkt.openvpn.core.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ServerLoadCoroutine(private val activity: MainActivity) {
    suspend fun load(scope: CoroutineScope) {
        val viewModel = activity.serversViewModel
        val servers = viewModel.dao.getAllServers()
        if (NetworkUtils.hasNetworkConnection(activity)) {
            for (server in servers) {
                scope.launch {

                    val latency = NetworkUtils.pingLatency(server.ip)
                    // Keeps only the integer part, so "23.4" is stored as "23".
                    val latencyInt = if (latency.contains(".")) {
                        latency.substring(0, latency.indexOf("."))
                    } else {
                        latency
                    }

                    viewModel.dao.updateLatency(server.id, latencyInt)
                }
            }

            scope.launch {
                try {
                    // Fetches new data unless the stored refresh flag is "0". Failures are logged
                    // under the "MA1" tag.
                    if (viewModel.dao.getRefreshFlag() != "0") activity.fetchNewData(viewModel)
                } catch (e: Exception) {
                    val reportParam = Bundle()
                    reportParam.putString("device_id", App.deviceId)
                    reportParam.putString("exception", "MA1-->" + e.message)
                    activity.mFirebaseAnalytics.logEvent(
                        "app_param_error",
                        reportParam
                    )
                }
            }

            scope.launch {
                activity.fetchUpdate()
            }
        }
    }
}
