package free.vpn.unblock.proxy.lamavpn

import android.os.Bundle
import android.util.Base64
import app.servers.ServersList
import app.servers.ServersViewModel
import de.blinkt.openvpn.core.App
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * Parses the "free" array of a successful response and syncs each entry into the server table.
 */
class ServerListCallback(
    private val activity: MainActivity,
    private val viewModel: ServersViewModel
) : Callback {
    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            try {
                val json = response.body?.string()?.let { JSONObject(it) }
                // Only process the list unless the payload carries both "code" and "status"
                if (json != null && (!json.has("code") || !json.has("status"))) {
                    // Database work runs on the IO dispatcher; onResponse waits for it, so a bad
                    // entry reaches the catch below.
                    runBlocking(Dispatchers.IO) {
                        val jsonArray = json.getJSONArray("free")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObj = jsonArray.getJSONObject(i)
                            // Every field is read with getString, so an entry missing any of them
                            // throws. Latency starts at 0 and is filled in later by pinging.
                            val server = ServersList(
                                jsonObj.getString("id"),
                                jsonObj.getString("city"),
                                jsonObj.getString("country"),
                                jsonObj.getString("image"),
                                jsonObj.getString("ip"),
                                jsonObj.getString("active"),
                                0,
                                jsonObj.getString("clProfile"),
                                jsonObj.getString("lastUpdate")
                            )
                            // "active" is Base64. A server whose decoded value
                            // is exactly "false" is removed; any other value upserts it.
                            if (Base64.decode(server.active, Base64.DEFAULT).toString(
                                    charset("UTF-8")
                                )=="false"){
                                viewModel.dao.removeServer(server)
                            } else {
                                viewModel.dao.insertServer(server)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A body or entry that fails to read or parse is reported under the "MA7" tag;
                // entries before it stay synced.
                val reportParam = Bundle()
                reportParam.putString("device_id", App.deviceId)
                reportParam.putString("exception", "MA7-->" + e.message)
                activity.mFirebaseAnalytics.logEvent(
                    "app_param_error",
                    reportParam
                )
            }
        } else {
            // Non-success responses are only printed and are not sent to analytics.
            println("Error 101 - $response")
            response.close()
        }
    }

    /**
     * Network failures use the same "MA7" tag, so both failure paths look alike in analytics.
     */
    override fun onFailure(call: Call, e: IOException) {
        val reportParam = Bundle()
        reportParam.putString("device_id", App.deviceId)
        reportParam.putString("exception", "MA7-->" + e.message)
        activity.mFirebaseAnalytics.logEvent("app_param_error", reportParam)
    }
}
