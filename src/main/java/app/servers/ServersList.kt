/*
 * Room row for server_info. Its primary key is id, which insertServer, updateServer and
 * removeServer match on. The signal column holds a latency value, and 0 is shown as "-".
 */
package app.servers

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "server_info")
data class ServersList(
    @PrimaryKey var id: String,
    @ColumnInfo(name = "city") val city: String,
    @ColumnInfo(name = "country") var country: String,
    @ColumnInfo(name = "image") val image: String,
    @ColumnInfo(name = "ip") val ip: String,
    @ColumnInfo(name = "active") val active: String,
    @ColumnInfo(name = "signal") val signal: Int,
    @ColumnInfo(name = "client_profile") val clProfile: String,
    @ColumnInfo(name = "last_update") val lastUpdate: String,
)
