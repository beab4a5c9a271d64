package app.servers

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.animation.AnimationUtils

object NetworkUtils {
    fun hasNetworkConnection(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo?.isConnected == true

    /**
     * Sends one ping to the address and returns its round trip in ms as printed by ping, such as
     * "23.456", or "0" when no answer comes back within a second.
     */
    fun pingLatency(ip: String): String = runCatching {
        val output = ProcessBuilder("ping", "-c", "1", "-W", "1", ip).redirectErrorStream(true).start()
            .inputStream.bufferedReader().readText()
        Regex("time=([0-9.]+)").find(output)?.groupValues?.get(1)
    }.getOrNull() ?: "0"

    fun animateVisibility(context: Context, view: View, animRes: Int, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
        view.startAnimation(AnimationUtils.loadAnimation(context, animRes))
    }
}
