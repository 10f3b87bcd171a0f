/*
 * Screen that shows a mux name passed in through the launching Intent's extras and closes when its
 * close button is tapped. Kodein dependencies come from the closest container in the context
 * hierarchy.
 */
package com.vallaria.ppi.ui.contactmux

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

class ContactMuxAcitvity : ScopeActivity(), KodeinAware {
    override val kodein: Kodein by closestKodein()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_mux)

        val bundle = intent.extras
        // Without extras the name view keeps whatever text the layout gives it.
        if (bundle != null) {
            val muxname = bundle.getString("name")
            bundle.getString("id")

            findViewById<TextView>(R.id.tvMuxName).text = muxname
        }

        findViewById<ImageButton>(R.id.ibClose).setOnClickListener {
            finish()
        }
    }

}
