/*
 * Lets the app list report a tapped row to MainActivity, which toggles that app's selection.
 */
package free.vpn.unblock.proxy.lamavpn.adapter

import free.vpn.unblock.proxy.lamavpn.models.App

interface AppListClickListener {
    fun onClick(app: App)
}
