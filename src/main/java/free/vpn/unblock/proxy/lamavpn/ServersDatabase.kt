package free.vpn.unblock.proxy.lamavpn

import androidx.room.Database
import androidx.room.RoomDatabase
import app.servers.AppDao
import app.servers.AppInfo
import app.servers.ServerDao
import app.servers.ServersList
import app.servers.Settings

/**
 * The one database of the app; ServersViewModel and AppViewModel build it into instance on first use.
 */
@Database(entities = [ServersList::class, AppInfo::class, Settings::class], version = 1, exportSchema = false)
abstract class ServersDatabase : RoomDatabase() {
    abstract fun serverDao(): ServerDao
    abstract fun appDao(): AppDao

    companion object {
        @Volatile
        var instance: ServersDatabase? = null
    }
}
