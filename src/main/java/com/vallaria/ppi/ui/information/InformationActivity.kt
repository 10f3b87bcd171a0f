/*
 * Opens the information screen, titled "Informasi". It uses the same activity_list layout and
 * showList path as the FAQ and guidance screens, with InformationViewModel's info request as the
 * source.
 */
package com.vallaria.ppi.ui.information

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.ui.showList
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class InformationActivity : ScopeActivity(), KodeinAware {
    override val kodein by closestKodein()
    private val informationViewModelFactory: InformationViewModelFactory by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        title = "Informasi"

        // The ViewModel comes from ViewModelProviders, so it outlives a rotation and the same
        // instance is handed back.
        val informationViewModel = ViewModelProviders.of(this, informationViewModelFactory)
            .get(InformationViewModel::class.java)
        // An "ok" reply with a null dataSource also yields null, which leaves the list without
        // rows.
        showList({ informationViewModel.info.await() }) { response ->
            if (response.status == "ok") response.dataSource?.map(::InformationItem) else null
        }
    }
}
