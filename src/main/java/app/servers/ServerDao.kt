/*
 * Room access to server_info and to a key/value settings table. Server rows are read once or
 * observed, inserted, updated, deleted and matched by id. Settings are read and written by key.
 * Some queries read fixed keys, and getSelectedServer joins the two tables through the
 * 'selectedIpServer' setting.
 */
package app.servers

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ServerDao {
    @Query("SELECT id, city, country, image, ip, active, signal, client_profile, last_update FROM server_info")
    suspend fun getAllServers(): List<ServersList>

    @Query("SELECT id, city, country, image, ip, active, signal, client_profile, last_update FROM server_info")
    fun getServersLive(): LiveData<List<ServersList>>

    /**
     * Conflicts on the primary key id replace the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertServer(server: ServersList)

    @Update()
    suspend fun updateServer(server: ServersList)

    @Delete
    suspend fun removeServer(server: ServersList)

    @Query("UPDATE server_info SET signal = :latency WHERE id = :id")
    suspend fun updateLatency(id: String, latency: String)

    /**
     * Returns null when no row has that key.
     */
    @Query("SELECT value FROM settings WHERE `key` = :key")
    suspend fun getSetting(key: String): String?

    /**
     * Returns null until a refresh row has been written.
     */
    suspend fun getRefreshFlag(): String? = getSetting("refresh")


    @Query("SELECT value FROM settings WHERE `key` = 'currentIp'")
    suspend fun getCurrentIp(): String?

    @Query("INSERT OR REPLACE INTO settings (`key`, value) VALUES (:key, :value)")
    suspend fun putSetting(key: String, value: String)

    @Query("SELECT value FROM settings WHERE `key` = 'selectedIpServer'")
    suspend fun getSelectedIp(): String?

    @Query("SELECT * FROM server_info WHERE ip = :ip")
    suspend fun getServerByIp(ip: String): ServersList?

    @Query("SELECT * FROM server_info WHERE ip = (SELECT value FROM settings WHERE `key` = 'selectedIpServer')")
    suspend fun getSelectedServer(): ServersList?

}
