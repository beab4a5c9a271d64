/*
 * Room access to the app_info table. It supports one-shot and observed reads of every app, per-app
 * or global toggling of the selected flag, and inserts keyed by package name.
 */
package app.servers

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AppDao {
    @Query("SELECT package_name, app_name, icon, selected FROM app_info")
    suspend fun getAllApps(): List<AppInfo>

    /**
     * The LiveData re-queries and emits again whenever app_info changes.
     */
    @Query("SELECT package_name, app_name, icon, selected FROM app_info")
    fun getAppsLive(): LiveData<List<AppInfo>>

    @Query("UPDATE app_info SET selected = :selected WHERE package_name = :packageName")
    suspend fun setSelected(packageName: String, selected: Boolean)

    /**
     * Has no WHERE clause, so every row gets the same selected value.
     */
    @Query("UPDATE app_info SET selected = :selected")
    suspend fun setAllSelected(selected: Boolean)

    /**
     * A row with the same package_name is replaced, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(app: AppInfo)
}
