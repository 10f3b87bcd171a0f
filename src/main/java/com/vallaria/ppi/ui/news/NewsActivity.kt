/*
 * Shows a paged list of news, fetched through NewsViewModel, with a filter panel for search text,
 * sort field and sort direction. onCreate builds the panel, requests the first page and adds a
 * scroll listener that, while loadMore is set, advances offset by limit and requests the next
 * page. limit, offset, orderBy, search and order are state shared by both fetch methods. loadMore
 * is what lets paging continue between requests. Applying the filter resets paging, empties the
 * adapter and fetches the first page again, and each fetch observes its returned LiveData only
 * until the first non-null answer arrives.
 */
package com.vallaria.ppi.ui.news

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.news.NewsData
import com.vallaria.ppi.ui.news.detail.NewsDetailActivity
import com.vallaria.ppi.utilities.ErrorHandle
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import java.util.Locale

class NewsActivity : ScopeActivity(), KodeinAware {
    /**
     * Kodein container taken from the nearest context; the instance() delegate below resolves the
     * factory from it.
     */
    override val kodein by closestKodein()
    /**
     * Assigned in onCreate before either fetch method can run, since both read it.
     */
    private lateinit var newsViewModel: NewsViewModel
    private val newsViewModelFactory: NewsViewModelFactory by instance()
    private var parent_view: View? = null

    /**
     * One adapter for the activity's lifetime: initRecycleView clears and refills it, and
     * nextRecycleView appends to it.
     */
    var groupAdapter: GroupAdapter<ViewHolder> = GroupAdapter()
    /**
     * Page size; when it is 0, getNewsList sends an empty string in its place.
     */
    var limit: Int = 10
    /**
     * Index of the first requested item; with the default limit it grows 0, 10, 20 as pages load.
     */
    var offset: Int = 0
    /**
     * Holds the size of the list most recently added, not a running total.
     */
    var totData: Int = 0
    /**
     * Set true by a successful first page, cleared while a next page is loading, and set again
     * only if that page brought items.
     */
    var loadMore: Boolean = false
    /**
     * Empty until the filter is applied, then the lowercased tag of the last radio button tapped.
     */
    private var orderBy: String = ""
    private var order: String = "asc"
    private var search: String = ""
    /**
     * True means descending; it starts false to match order "asc".
     */
    private var isOrder: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        parent_view = findViewById(android.R.id.content)

        // The injected factory builds the view model; ViewModelProviders returns the same instance
        // across configuration changes.
        newsViewModel = ViewModelProviders.of(this, newsViewModelFactory)
            .get(NewsViewModel::class.java)

        // Losing focus on the search field hides the soft keyboard.
        findViewById<EditText>(R.id.et_search).setOnFocusChangeListener { view, b ->
            if (!b) {
                hideKeyboard(view)
            }
        }

        getFilter()

        // The first request uses limit 10 and offset 0, sent as "10" and "".
        getNewsList()

        findViewById<RecyclerView>(R.id.rvNews).apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Loads the next page once the list reaches its bottom
                    if (!canScrollVertically(1) && loadMore) {
                        // With limit 10, the first bottom reach moves offset from 0 to 10, the
                        // next to 20.
                        offset += limit
                        // Paging waits while a page is on its way.
                        loadMore = false
                        getNewsNextList()
                    }
                }
            })
        }
    }

    /**
     * Fills the filter panel's labels, sort toggle and sort-field radio buttons, and wires its
     * close and OK buttons.
     */
    private fun getFilter() {
        findViewById<AppCompatButton>(R.id.btnFilter).apply {
            text = "OK"
        }
        findViewById<TextView>(R.id.tvKategori).apply {
            text = "Berdasarkan"
        }
        findViewById<EditText>(R.id.et_search).apply {
            hint = "Ketik berita yang anda cari"
        }
        // Each tap flips the direction: the first tap sets "desc" with a grey tint, and the second
        // sets "asc" with a red tint.
        findViewById<ImageView>(R.id.ivSort).setOnClickListener {
            if (isOrder) {
                isOrder = false
                order = "asc"
                findViewById<ImageView>(R.id.ivSort).setColorFilter(
                    ContextCompat.getColor(this, R.color.red_500))
            } else {
                isOrder = true
                order = "desc"
                findViewById<ImageView>(R.id.ivSort).setColorFilter(
                    ContextCompat.getColor(this, R.color.grey_60))
            }
        }

        // Labels shown on the radio buttons; their lowercased forms ("title", "date", "category")
        // become the tags sent as orderBy.
        val ss = arrayOf("Title", "Date", "Category")
        // Locals captured by the click closures, so the last tapped button's tag stays in text
        // until OK reads it; with no tap it stays empty.
        var id = 0
        var text = ""

        for (s in ss) {
            val radioButton = RadioButton(this).apply {
                this.id = View.generateViewId()
                this.text = s
                tag = s.lowercase(Locale.getDefault())
                setOnClickListener {
                    id = it.id
                    text = it.tag.toString()
                }
            }
            findViewById<RadioGroup>(R.id.rgFilter).addView(radioButton)
        }

        findViewById<ImageView>(R.id.ivCloseFilterNews).setOnClickListener {
            findViewById<RelativeLayout>(R.id.llFilterNews).visibility = View.GONE
        }
        // Applying the filter hides the panel and copies the chosen field and typed search into
        // the request state.
        findViewById<AppCompatButton>(R.id.btnFilter).setOnClickListener {
            findViewById<RelativeLayout>(R.id.llFilterNews).visibility = View.GONE

            orderBy = text
            search = findViewById<EditText>(R.id.et_search).text.toString()
            // Zero limit and offset make the first request send both as empty strings.
            limit = 0
            offset = 0
            groupAdapter.clear()
            // Scroll listeners are removed before the new first page is requested.
            findViewById<RecyclerView>(R.id.rvNews).clearOnScrollListeners()
            getNewsList()
        }
    }

    /**
     * This runs on the main thread because it touches views directly. Each call registers an
     * observer, tied to this activity's lifecycle, for the one answer to its request.
     */
    private fun getNewsList() = launch(Dispatchers.Main) {
        findViewById<LinearLayout>(R.id.groupLoading).visibility = View.VISIBLE

        // For example, limit 10 gives "10", while limit 0 gives "".
        val l = if (limit != 0) {
            limit.toString()
        } else {
            ""
        }

        val o = if (offset != 0) {
            offset.toString()
        } else {
            ""
        }

        try {
            newsViewModel.news(
                l,
                o,
                orderBy,
                search,
                order,
            )?.let { data -> data.observe(this@NewsActivity, { news ->
                if (news == null) return@observe
                // One answer per request: the shared LiveData must not bring later pages here.
                data.removeObservers(this@NewsActivity)
                // Only status "ok" counts as success; any other status stops paging.
                if (news.status == "ok") {
                    findViewById<RecyclerView>(R.id.rvNews).removeAllViews()
                    loadMore = true
                    // A null data list skips the refill, though paging is still re-enabled.
                    initRecycleView(news.data?.toNewsList())
                } else {
                    loadMore = false
                }
                findViewById<LinearLayout>(R.id.groupLoading).visibility = View.GONE
            }) }
        } catch (e: Exception) {
            findViewById<LinearLayout>(R.id.groupLoading).visibility = View.GONE
            e.message?.let { ErrorHandle.showWarningDialog(this@NewsActivity, it) }
        }
    }

    /**
     * Requests the page at the current offset; unlike getNewsList it sends limit and offset as
     * numbers even when zero.
     */
    fun getNewsNextList() = launch(Dispatchers.Main) {
        findViewById<LinearLayout>(R.id.groupLoading).visibility = View.VISIBLE

        try {
            newsViewModel.news(
                limit.toString(),
                offset.toString(),
                orderBy,
                search,
                order,
            )?.let { data -> data.observe(this@NewsActivity, { news ->
                if (news == null) return@observe
                // One answer per request: the shared LiveData must not bring later pages here.
                data.removeObservers(this@NewsActivity)
                // The returned page is appended, and the list then scrolls to its last item. An
                // empty page is the end of the list.
                if (news.status == "ok") {
                    loadMore = !news.data.isNullOrEmpty()
                    nextRecycleView(news.data?.toNewsList())
                    // With 25 items after appending, this scrolls to position 24.
                    findViewById<RecyclerView>(R.id.rvNews).scrollToPosition(
                        groupAdapter.itemCount - 1)
                } else {
                    loadMore = false
                }
                findViewById<LinearLayout>(R.id.groupLoading).visibility = View.GONE
            }) }
        } catch (e: Exception) {
            findViewById<LinearLayout>(R.id.groupLoading).visibility = View.GONE
            e.message?.let { ErrorHandle.showWarningDialog(this@NewsActivity, it) }
        }
    }

    /**
     * Replaces the list contents with a first page; a null list leaves the adapter and views
     * untouched.
     */
    private fun initRecycleView(news: List<NewsItem>?) {
        news?.let {
            groupAdapter.clear()
            groupAdapter.notifyDataSetChanged()
            totData = news.size
            groupAdapter.addAll(it)
            findViewById<RecyclerView>(R.id.rvNews).apply {
                // Layout manager and adapter are reassigned on every call, so each refill
                // reattaches the same adapter.
                layoutManager = LinearLayoutManager(this@NewsActivity)
                adapter = groupAdapter
            }
            // Only NewsItem rows react: their news id goes to NewsDetailActivity under the extra
            // key "id".
            groupAdapter.setOnItemClickListener { item, _ ->
                if (item is NewsItem) {
                    val intent = Intent(this, NewsDetailActivity::class.java)
                    intent.putExtra("id", item.newsData.id)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Appends a next page after the existing rows; a null list adds nothing and keeps totData.
     */
    private fun nextRecycleView(news: List<NewsItem>?) {
        news?.let {
            totData = news.size
            groupAdapter.addAll(it)
        }
    }

    /**
     * Wraps each NewsData in a NewsItem bound to this activity, keeping the input order.
     */
    private fun List<NewsData>.toNewsList(): List<NewsItem> {
        return map {
            NewsItem(it, this@NewsActivity)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // Inflates the toolbar menu; returning true shows it.
        inflater.inflate(R.menu.menu_toolbar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The filter action only reveals the panel; the request runs when OK is pressed.
            R.id.iFilter -> {
                findViewById<RelativeLayout>(R.id.llFilterNews).visibility = View.VISIBLE
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Hiding is deferred by 100 ms after the window regains focus. It only runs when some
            // view currently has focus, and hides nothing if focus is gone by then.
            currentFocus?.postDelayed({
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }, 100)
        }
    }

    /**
     * Hides the soft keyboard attached to the given view's window, used when the search field
     * loses focus.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
