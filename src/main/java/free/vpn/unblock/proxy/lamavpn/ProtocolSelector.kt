/*
 * Checks the UDP radio button for mode 0 or the TCP one for mode 1; any other mode throws.
 */
package free.vpn.unblock.proxy.lamavpn

class ProtocolSelector(private val mode: Int, private val activity: MainActivity) : Runnable {
    override fun run() {
        when (mode) {
            0 -> activity.binding.rbUdp.isChecked = true
            1 -> activity.binding.rbTcp.isChecked = true
            else -> throw NullPointerException()
        }
    }
}
