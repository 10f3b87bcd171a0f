/*
 * Opens the FAQ screen. The factory supplied by Kodein builds FaqViewModel, whose faq Deferred
 * feeds showList, and the dataSource of an "ok" reply becomes FaqItem rows.
 */
package com.vallaria.ppi.ui.faq

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.ui.showList
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class FaqActivity : ScopeActivity(), KodeinAware {
    override val kodein by closestKodein()
    private val faqViewModelFactory: FaqViewModelFactory by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        title = "FAQ"

        // ViewModelProviders keeps one FaqViewModel per activity across configuration changes, so
        // a rotation reuses the same ViewModel.
        val faqViewModel = ViewModelProviders.of(this, faqViewModelFactory).get(FaqViewModel::class.java)
        showList({ faqViewModel.faq.await() }) { response ->
            if (response.status == "ok") response.dataSource?.map(::FaqItem) else null
        }
    }
}
