/*
 * Prints a text picture of the main screen after a start-up. It installs two launchable apps,
 * starts Backend on backend_url's port, starts MainActivity and waits until the IP line and both
 * lists have content. It then stops the backend and prints the status, button text, checked
 * protocol, IP line, each server row under its bracketed country header with a selected note, and
 * each app with its on/off state. It asserts nothing and, unlike AppTest subclasses, resets
 * nothing afterwards.
 */
package free.vpn.unblock.proxy.lamavpn

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: Robolectric, the host here, starts MainActivity against the backend
 * stand-in, lets its start-up load finish and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        installApp("com.example.browser", "Browser")
        installApp("com.example.mail", "Mail")
        val backend = Backend.start(Uri.parse(context.getString(R.string.backend_url)).port)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.binding
        // All three conditions must hold, so the printout reflects a finished start-up.
        waitUntil { screen.tvIp.text.isNotEmpty() && screen.rvServers.adapter!!.itemCount > 0 && screen.rvApps.adapter!!.itemCount > 0 }
        backend.stop(0)
        println("Status: " + if (de.blinkt.openvpn.core.App.isStart) "connected" else "disconnected")
        println("Button: " + screen.btConnect.text)
        println("Protocol: " + activity.findViewById<RadioButton>(screen.rgButtons.checkedRadioButtonId).text)
        println("IP: " + screen.tvIp.text)
        println("Servers:")
        for (row in rows(screen.rvServers)) {
            val title = row.findViewById<TextView>(R.id.tvTitle)
            // Header rows print their title in brackets, and server rows print city and latency,
            // plus " (selected)" when the mark is visible.
            println(title?.let { "  [${it.text}]" } ?: ("    " + texts(row, R.id.tvItem, R.id.tvLatency) +
                if (row.findViewById<View>(R.id.ivSelected).visibility == View.VISIBLE) " (selected)" else ""))
        }
        println("Apps:")
        for (row in rows(screen.rvApps)) {
            val on = shadowOf(row.findViewById<ImageView>(R.id.ivAppStatus).drawable).createdFromResId == R.drawable.on_circle
            println("    " + texts(row, R.id.tvName) + if (on) "  on" else "  off")
        }
    }

    /**
     * Joins the given text views of one row with two spaces. Every id must exist in that row,
     * since findViewById otherwise gives null.
     */
    private fun texts(row: View, vararg ids: Int) = ids.joinToString("  ") { row.findViewById<TextView>(it).text }
}
