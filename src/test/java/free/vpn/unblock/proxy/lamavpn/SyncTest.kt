/*
 * Checks how the backend's server list reaches the database: sync at start-up, rejection of bad
 * lists, pinging stored servers, the refresh setting, and the Room execute helpers. Most tests
 * leave the network as Robolectric reports it, let start() run the full load against the mock
 * backend, and then poll the database. Failures are counted from the Logcat lines that
 * FirebaseAnalytics.logEvent writes under its tag, matched by the text MA7.
 */
package free.vpn.unblock.proxy.lamavpn

import android.os.CancellationSignal
import app.coroutines.execute
import app.coroutines.executeNoSignal
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class SyncTest : AppTest() {
    /**
     * Builds one backend entry whose id also sets the city City<id> and an ip ending in the id.
     * The active value is passed through exactly as given.
     */
    private fun entry(id: String, active: String) =
        """{"id": "$id", "city": "City$id", "country": "Japan", "image": "", "ip": "127.0.0.$id",
            "active": "$active", "clProfile": "p", "lastUpdate": "d"}"""

    /**
     * Counts logged events that mention MA7, so each new failure raises the count by one.
     */
    private fun ma7Count() = ShadowLog.getLogsForTag("FirebaseAnalytics").count { "MA7" in it.msg }

    @Test
    fun startSyncsTheBackendListIntoTheDatabase() {
        // Server 3 is stored first. The backend then sends 1, 2 and 3, with a different active
        // value on entry 3, and the database is expected to end with only 1 and 2.
        db { insertServer(server("3", "Japan", "127.0.0.3")) }
        serverList = """{"free": [${entry("1", "dHJ1ZQ==")}, ${entry("2", "dHJ1ZQ==")}, ${entry("3", "ZmFsc2U=")}]}"""
        start()
        waitUntil { db { getAllServers() }.map { it.id }.sorted() == listOf("1", "2") }
    }

    @Test
    fun badListsChangeNothingAndFailuresAreLogged() {
        // Text that can't be parsed is expected to log one failure.
        serverList = "not json"
        val activity = start()
        waitUntil { ma7Count() == 1 }
        // An entry missing most fields is expected to log a second failure.
        serverList = """{"free": [{"id": "5", "city": "City5"}]}"""
        activity.fetchNewData(activity.serversViewModel)
        waitUntil { ma7Count() == 2 }
        // A list carrying code and status keys is sent, then a plain list. Only server 2 from the
        // plain list is expected to be stored.
        serverList = """{"code": 1, "status": "x", "free": [${entry("1", "dHJ1ZQ==")}]}"""
        activity.fetchNewData(activity.serversViewModel)
        serverList = """{"free": [${entry("2", "dHJ1ZQ==")}]}"""
        activity.fetchNewData(activity.serversViewModel)
        waitUntil { db { getAllServers() }.isNotEmpty() }
        assertEquals(listOf("2"), db { getAllServers() }.map { it.id })
        // With the backend shut down, the next fetch fails and a third failure is logged.
        backend.shutdown()
        activity.fetchNewData(activity.serversViewModel)
        waitUntil { ma7Count() == 3 }
    }

    @Test
    fun startPingsEachServerIntoItsLatencyAndFetchesTheList() {
        // Signals start at 999, so the expected 0 afterwards shows that each row was rewritten by
        // the start-up pass.
        db { insertServer(server("1", "Japan", "127.0.0.1", 999)); insertServer(server("2", "Japan", "127.0.0.2", 999)) }
        start()
        waitUntil { db { getAllServers() }.all { it.signal == 0 } && "/servers" in paths }
    }

    @Test
    fun refreshFlagZeroFetchesNoList() {
        // A refresh setting of 0 must stop the list fetch. The IP fetch still runs, and its shown
        // line marks start-up as far enough along to check.
        db { putSetting("refresh", "0") }
        val activity = start()
        waitUntil { activity.binding.tvIp.text.isNotEmpty() }
        assertFalse("/servers" in paths)
    }

    @Test
    fun roomHelpersRunTheCallableAndCancelTheSignal() = runBlocking {
        // Reading dao makes ServersViewModel build the database, so instance is set by this point.
        val database = dao.let { ServersDatabase.instance!! }
        // Both helpers return the block's result, with or without a signal.
        assertEquals(42, database.execute(false, CancellationSignal()) { 42 })
        assertEquals(7, database.executeNoSignal(true) { 7 })
        val signal = CancellationSignal()
        val running = CountDownLatch(1)
        // The block reports that it has started and then sleeps, so the cancel lands in the middle
        // of the call.
        val caller = launch(Dispatchers.Default) { database.execute(false, signal) { running.countDown(); Thread.sleep(300) } }
        running.await()
        caller.cancelAndJoin()
        // Cancelling the calling coroutine must also cancel the CancellationSignal that was passed
        // to execute.
        assertTrue(signal.isCanceled)
    }
}
