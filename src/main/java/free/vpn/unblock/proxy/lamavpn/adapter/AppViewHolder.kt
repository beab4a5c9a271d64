/*
 * Holds one app-list row and looks up its status, name and icon views on every call, returning
 * null when the row's layout lacks that id.
 */
package free.vpn.unblock.proxy.lamavpn.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import free.vpn.unblock.proxy.lamavpn.R

class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun getStatusImage(): ImageView? = itemView.findViewById(R.id.ivAppStatus)
    fun getNameText(): TextView? = itemView.findViewById(R.id.tvName)
    fun getIconImage(): ImageView? = itemView.findViewById(R.id.ivIcon)
}
