/*
 * Shows a searchable list of apps in a RecyclerView, each row with an on/off status circle, a name
 * and an icon. setAppList replaces both the full and the visible list. The filter narrows the
 * visible list by a case-insensitive substring match on the name, and publishResults swaps it in
 * and redraws. A tap on a row passes its bound App to the listener given to the constructor.
 */
package free.vpn.unblock.proxy.lamavpn.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import free.vpn.unblock.proxy.lamavpn.R
import free.vpn.unblock.proxy.lamavpn.models.App
import java.util.Locale

class AppAdapter (private val onClickListenerAppList: AppListClickListener):RecyclerView.Adapter<AppViewHolder>(),
    Filterable {

    /**
     * Backs getItemCount and onBindViewHolder, and stays empty until setAppList is called.
     */
    private var apps: List<App> = emptyList()
    /**
     * allApps keeps the full list and apps keeps the visible subset. Every query searches
     * allApps, so widening a query brings back rows an earlier query hid.
     */
    private var allApps: List<App> = apps

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(sequence: CharSequence?): FilterResults {
                val filteredList = ArrayList<App>()
                val filterResult = FilterResults()

                // A null or empty query restores the whole list, so clearing the search shows
                // every app again.
                if (sequence.isNullOrEmpty()){
                    filterResult.count = allApps.size
                    filterResult.values = allApps
                }else {
                    // The query and the names are lowercased with the same locale, so a query
                    // "MAP" matches "Street Maps" because "map" is inside "street maps".
                    val searchKeyword = sequence.toString().lowercase(Locale.getDefault())

                    for (item in allApps){
                        if (item.name.lowercase(Locale.getDefault()).contains(searchKeyword))
                            filteredList.add(item)
                    }
                    filterResult.count = filteredList.size
                    filterResult.values = filteredList
                }
                return filterResult
            }

            override fun publishResults(sequence: CharSequence?, results: FilterResults?) {
                apps = results?.values as List<App>
                // The filtered size can differ from the old one in any way, so the whole list is
                // redrawn.
                notifyDataSetChanged()
            }

        }
    }


    override fun getItemCount():Int{
        return apps.size
    }

    fun setAppList(apps: List<App>) {
        this.apps = apps
        // Also resets allApps, so later queries search the new list, but a query typed before this
        // call is not applied again.
        this.allApps = apps
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]
        // Listeners are set again on every bind so that a recycled row view reports this app and
        // not the one it showed before.
        setItemClickListeners(holder, app, this.onClickListenerAppList)
        val imageDraw = if (app.enabled){
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.on_circle)
        }else{
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.off_circle)
        }
        holder.getStatusImage()?.setImageDrawable(imageDraw)
        holder.getNameText()?.text = app.name
        holder.getIconImage()?.setImageBitmap(app.icon)
    }

    private fun setItemClickListeners(
        holder: AppViewHolder,
        app: App,
        onClickListenerAppList: AppListClickListener
    ) {
        holder.itemView.setOnClickListener {
            onClickListenerAppList.onClick(app)
        }

        // Long press shows the app name
        holder.itemView.setOnLongClickListener {
            Toast.makeText(holder.itemView.context, app.name, Toast.LENGTH_SHORT).show()
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself, and parent is still
        // passed so the layout params in the row layout apply.
        return AppViewHolder(inflater.inflate(R.layout.item_app_list, parent, false))
    }
}
