/*
 * Saves the checked radio button to the MMKV key "proto" as "tcp" or "udp". Other ids, or a null
 * store, write nothing.
 */
package free.vpn.unblock.proxy.lamavpn

import android.widget.RadioGroup
import com.tencent.mmkv.MMKV

class ProtocolChangeListener(private val store: MMKV?) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rbTcp -> store?.encode("proto", "tcp")
            R.id.rbUdp -> store?.encode("proto", "udp")
        }
    }
}
