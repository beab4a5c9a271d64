/*
 * Stops the VPN with stopVPN(true) when any dialog button is pressed.
 */
package free.vpn.unblock.proxy.lamavpn

import android.content.DialogInterface

class StopVpnClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.stopVPN(true)
    }
}
