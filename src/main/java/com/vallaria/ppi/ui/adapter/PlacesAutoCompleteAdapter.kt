/*
 * Feeds a RecyclerView with Google Places autocomplete predictions for typed text, limited to
 * country code "ID" and geocode results. The entry point is filtering: getFilter shows the loading
 * group, performFiltering calls getPredictions on the Filter's worker thread and blocks on the
 * Places task there, and publishResults swaps in mResultList and hides the loading group. Each
 * bound row then fetches its place's coordinates to show a distance from the selected location. A
 * click fetches the full Place and passes it to the ClickListener given through setClickListener.
 * The PlacesClient is created once, in init, and serves both lookups.
 */
package com.vallaria.ppi.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.utilities.MapsManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import java.text.DecimalFormat
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.osmdroid.bonuspack.location.GeocoderNominatim

class PlacesAutoCompleteAdapter(
    context: Context, mapsManager: MapsManager,
    selectedLocation: LatLng?, group_loading: LinearLayout
) : RecyclerView.Adapter<PlacesAutoCompleteAdapter.PredictionHolder>(), Filterable {
    /**
     * Current rows. publishResults replaces the whole list, and binding, clicks and getItem read
     * it, all on the main thread.
     */
    private var mResultList: ArrayList<PlaceAutocomplete> =
        ArrayList() // list predictions result from places API

    private val mContext: Context = context
    private var mMapsManager: MapsManager? = mapsManager
    /**
     * The !! throws at construction when selectedLocation is null, so a location must be known
     * before the adapter is built.
     */
    private val mSelectedLocation: LatLng = selectedLocation!!
    /**
     * These spans are only handed to the prediction text getters. The text is then turned into a
     * plain String, so the style never reaches the rows.
     */
    private val STYLE_BOLD: CharacterStyle = StyleSpan(Typeface.BOLD)
    private val STYLE_NORMAL: CharacterStyle = StyleSpan(Typeface.NORMAL)
    private val placesClient: PlacesClient
    /**
     * Shown while a query runs. It is hidden again by publishResults or by the error paths in
     * getPredictions.
     */
    private var groupLoading: LinearLayout? = group_loading
    private var clickListener: ClickListener? = null

    interface ClickListener {
        fun click(place: Place?)
    }

    fun setClickListener(clickListener: ClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * Each call shows the loading group at once and returns a new Filter. A caller that keeps one
     * Filter and reuses it will not show the loading group again.
     */
    override fun getFilter(): Filter {
        groupLoading?.visibility = View.VISIBLE
        return object : Filter() {
            /**
             * Filter runs this on a worker thread, which is why the blocking await in
             * getPredictions may run here. mResultList is left to publishResults, on the main
             * thread, where the rows are bound from it.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null constraint leaves values null. publishResults then only hides the loading
                // group, and the old rows stay.
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    val predictions = getPredictions(constraint)
                    // Results
                    results.values = predictions
                    results.count = predictions.size
                }
                return results
            }

            /**
             * The result of a query replaces the list, even when empty, and triggers
             * notifyDataSetChanged.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results?.values != null) {
                    @Suppress("UNCHECKED_CAST")
                    mResultList = results.values as ArrayList<PlaceAutocomplete>
                    groupLoading?.visibility = View.GONE
                    notifyDataSetChanged()
                } else {
                    // This branch runs only for a null constraint, because getPredictions always
                    // returns a list, even an empty one.
                    groupLoading?.visibility = View.GONE
                }
            }
        }
    }

    @SuppressLint("LogNotTimber")
    fun getOsmSearch(){
        val mGeocoderNominatim = GeocoderNominatim("com.vallaria.ppi")
        mGeocoderNominatim.setOptions(false);
        try {
            val address = mGeocoderNominatim.getFromLocationName("bogor", 5)[0]
            val adValue = address.getExtras().get("display_name")
            Log.d("LocSEARCH", adValue.toString())
        }catch (e: Exception){
            Log.e("LocSEARCH", e.message.toString())
        }
    }

    /**
     * Builds a new request for each query, with a fresh session token, so successive keystrokes do
     * not share an autocomplete session.
     */
    private fun getPredictions(constraint: CharSequence): ArrayList<PlaceAutocomplete> {
        val mResultList = ArrayList<PlaceAutocomplete>()
        // Create a new token for the autocomplete session.
        val token = AutocompleteSessionToken.newInstance()
        val request = FindAutocompletePredictionsRequest.builder()
            .setCountry("ID")
            .setTypeFilter(TypeFilter.GEOCODE)
            .setSessionToken(token)
            .setQuery(constraint.toString())
            .build()

        val task = placesClient.findAutocompletePredictions(request)

        try {
            // Blocks the worker thread for up to 60 seconds. Each failure path posts to
            // groupLoading so the spinner and the toast are handled on the main thread. It then
            // falls through to the success check below.
            Tasks.await(task, 60, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            e.printStackTrace()
            groupLoading?.post {
                groupLoading?.visibility = View.GONE
                Toast.makeText(mContext, e.message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
            groupLoading?.post {
                groupLoading?.visibility = View.GONE
                Toast.makeText(mContext, e.message, Toast.LENGTH_SHORT).show()
            }

        } catch (e: TimeoutException) {
            e.printStackTrace()
            groupLoading?.post {
                groupLoading?.visibility = View.GONE
                Toast.makeText(mContext, e.message, Toast.LENGTH_SHORT).show()
            }

        }

        // Only a completed, successful task yields rows. After any of the caught failures this
        // check fails, an empty list is returned, and publishResults shows no rows.
        if (task.isSuccessful) {
            val predictionsResponse = task.result
            if (predictionsResponse != null) {
                for (prediction in predictionsResponse.autocompletePredictions) {
                    Log.i(TAG, prediction.placeId)
                    // Each prediction becomes placeId, primary text as area and full text as
                    // address. For example, a full text "Bogor, Jawa Barat, Indonesia" is stored
                    // as that plain string.
                    mResultList.add(
                        PlaceAutocomplete(
                            prediction.placeId, prediction.getPrimaryText(STYLE_NORMAL).toString(),
                            prediction.getFullText(STYLE_BOLD).toString()
                        )
                    )
                }
            }
        }
        return mResultList
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PredictionHolder {
        val layoutInflater = mContext.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val convertView: View = layoutInflater.inflate(
            R.layout.place_recycler_item_layout,
            viewGroup, false
        )
        return PredictionHolder(convertView)
    }
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(mPredictionHolder: PredictionHolder, position: Int) {
        if (mResultList.size > 0) {
            val placeId = mResultList[position].placeId.toString()
            val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)
            val request = FetchPlaceRequest.builder(placeId, placeFields).build()
            // Every bind issues its own fetchPlace request to get the coordinates for the distance
            // label, which a row bound again to another place meanwhile does not take.
            mPredictionHolder.radius.text = ""
            mPredictionHolder.radius.tag = placeId
            placesClient.fetchPlace(request).addOnSuccessListener { response ->
                if (mPredictionHolder.radius.tag != placeId) return@addOnSuccessListener
                val place = response.place
                // If the response has no coordinates, place.latLng!! throws inside the listener,
                // even though LAT_LNG is among the requested fields.
                val radius = mMapsManager?.calculateDistance(
                    place.latLng!!,
                    mSelectedLocation)
                // The pattern "#" keeps no decimals and rounds, so a distance of 12.6 is shown as
                // "13Km".
                val df = DecimalFormat("#")
                mPredictionHolder.radius.text = "${df.format(radius)}Km"
            }.addOnFailureListener { exception ->
                if (exception is ApiException) {
                    // Lookup failures are ignored
                }
            }
        } else {
            mPredictionHolder.radius.text = "0Km"
        }

        // Area and address are set on every bind without waiting for the fetch, so they appear at
        // once.
        mPredictionHolder.address.text = mResultList[position].address
        mPredictionHolder.area.text = mResultList[position].area
    }

    override fun getItemCount(): Int {
        return mResultList.size
    }

    fun getItem(position: Int): PlaceAutocomplete {
        return mResultList[position]
    }

    inner class PredictionHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val area: TextView = itemView.findViewById(R.id.tvPlaceName)
        val address: TextView = itemView.findViewById(R.id.tvAddress)
        val radius: TextView = itemView.findViewById(R.id.tvRadius)
        private val mRow: LinearLayout = itemView.findViewById(R.id.place_item_view)

        override fun onClick(v: View) {
            // adapterPosition gives the row's position at click time, so the item read is the
            // place the row currently shows.
            val item: PlaceAutocomplete = mResultList[adapterPosition]

            when (v.id) {
                // init registers only itemView, so v is always itemView. The fetch runs only when
                // that view carries the place_item_view id.
                R.id.place_item_view -> {
                    val placeId = item.placeId.toString()
                    val place = listOf(
                        Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,
                        Place.Field.ADDRESS)
                    val request = FetchPlaceRequest.builder(placeId, place).build()
                    placesClient.fetchPlace(request)
                        .addOnSuccessListener { response ->
                            val placeIn = response.place
                            // setClickListener must have been given a non-null listener before a
                            // row is clicked, or the !! throws here.
                            clickListener!!.click(placeIn)
                        }.addOnFailureListener { exception ->
                            if (exception is ApiException) {
                                // Only ApiException failures show a toast. Any other failure is
                                // dropped silently.
                                Toast.makeText(mContext,"${exception.message}", Toast.LENGTH_SHORT).show()
                            }
                        }

                }
                else -> {
                }
            }
        }

        /**
         * Makes the holder itself the click listener for the whole row.
         */
        init {
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Being inner, each instance holds a reference to the adapter. toString returns area, the
     * prediction's primary text.
     */
    inner class PlaceAutocomplete(
        var placeId: CharSequence,
        var area: CharSequence, var address: CharSequence
    ) {

        override fun toString(): String {
            return area.toString()
        }
    }

    companion object {
        private const val TAG = "PlacesAutoAdapter"
    }

    init {
        // This runs after the property initializers above, so mContext is already set.
        // Places.initialize must have been called beforehand, or createClient throws.
        placesClient = Places.createClient(mContext)
    }
}
