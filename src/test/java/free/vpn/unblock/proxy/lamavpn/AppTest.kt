/*
 * Base for Robolectric tests of the main screen. Each test gets the application, a MockWebServer
 * bound to loopback on the port that backend_url names, and a dao onto the app's database. The
 * dispatcher records every request path, answers /ip with fixed details and answers any other path
 * with serverList, which a test may change before start or before fetchNewData. After each test
 * the backend, the shared database instance and the engine's started flag are reset, so the next
 * test builds everything anew. The top-level helpers poll the main looper, install launchable apps
 * and lay out lists so that their rows exist.
 */
package free.vpn.unblock.proxy.lamavpn

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.servers.ServerDao
import app.servers.ServersList
import app.servers.ServersViewModel
import de.blinkt.openvpn.core.App
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each test's app, with a backend on loopback at the port that the app's backend_url names. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val context = RuntimeEnvironment.getApplication()
    val backend = MockWebServer()
    /**
     * Paths in arrival order, such as /ip and /servers. Tests check whether /servers was
     * requested.
     */
    val paths = mutableListOf<String>()
    /**
     * The default reply is an empty free list.
     */
    var serverList = """{"free": []}"""
    /**
     * Lazy, so the database is built only when a test first needs it, after Robolectric has set up
     * the application.
     */
    val dao: ServerDao by lazy { ServersViewModel(context).dao }

    @Before
    fun startBackend() {
        backend.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths += request.path!!
                return MockResponse().setBody(if (request.path == "/ip") """{"ip": "198.51.100.7", "isp": "Lab"}""" else serverList)
            }
        }
        // Because the server binds to backend_url's own port, the activity's requests reach it
        // with no change to the app.
        backend.start(InetAddress.getByName("127.0.0.1"), Uri.parse(context.getString(R.string.backend_url)).port)
    }

    @After
    fun reset() {
        backend.shutdown()
        // Closing and nulling the shared instance makes the next test build a new database instead
        // of reusing a closed one.
        ServersDatabase.instance?.close()
        ServersDatabase.instance = null
        // The flag is static, so a test that connected would otherwise leave the next test
        // starting in the connected state.
        App.isStart = false
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so onCreate and its
     * background launch have begun by the time this returns.
     */
    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * With no active network info, hasNetworkConnection sees null and returns false.
     */
    fun offline() = shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /**
     * signal is the latency shown in the list: 0 shows as "-" and 85 as "85 ms" in
     * serversShowUnderTheirCountrySections.
     */
    fun server(id: String, country: String, ip: String, signal: Int = 0) =
        ServersList(id, "City$id", country, "", ip, "dHJ1ZQ==", signal, "profile$id", "2026-12-01")

    /**
     * Runs a dao call to completion on the test thread, for example db { getAllServers() }.
     */
    fun <T> db(block: suspend ServerDao.() -> T) = runBlocking { dao.block() }
}

/** Runs the main looper until the condition holds, for at most ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    // The deadline is ten seconds from the call. After it passes, check throws
    // IllegalStateException with the message "timed out".
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Idling runs the work posted to the main thread, such as runOnUiThread blocks and
        // LiveData deliveries, before each check of the condition.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        // The short sleep lets IO-dispatcher and OkHttp threads make progress between polls.
        Thread.sleep(20)
    }
}

/** Installs a launchable app in Robolectric's package manager, as a phone has its apps. */
fun installApp(packageName: String, label: String) {
    val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    val component = ComponentName(packageName, "$packageName.Main")
    packages.installPackage(PackageInfo().also {
        it.packageName = packageName
        it.applicationInfo = ApplicationInfo().also { app -> app.packageName = packageName; app.nonLocalizedLabel = label }
    })
    packages.addActivityIfNotPresent(component)
    // The MAIN/LAUNCHER filter is what lets queryIntentActivities in addInstalledApps find the
    // app.
    packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).also { it.addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Lays the list out tall enough for every row and returns the rows. */
fun rows(list: RecyclerView): List<View> {
    // RecyclerView only creates children for its visible area, so an exact height of 10000 pixels
    // makes it lay out every row.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 10_000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}
