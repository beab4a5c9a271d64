/*
 * Drives the Connect button, the protocol choice and the IP line through a started activity. It
 * checks what the engine received through its static fields serverIp, protocol and allowedApps and
 * its isStart flag, and what the screen shows. Robolectric shadows supply the dialogs, drawable
 * resources and started activities. Timing is handled by waitUntil, or by advancing the main
 * looper's clock past the 30-second connect timeout.
 */
package free.vpn.unblock.proxy.lamavpn

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import de.blinkt.openvpn.core.App
import de.blinkt.openvpn.core.OpenVPNService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MainScreenTest : AppTest() {
    @Test
    fun checkedProtocolIsRestoredOnTheNextStart() {
        offline()
        val first = start()
        // UDP is checked when no protocol has been stored yet.
        assertTrue(first.binding.rbUdp.isChecked)
        first.binding.rbTcp.performClick()
        // The click saves tcp, and a fresh activity maps that to index 1.
        assertTrue(start().binding.rbTcp.isChecked)
    }

    @Test
    fun connectHandsTheSelectedServerAndAppsToTheEngine() {
        offline()
        installApp("com.example.mail", "Mail")
        db { insertServer(server("1", "Japan", "127.0.0.1")); insertServer(server("2", "Japan", "127.0.0.2")) }
        // Selecting the second server lets the test tell a real selection from connect()'s
        // fallback to the first server.
        db { putSetting("selectedIpServer", "127.0.0.2") }
        val activity = start()
        waitUntil { activity.binding.rvApps.adapter!!.itemCount == 1 }
        // The app is turned on directly in the database, and connect reads the app table at tap
        // time.
        db { ServersDatabase.instance!!.appDao().setSelected("com.example.mail", true) }
        activity.binding.btConnect.performClick()
        // The spinner shows at once, before the engine reports anything.
        assertEquals(View.VISIBLE, activity.binding.pbLoading.visibility)
        waitUntil { App.isStart }
        assertEquals("127.0.0.2", OpenVPNService.serverIp)
        assertEquals("udp", OpenVPNService.protocol)
        assertEquals(listOf("com.example.mail"), OpenVPNService.allowedApps)
        assertEquals(activity.getString(R.string.disconnect), activity.binding.btConnect.text)
        assertEquals(R.drawable.connected, shadowOf(activity.binding.ivStatus.drawable).createdFromResId)
        assertEquals(View.GONE, activity.binding.rgButtons.visibility)
        // Once connected, the protocol choice is hidden and the spinner is gone.
        assertEquals(View.GONE, activity.binding.pbLoading.visibility)
    }

    @Test
    fun connectWithNoAnswerTimesOutToTheDisconnectedScreen() {
        offline()
        // No server is stored, so connect starts nothing and only the timer can end the attempt.
        val activity = start()
        activity.binding.btConnect.performClick()
        // 31 seconds of looper time passes the 30000 ms timer, which calls stopVPN(false).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitUntil { !activity.connecting }
        assertEquals(View.GONE, activity.binding.pbLoading.visibility)
    }

    @Test
    fun disconnectDialogStopsOnYesAndThenAsksForAReview() {
        offline()
        db { insertServer(server("1", "Japan", "127.0.0.1")) }
        val activity = start()
        activity.binding.btConnect.performClick()
        waitUntil { App.isStart }
        activity.binding.btConnect.performClick()
        // Cancel must leave the session running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idles the looper once so the dialog's dismissal is processed before the check.
        waitUntil { true }
        assertTrue(App.isStart)
        activity.binding.btConnect.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !App.isStart }
        assertEquals(activity.getString(R.string.connect), activity.binding.btConnect.text)
        assertEquals(View.VISIBLE, activity.binding.rgButtons.visibility)
        // A connected session stopped by the user must be followed by the rating screen as the
        // next started activity.
        assertEquals(Review::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun startShowsAndStoresThePublicIp() {
        // offline() is not called here, so the network stays as Robolectric provides it.
        val activity = start()
        waitUntil { activity.binding.tvIp.text.isNotEmpty() }
        // The mock replies with ip and isp only, so the line has exactly two parts.
        assertEquals("198.51.100.7 · Lab", activity.binding.tvIp.text.toString())
        assertEquals("198.51.100.7", db { getCurrentIp() })
    }
}
