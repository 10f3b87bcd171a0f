/*
 * Opens the guidance screen, titled "Panduan". The factory injected by Kodein builds
 * GuideViewModel, whose guidance Deferred is awaited inside showList. The dataSource of an "ok"
 * reply becomes GuidanceItem rows.
 */
package com.vallaria.ppi.ui.guide

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.ui.showList
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class GuideActivity : ScopeActivity(), KodeinAware {
    override val kodein by closestKodein()
    private val guideViewModelFactory: GuideViewModelFactory by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        title = "Panduan"

        val guideViewModel = ViewModelProviders.of(this, guideViewModelFactory).get(GuideViewModel::class.java)
        // A reply whose status is not "ok", or whose dataSource is null, gives null. showList then
        // adds no rows but still hides the loading view.
        showList({ guideViewModel.guidance.await() }) { response ->
            if (response.status == "ok") response.dataSource?.map(::GuidanceItem) else null
        }
    }
}
