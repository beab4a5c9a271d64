/*
 * ViewModel that exposes the server_info rows as LiveData. Before taking the DAO, it creates the
 * shared ServersDatabase instance under a class lock if no instance exists yet.
 */
package app.servers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.room.Room
import free.vpn.unblock.proxy.lamavpn.ServersDatabase

class ServersViewModel(application: Application) : AndroidViewModel(application) {
    val dao: ServerDao
    val servers: LiveData<List<ServersList>>

    init {
        // This mirrors AppViewModel; both must build the same database name and options, since
        // whichever runs first creates the shared instance.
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
        dao = ServersDatabase.instance!!.serverDao()
        // The observed list updates on its own whenever server_info changes.
        servers = dao.getServersLive()
    }
}
