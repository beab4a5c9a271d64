/*
 * Inflates activity_main once and finds each view by id, giving MainActivity typed fields for
 * them. The root view must be a LinearLayout, or the cast in inflate throws.
 */
package free.vpn.unblock.proxy.lamavpn.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import free.vpn.unblock.proxy.lamavpn.R

/**
 * View binding of activity_main, as the view binding generator would write it.
 */
class ActivityMainBinding private constructor(
    val root: LinearLayout,
    val btConnect: Button,
    val etSearch: EditText,
    val ivStatus: ImageView,
    val llHints: LinearLayout,
    val pbLoading: ProgressBar,
    val rbTcp: RadioButton,
    val rbUdp: RadioButton,
    val rgButtons: RadioGroup,
    val rvApps: RecyclerView,
    val rvServers: RecyclerView,
    val tvIp: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // No parent is given, so the root is built without a container and is attached later
            // by setContentView.
            val root = inflater.inflate(R.layout.activity_main, null, false) as LinearLayout
            // Arguments follow the constructor order, which lists the ids alphabetically after
            // root. Swapping two views of the same type, such as rbTcp and rbUdp or rvApps and
            // rvServers, would still compile but bind the wrong views.
            return ActivityMainBinding(
                root,
                root.findViewById(R.id.btConnect),
                root.findViewById(R.id.etSearch),
                root.findViewById(R.id.ivStatus),
                root.findViewById(R.id.llHints),
                root.findViewById(R.id.pbLoading),
                root.findViewById(R.id.rbTcp),
                root.findViewById(R.id.rbUdp),
                root.findViewById(R.id.rgButtons),
                root.findViewById(R.id.rvApps),
                root.findViewById(R.id.rvServers),
                root.findViewById(R.id.tvIp)
            )
        }
    }
}
