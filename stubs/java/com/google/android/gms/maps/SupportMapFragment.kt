// Stand-in for Google Maps (com.google.android.gms.maps), not served here: a fragment whose view is
// a plain placeholder (no tiles are drawn) and which hands out one recording GoogleMap. The view
// stays see-through until the app asks for the map, so a screen that never does (MapsOsmActivity,
// which shares the layout) shows its own map beneath.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        waiting.forEach(::deliver)
        waiting.clear()
    }

    /** Calls back on the main looper with this fragment's map, once the fragment has its view. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) deliver(callback) else waiting.add(callback)
    }

    private fun deliver(callback: OnMapReadyCallback) {
        requireView().setBackgroundColor(0xFFCFD8DC.toInt())
        Handler(Looper.getMainLooper()).post {
            callback.onMapReady(map ?: GoogleMap(this).also { map = it })
        }
    }
}
