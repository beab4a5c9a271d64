/*
 * RecyclerView adapter that shows a flat list of section headers and server rows. items mixes two
 * ListItem subtypes. getItemViewType maps each one to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Server rows show the city, the latency, a flag
 * chosen from the image field, and a marker when the ip matches the 'selectedIpServer' value
 * stored in MMKV. Each row's click is handled by a ServerItemClickListener, which gets the holder,
 * the storage, the listener and the server.
 */
package app.servers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mmkv.MMKV
import free.vpn.unblock.proxy.lamavpn.R
import free.vpn.unblock.proxy.lamavpn.ServerItemClickListener

/**
 * The key constructor argument is passed to MMKV when the storage instance is opened.
 */
class ServersAdapter(private val onClickServer: ServerClickListener, key: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View type codes; onCreateViewHolder and getItemViewType must use the same two values.
         */
        private const val SECTION_ITEM = 0
        private const val ITEM = 1
    }

    /**
     * Replacing this list does not notify the RecyclerView by itself; the caller must notify after
     * assigning it.
     */
    var items = listOf<ListItem>()
    /**
     * Opened in multi-process mode. The !! throws when MMKV returns null.
     */
    private val storage: MMKV =
        MMKV.mmkvWithID("MMKV", MMKV.MULTI_PROCESS_MODE, key)!!

    interface ServerClickListener {
        fun onClickItem(server: ServersList);
    }

    /**
     * Inflates into this parent for layout params. By default the view is not attached, as
     * RecyclerView expects.
     */
    fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
    }

    /**
     * ViewHolder for a regular item.
     * @param itemView inflated view for the item
     */

    class ServerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looks up the row's views once when the holder is created, so binding does not search the
         * view tree again.
         */
        val flagImage: ImageView = itemView.findViewById(R.id.imgItem)
        val nameText: TextView = itemView.findViewById(R.id.tvItem)
        val latencyText: TextView = itemView.findViewById(R.id.tvLatency)
        val selectedImage: ImageView = itemView.findViewById(R.id.ivSelected)
    }

    /**
     * ViewHolder for a section header item.
     * @param itemView inflated view for the section header item
     */

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.tvTitle)
    }


    /**
     * Being sealed means the when in onBindViewHolder only has to handle Servers and Section.
     */
    sealed class ListItem {

        /**
         * Data class for List item
         *
         * @property server server to display
         */
        data class Servers(val server: ServersList) : ListItem()

        /**
         * Data class for header item
         *
         * @property title title text to display
         */
        data class Section(val title: String) : ListItem()
    }


    override fun getItemCount() = items.size

    /**
     * Any item that is not Servers is treated as a section, so a Section at position 0 gives type
     * 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is ListItem.Servers) ITEM else SECTION_ITEM
    }

    /**
     * Any viewType other than SECTION_ITEM inflates a server row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SECTION_ITEM) {
            SectionViewHolder(parent.inflate(R.layout.section_ex4_header))
        } else {
            ServerViewHolder(parent.inflate(R.layout.section_ex4_item))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Indexes by the holder's current adapter position, not by the position argument.
        val currentItem = items[holder.adapterPosition]
        when (currentItem) {
            is ListItem.Servers -> {
                val holderItem = holder as ServerViewHolder
                val itemData = currentItem.server

                holderItem.nameText.text = itemData.city
                // A signal of 0 shows "-"; for example, 120 shows "120 ms".
                holderItem.latencyText.text =if(itemData.signal == 0 ) "-" else  itemData.signal.toString()+" ms"

                // The marker stays in the layout as INVISIBLE, not GONE, so rows keep the same
                // width whether or not they are selected.
                if (storage.decodeString("selectedIpServer", "") == itemData.ip) holderItem.selectedImage.visibility = View.VISIBLE else holderItem.selectedImage.visibility =
                    View.INVISIBLE

                // A new listener is set on every bind, so a recycled view always acts on the
                // server it currently shows.
                holderItem.itemView.setOnClickListener(
                    ServerItemClickListener(
                        holderItem,
                        storage,
                        onClickServer,
                        itemData
                    )
                )

                // The image string is compared with the EncodedStrings constants. When none
                // matches, no image is set, and the view keeps whatever image it already had.
                when (itemData.image) {
                    EncodedStrings.russia -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_russia)
                    }

                    EncodedStrings.unitedStates -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_united_states)
                    }

                    EncodedStrings.singapore -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_singapore)
                    }

                    EncodedStrings.australia -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_australia)
                    }

                    EncodedStrings.canada -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_canada)
                    }

                    EncodedStrings.italy -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_italy)
                    }

                    EncodedStrings.germany -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_germany)
                    }

                    EncodedStrings.netherlands -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_netherlands)
                    }

                    EncodedStrings.spain -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_spain)
                    }

                    EncodedStrings.finland -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_finland)
                    }

                    EncodedStrings.france -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_france)
                    }

                    EncodedStrings.unitedKingdom -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_united_kingdom)
                    }

                    EncodedStrings.switzerland -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_switzerland)
                    }

                    EncodedStrings.turkey -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_turkey)
                    }

                    EncodedStrings.japan -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_japan)
                    }

                    EncodedStrings.hongKong -> {
                        holderItem.flagImage.setImageResource(R.drawable.ic_hong_kong)
                    }
                }


            }

            is ListItem.Section -> {
                val holderItem = holder as SectionViewHolder
                holderItem.titleText.text = currentItem.title
            }
        }

    }

}
