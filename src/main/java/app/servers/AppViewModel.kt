/*
 * ViewModel that exposes the app_info rows as LiveData. It creates the shared ServersDatabase
 * instance first if no instance exists yet.
 */
package app.servers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.room.Room
import free.vpn.unblock.proxy.lamavpn.ServersDatabase

class AppViewModel(application: Application) : AndroidViewModel(application) {
    val dao: AppDao
    val apps: LiveData<List<AppInfo>>

    init {
        // Double-checked locking: the second null check inside the lock stops two threads from
        // both building the database. The same pattern and database name appear in
        // ServersViewModel.
        if (ServersDatabase.instance == null) {
            synchronized(ServersDatabase::class.java) {
                if (ServersDatabase.instance == null) {
                    ServersDatabase.instance = Room.databaseBuilder(
                        application.applicationContext,
                        ServersDatabase::class.java,
                        "serversDatabase"
                    ).fallbackToDestructiveMigration()
                        .build()
                }
            }
        }
        dao = ServersDatabase.instance!!.appDao()
        apps = dao.getAppsLive()
    }
}
