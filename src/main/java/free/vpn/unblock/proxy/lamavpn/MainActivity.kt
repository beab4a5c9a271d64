/*
 * Runs the single screen that starts and stops the tunnel, lists servers by country and lists the
 * apps routed through it. onCreate wires the views, restores the protocol from the MMKV store, and
 * then, on the IO scope, adds installed apps to the app table before handing that scope to
 * ServerLoadCoroutine. Both lists come from Room through the view models' LiveData, so the click
 * handlers only write to the database and the screen follows by observation. connect reads the
 * selected server and the selected apps off the main thread and starts OpenVPNService, while a
 * 30-second timer calls stopVPN(false) when it runs out. OpenVPNService.stateListener feeds
 * connection changes back to the UI thread.
 */
package free.vpn.unblock.proxy.lamavpn

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.servers.AppInfo
import app.servers.AppViewModel
import app.servers.PublicIPDetails
import app.servers.ServersAdapter
import app.servers.ServersList
import app.servers.ServersViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.App
import de.blinkt.openvpn.core.OpenVPNService
import free.vpn.unblock.proxy.lamavpn.adapter.AppAdapter
import free.vpn.unblock.proxy.lamavpn.adapter.AppListClickListener
import free.vpn.unblock.proxy.lamavpn.databinding.ActivityMainBinding
import free.vpn.unblock.proxy.lamavpn.models.App as AppItem
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * The one screen: the Connect button and status, the protocol, the public IP line, the servers in
 * their country sections and the apps whose traffic goes through the tunnel.
 */
class MainActivity : Activity(), ServersAdapter.ServerClickListener, AppListClickListener {
    lateinit var binding: ActivityMainBinding
    lateinit var serversViewModel: ServersViewModel
    lateinit var appViewModel: AppViewModel
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Set by connect(). While it is true and no session has started, taps on Connect do nothing.
     */
    var connecting = false
    /**
     * Set to true by the state listener on the first connected report, and not cleared anywhere in
     * this class.
     */
    var itWasConnected = false
    /**
     * Held in a field rather than a local, so code that holds the activity can reach the running
     * timeout.
     */
    var countDownTimer: CountDownTimer? = null
    private lateinit var store: MMKV
    private val client = OkHttpClient()
    /**
     * Every database and network job launched here runs on the IO dispatcher. Results reach views
     * only through runOnUiThread or LiveData.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        MMKV.initialize(this)
        // MMKV.initialize must run before this. The same id and MMKV_KEY are used by ListsTest to
        // read back the stored selectedIpServer.
        store = MMKV.mmkvWithID("MMKV", MMKV.MULTI_PROCESS_MODE, MMKV_KEY)!!
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        serversViewModel = ServersViewModel(application)
        appViewModel = AppViewModel(application)

        // Maps the saved protocol to a radio index: tcp gives 1, and anything else, including the
        // udp default, gives 0.
        ProtocolSelector(if (store.decodeString("proto", "udp") == "tcp") 1 else 0, this).run()
        binding.rgButtons.setOnCheckedChangeListener(ProtocolChangeListener(store))
        binding.btConnect.setOnClickListener {
            // A started session asks before stopping. Otherwise a tap connects only when no
            // attempt is in progress, so a double tap can't start two timers or two engine starts.
            if (App.isStart) {
                AlertDialog.Builder(this).setMessage(R.string.disconnect_ask)
                    .setPositiveButton(R.string.yes, StopVpnClickListener(this))
                    .setNegativeButton(R.string.cancel, DialogDismissListener).show()
            } else if (!connecting) {
                connect()
            }
        }
        // A true report latches itWasConnected. The screen update is posted to the main thread
        // with 1 for connected and 0 for not.
        OpenVPNService.stateListener = { connected ->
            if (connected) itWasConnected = true
            runOnUiThread(ConnectionStateUpdater(if (connected) 1 else 0, this))
        }

        val serversAdapter = ServersAdapter(this, MMKV_KEY)
        binding.rvServers.layoutManager = LinearLayoutManager(this)
        binding.rvServers.adapter = serversAdapter
        // groupBy keeps countries in first-seen order, so servers from Japan, Spain, Japan become
        // the rows Section(Japan), Japan server, Japan server, Section(Spain), Spain server: one
        // header per country followed by its servers.
        serversViewModel.servers.observeForever { servers ->
            serversAdapter.items = servers.groupBy { it.country }.flatMap { (country, list) ->
                listOf(ServersAdapter.ListItem.Section(country)) + list.map { ServersAdapter.ListItem.Servers(it) }
            }
            serversAdapter.notifyDataSetChanged()
        }

        val appAdapter = AppAdapter(this)
        binding.rvApps.layoutManager = LinearLayoutManager(this)
        binding.rvApps.adapter = appAdapter
        appViewModel.apps.observeForever { apps ->
            appAdapter.setAppList(apps.map {
                // Icons are stored as PNG bytes by addInstalledApps and decoded back to a Bitmap
                // on every emission. decodeByteArray gives null for bytes it can't decode, which
                // App.icon accepts.
                AppItem(it.packageName, it.name, it.selected, BitmapFactory.decodeByteArray(it.icon, 0, it.icon.size))
            })
        }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke refilters the adapter's list, and empty text brings every app
                // back, as installedAppsAreListedAndFiltered checks.
                appAdapter.filter.filter(text)
            }
            override fun afterTextChanged(text: Editable?) {}
        })

        // Apps are added first, so the app table is filled before the server load begins. The load
        // receives this coroutine's scope.
        scope.launch {
            addInstalledApps()
            ServerLoadCoroutine(this@MainActivity).load(this)
        }
    }

    /**
     * Adds each launchable app that has no row yet, not selected; existing rows keep their choice.
     */
    private suspend fun addInstalledApps() {
        // Packages that already have a row are skipped below, so a user's on/off choice survives
        // restarts.
        val known = appViewModel.dao.getAllApps().map { it.packageName }.toSet()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        for (info in packageManager.queryIntentActivities(launcher, 0)) {
            val app = info.activityInfo.applicationInfo
            // The app's own package is skipped so it never lists itself.
            if (app.packageName in known || app.packageName == packageName) continue
            val icon = app.loadIcon(packageManager)
            // Some drawables report an intrinsic size of -1 or 0, and createBitmap rejects sizes
            // below 1. Each side is therefore clamped to at least one pixel.
            val bitmap = Bitmap.createBitmap(
                maxOf(icon.intrinsicWidth, 1), maxOf(icon.intrinsicHeight, 1), Bitmap.Config.ARGB_8888
            )
            icon.setBounds(0, 0, bitmap.width, bitmap.height)
            icon.draw(Canvas(bitmap))
            val png = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
            // New apps start unselected, so their traffic stays outside the tunnel until the user
            // taps them.
            appViewModel.dao.insert(AppInfo(app.packageName, app.loadLabel(packageManager).toString(), png.toByteArray(), false))
        }
    }

    private fun connect() {
        connecting = true
        binding.llHints.visibility = View.VISIBLE
        binding.pbLoading.visibility = View.VISIBLE
        // Fires once after 30000 ms. The one-second ticks do nothing, and on finish it stops with
        // byUser false; the timeout test expects the disconnected screen after this.
        countDownTimer = object : CountDownTimer(CONNECT_TIMEOUT_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() = stopVPN(false)
        }.start()
        scope.launch {
            val dao = serversViewModel.dao
            // Falls back to the first stored server when none is selected. With no servers at all
            // nothing starts, and only the timer ends the attempt.
            val server = dao.getSelectedServer() ?: dao.getAllServers().firstOrNull() ?: return@launch
            // Only apps the user turned on are passed. If none are on, the list is empty.
            val apps = appViewModel.dao.getAllApps().filter { it.selected }.map { it.packageName }
            // The protocol is read again at connect time, so a change made after onCreate still
            // applies. The default value keeps the !! from failing on a fresh store.
            OpenVPNService.start(server.clProfile, server.ip, store.decodeString("proto", "udp")!!, apps)
        }
    }

    /**
     * byUser tells the engine whether the user asked for the stop. The connect timeout passes
     * false.
     */
    fun stopVPN(byUser: Boolean) = OpenVPNService.stop(byUser)

    fun fetchNewData(viewModel: ServersViewModel) {
        // Asynchronous: OkHttp calls ServerListCallback on its own thread with this activity and
        // the view model.
        client.newCall(backend("servers")).enqueue(ServerListCallback(this, viewModel))
    }

    /**
     * Reads the public IP details, stores the ip as currentIp and shows the details in one line.
     */
    suspend fun fetchUpdate() {
        // execute blocks, so callers must already be off the main thread, as the IO scope is.
        try {
            // use closes the response. A missing body or non-JSON text throws into the catch,
            // leaving the stored ip and the IP line unchanged.
            val json = client.newCall(backend("ip")).execute().use { JSONObject(it.body!!.string()) }
            val details = PublicIPDetails(
                json.optString("ip"), json.optString("isp"), json.optString("city"), json.optString("countryName")
            )
            // optString yields an empty string for a missing key, so a reply without ip stores an
            // empty currentIp.
            serversViewModel.dao.putSetting("currentIp", details.ip.orEmpty())
            runOnUiThread {
                // Empty parts are dropped, so a reply carrying only ip and isp shows just those
                // two joined by a single separator.
                binding.tvIp.text = listOf(details.ip, details.isp, details.city, details.countryName)
                    .filter { !it.isNullOrEmpty() }.joinToString(" · ")
            }
        } catch (e: Exception) {
            Log.w("MainActivity", "IP details not fetched", e)
        }
    }

    /**
     * backend_url is used as a plain prefix, and the path is appended with no separator added.
     */
    private fun backend(path: String) = Request.Builder().url(getString(R.string.backend_url) + path).build()

    override fun onClickItem(server: ServersList) {
        // Persists the choice in the settings table. The connect test shows this key deciding
        // which server connect() starts.
        scope.launch { serversViewModel.dao.putSetting("selectedIpServer", server.ip) }
    }

    override fun onClick(app: AppItem) {
        // Writes the opposite of the row's shown state, and the list redraws when the apps
        // LiveData emits again.
        scope.launch { appViewModel.dao.setSelected(app.packageName, !app.enabled) }
    }

    companion object {
        /**
         * Passed as the store's crypt key and to ServersAdapter. Tests reopen the store with it.
         */
        const val MMKV_KEY = "lamavpn"
        private const val CONNECT_TIMEOUT_MS = 30_000L
    }
}
