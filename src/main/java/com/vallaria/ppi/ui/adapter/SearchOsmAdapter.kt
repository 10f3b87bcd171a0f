/*
 * Shows search results in a RecyclerView, each row giving a place name and its distance from one
 * fixed location. The adapter holds the list, the distance helper and that location, and passes
 * them to each ViewHolder on bind. The ViewHolder reports row taps through onItemClick.
 */
package com.vallaria.ppi.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vallaria.ppi.R
import com.vallaria.ppi.utilities.MapsManager
import com.google.android.gms.maps.model.LatLng

import java.text.DecimalFormat

class SearchOsmAdapter(
    val ctx: Context,
    val transList: ArrayList<SearchModel>,
    val mMapsManager: MapsManager,
    val selectedLocation: LatLng?
) : RecyclerView.Adapter<SearchOsmAdapter.ViewHolder>() {


    /**
     * Set by the owner to receive the tapped SearchModel; while it is null, taps do nothing.
     */
    var onItemClick: ((SearchModel) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchOsmAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.place_recycler_item_layout, parent, false))
    }

    override fun onBindViewHolder(holder: SearchOsmAdapter.ViewHolder, position: Int) {
        holder.bindItems(ctx, transList[position], mMapsManager, selectedLocation)
    }


    override fun getItemCount() = transList.size


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            // Looks up the row at click time, so the model matches the row's current position
            // rather than the one it was bound at.
            // A row with no position (being removed) takes no click.
            itemView.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(transList[adapterPosition]) }

        }

        fun bindItems(ctx: Context, searchModel: SearchModel, mMapsManager: MapsManager, selectedLocation: LatLng?) {

            // Both searchModel.pos and selectedLocation must be non-null here, because the !!
            // operators throw otherwise.
            val radius = mMapsManager.calculateDistance(searchModel.pos!!, selectedLocation!!)
            // The "#" pattern prints no decimals and rounds half-even by default, so 12.5 shows as
            // "12Km" and 13.5 as "14Km".
            val df = DecimalFormat("#")
            itemView.findViewById<TextView>(R.id.tvRadius).text = df.format(radius) + "Km"
            itemView.findViewById<TextView>(R.id.tvPlaceName).text = searchModel.placeName

        }
    }
}
