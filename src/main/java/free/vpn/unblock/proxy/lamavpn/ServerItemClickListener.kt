package free.vpn.unblock.proxy.lamavpn

import android.view.View
import app.servers.ServersAdapter
import app.servers.ServersList
import com.tencent.mmkv.MMKV

/**
 * Stores the tapped server's ip as selectedIpServer, tells the listener, and rebinds the list so
 * the selected mark moves to this row.
 */
class ServerItemClickListener(
    private val holder: ServersAdapter.ServerViewHolder,
    private val storage: MMKV,
    private val listener: ServersAdapter.ServerClickListener,
    private val server: ServersList
) : View.OnClickListener {
    override fun onClick(view: View?) {
        storage.encode("selectedIpServer", server.ip)
        listener.onClickItem(server)
        holder.bindingAdapter?.notifyDataSetChanged()
    }
}
