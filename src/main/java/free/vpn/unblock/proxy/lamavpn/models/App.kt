package free.vpn.unblock.proxy.lamavpn.models

import android.graphics.Bitmap

/**
 * One row of the app list; enabled means the app's traffic goes through the tunnel.
 */
class App(val packageName: String, val name: String, val enabled: Boolean, val icon: Bitmap?)
