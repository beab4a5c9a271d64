/*
 * Room row for the app_info table, keyed by package name, holding a name, icon bytes and a
 * selection flag.
 */
package app.servers

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_info")
class AppInfo (
    @PrimaryKey @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "app_name") val name: String,
    @ColumnInfo(name = "icon") val icon: ByteArray,
    @ColumnInfo(name = "selected") var selected: Boolean
)
