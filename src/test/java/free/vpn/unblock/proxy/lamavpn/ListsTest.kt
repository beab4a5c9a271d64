/*
 * Checks the two lists: servers grouped under country headers with their latency text and a
 * selected mark, and installed apps with their on/off state and search filtering. Each test seeds
 * the database or the package manager, starts the activity and polls with waitUntil until the list
 * reaches the expected size or content. The row helpers look up views by id and get null where a
 * row type lacks that view, which is how header rows are told apart from server rows.
 */
package free.vpn.unblock.proxy.lamavpn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tencent.mmkv.MMKV
import free.vpn.unblock.proxy.lamavpn.adapter.AppAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ListsTest : AppTest() {
    private fun texts(activity: MainActivity, id: Int) =
        rows(activity.binding.rvServers).map { it.findViewById<TextView>(id)?.text?.toString() }

    /**
     * Drops the first row, which in the test using this is the only country header, leaving one
     * visibility per server.
     */
    private fun marks(activity: MainActivity) =
        rows(activity.binding.rvServers).drop(1).map { it.findViewById<View>(R.id.ivSelected).visibility }

    /**
     * Reads on or off from the drawable resource the status image was created from, as
     * Robolectric's shadow records it.
     */
    private fun apps(activity: MainActivity) = rows(activity.binding.rvApps).map {
        it.findViewById<TextView>(R.id.tvName).text.toString() +
            if (shadowOf(it.findViewById<ImageView>(R.id.ivAppStatus).drawable).createdFromResId == R.drawable.on_circle) " on" else " off"
    }

    @Test
    fun serversShowUnderTheirCountrySections() {
        offline()
        db { insertServer(server("1", "Japan", "127.0.0.1")); insertServer(server("2", "Spain", "127.0.0.2", 85)) }
        val activity = start()
        // Two servers in two countries make four rows, with a header before each server.
        waitUntil { activity.binding.rvServers.adapter!!.itemCount == 4 }
        assertEquals(listOf("Japan", null, "Spain", null), texts(activity, R.id.tvTitle))
        assertEquals(listOf(null, "City1", null, "City2"), texts(activity, R.id.tvItem))
        // A signal of 0 shows "-", and a signal of 85 shows "85 ms".
        assertEquals(listOf(null, "-", null, "85 ms"), texts(activity, R.id.tvLatency))
    }

    @Test
    fun tappedServerIsStoredAndMarked() {
        offline()
        db { insertServer(server("1", "Japan", "127.0.0.1")); insertServer(server("2", "Japan", "127.0.0.2")) }
        val activity = start()
        // Both servers are in Japan, so there are three rows: one header and two servers.
        waitUntil { activity.binding.rvServers.adapter!!.itemCount == 3 }
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), marks(activity))
        rows(activity.binding.rvServers)[2].performClick()
        // The database write runs in a coroutine, so the test polls for it before checking the
        // MMKV value and the moved mark.
        waitUntil { db { getSelectedIp() } == "127.0.0.2" }
        assertEquals("127.0.0.2", MMKV.mmkvWithID("MMKV", MMKV.MULTI_PROCESS_MODE, MainActivity.MMKV_KEY)!!.decodeString("selectedIpServer", ""))
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), marks(activity))
    }

    @Test
    fun installedAppsAreListedAndFiltered() {
        offline()
        installApp("com.google.android.youtube", "YouTube")
        installApp("com.google.android.apps.maps", "Maps")
        val activity = start()
        var cleared = false
        AppAdapter(activity).filter.filter("") { cleared = true }
        waitUntil { cleared }
        // Sorted so the check does not depend on listing order. Both newly added apps start off.
        waitUntil { apps(activity).sorted() == listOf("Maps off", "YouTube off") }
        // "tube" matches only YouTube, and clearing the text brings both apps back.
        activity.binding.etSearch.setText("tube")
        waitUntil { apps(activity) == listOf("YouTube off") }
        activity.binding.etSearch.setText("")
        waitUntil { apps(activity).size == 2 }
    }

    @Test
    fun tappedAppStaysOnAfterARestart() {
        offline()
        installApp("com.google.android.youtube", "YouTube")
        val activity = start()
        waitUntil { apps(activity) == listOf("YouTube off") }
        rows(activity.binding.rvApps)[0].performClick()
        waitUntil { apps(activity) == listOf("YouTube on") }
        // The second activity reads the same database, and addInstalledApps skips known packages,
        // so the stored on state is kept.
        val restarted = start()
        waitUntil { apps(restarted) == listOf("YouTube on") }
    }
}
