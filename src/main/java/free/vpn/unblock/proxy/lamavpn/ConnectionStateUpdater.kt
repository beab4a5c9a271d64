/*
 * Applies one of two connection states to the main screen when run. It updates the shared App
 * status fields and the activity's connecting flag, then reshapes the connect button, status image
 * and hint views to match. It is a Runnable that edits views, so it has to run on the main thread.
 */
package free.vpn.unblock.proxy.lamavpn

import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import app.servers.NetworkUtils
import de.blinkt.openvpn.core.App
import de.blinkt.openvpn.core.OpenVPNService

class ConnectionStateUpdater(private val mode: Int, private val activity: MainActivity) : Runnable {
    override fun run() {
        when (mode) {
            // Mode 0 is the disconnected state. It cancels the service's connection timer and
            // resets App.connection_status to 0 and isStart to false before redrawing the button
            // as a connect button.
            0 -> {
                OpenVPNService.connectionTimer?.cancel()
                App.connection_status = 0
                App.isStart = false
                activity.connecting = false

                activity.binding.llHints.visibility = View.GONE
                activity.binding.pbLoading.visibility = View.GONE
                activity.binding.btConnect.text = activity.getString(R.string.connect)
                activity.binding.btConnect.background = ContextCompat.getDrawable(activity, R.drawable.round_button_connect)
                activity.binding.btConnect.animation = AnimationUtils.loadAnimation(activity, R.anim.scale_up)
                NetworkUtils.animateVisibility(
                    activity,
                    activity.binding.ivStatus,
                    R.anim.fade_in_1000,
                    true
                )
                activity.binding.ivStatus.setImageResource(R.drawable.disconnected)
                activity.binding.btConnect.visibility = View.VISIBLE
                activity.binding.rgButtons.visibility = View.VISIBLE
                // Opens the Review screen only on the first disconnect after itWasConnected was
                // set. Clearing the flag keeps later mode 0 runs from opening it again.
                if (activity.itWasConnected) {
                    activity.startActivity(Intent(activity, Review::class.java))
                    activity.itWasConnected = false
                }
                activity.countDownTimer?.cancel()
            }
            // Mode 1 is the connected state: status becomes 2, the button switches to disconnect
            // and rgButtons is hidden. Unlike mode 0, it leaves the connection timer running.
            1 -> {
                activity.connecting = false
                App.connection_status = 2
                App.isStart = true
                activity.binding.llHints.visibility = View.GONE
                activity.binding.pbLoading.visibility = View.GONE
                activity.binding.btConnect.text = activity.getString(R.string.disconnect)
                activity.binding.btConnect.background = ContextCompat.getDrawable(activity, R.drawable.round_button_disconnect)
                NetworkUtils.animateVisibility(
                    activity,
                    activity.binding.ivStatus,
                    R.anim.fade_in_1000,
                    true
                )
                activity.binding.ivStatus.setImageResource(R.drawable.connected)
                activity.binding.btConnect.visibility = View.VISIBLE
                activity.binding.rgButtons.visibility = View.GONE
                activity.countDownTimer?.cancel()
            }
            else -> throw NullPointerException()
        }
    }
}
