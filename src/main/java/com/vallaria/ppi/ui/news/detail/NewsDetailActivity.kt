/*
 * Shows one news item's detail screen. onCreate inflates the layout, builds the view model through
 * the factory that Kodein injects, reads the "id" extra and passes it to getNewsDetail.
 * getNewsDetail starts a coroutine on the main dispatcher, gets LiveData from the view model and
 * observes it. Each non-null response fills the image, title, category, HTML content and a
 * reformatted date. The view model has to be assigned before getNewsDetail runs, because the
 * coroutine uses it straight away.
 */
package com.vallaria.ppi.ui.news.detail

import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class NewsDetailActivity : ScopeActivity(), KodeinAware {

    override val kodein by closestKodein()

    private val newsDetailViewModelFactory: NewsDetailViewModelFactory by instance()
    private lateinit var newsDetailViewModel: NewsDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_news_detail)

        newsDetailViewModel =
            ViewModelProviders.of(this, newsDetailViewModelFactory).get(NewsDetailViewModel::class.java)

        val bundle: Bundle? = intent.extras
        // When the intent carries no extras, the id sent to the view model is "0".
        getNewsDetail(if (bundle != null) bundle.getString("id").toString() else "0")

    }

    private fun getNewsDetail(id: String) = launch(Dispatchers.Main) {
        val newsDetailData = newsDetailViewModel.newsDetail(id)
        // The activity is the lifecycle owner, so updates arrive only while it is started, and the
        // observer is removed when it is destroyed.
        newsDetailData?.observe(this@NewsDetailActivity, Observer {
            if (it == null) return@Observer

            Glide
                .with(this@NewsDetailActivity)
                .load(it.data.image)
                .into(findViewById<ImageView>(R.id.ivImage))

            findViewById<TextView>(R.id.tvTitle).text = it.data.title
            findViewById<TextView>(R.id.tvCategory).text = it.data.newsCategory
            // Turns the HTML markup into styled text, so tags are rendered rather than shown
            // literally.
            val htmlAsSpanned = Html.fromHtml(it.data.content)
            findViewById<TextView>(R.id.tvContent).text = htmlAsSpanned

            // For example, "2019-03-05 14:20:00" becomes "05 Mar 2019", with the month name
            // written in the device's default locale.
            val originalFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val targetFormat = SimpleDateFormat("dd MMM yyyy")
            val strDate = targetFormat.format(originalFormat.parse(it.data.dateCreated))

            findViewById<TextView>(R.id.tvDate).text = strDate
        })
    }
}
