package app.servers

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One key-value row of the settings table, which ServerDao reads and writes through raw queries.
 */
@Entity(tableName = "settings")
class Settings(@PrimaryKey val key: String, val value: String)
