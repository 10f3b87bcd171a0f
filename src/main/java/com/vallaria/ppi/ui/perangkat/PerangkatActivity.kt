/*
 * Shows a paged list of device records fetched through PerangkatViewModel, with a filter panel for
 * sort direction, sort field and search text, and a detail dialog for each row. onCreate asks for
 * the first page, and a scroll listener asks for each further page by moving the offset forward.
 * Both request methods read the shared fields offset, limit, order, orderBy and search, and the
 * loadMore flag decides when paging may go on. Each request observes its LiveData until the first
 * non-null answer and then drops its observers, and pressing OK in the filter panel reloads the
 * list from the start.
 */
package com.vallaria.ppi.ui.perangkat

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.data.db.entity.perangkat.PerangkatData
import com.vallaria.ppi.utilities.ErrorHandle
import com.bumptech.glide.Glide
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import kotlinx.android.synthetic.main.activity_news.*
import kotlinx.android.synthetic.main.dialog_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import java.util.Locale

class PerangkatActivity : ScopeActivity(),KodeinAware{

    override val kodein: Kodein by closestKodein()
    /**
     * Resolved lazily from the nearest Kodein container and first read in onCreate, when the view
     * model is built.
     */
    private val perangkatViewModelFactory : PerangkatViewModelFactory  by instance()
    private lateinit var perangkatViewModel : PerangkatViewModel
    private var parent_view: View? = null
    /**
     * True means descending; it is flipped by the ivSort button, and order follows it.
     */
    private var isOrder: Boolean =false
    /**
     * Set true when a page comes back "ok", set false while the next page is loading, on a failed
     * answer or on an empty page.
     */
    private var loadMore: Boolean =false
    /**
     * Together with limit this is the paging window; getPerangkatList sends a value of zero as an
     * empty string.
     */
    private var offset = 0
    private var limit=10
    private var totData = 0
    private var order="asc"
    /**
     * Holds the lowercased tag of the chosen radio button, such as "merk"; it stays empty until a
     * filter is applied.
     */
    private var orderBy=""
    private var search=""
    var groupAdapter = GroupAdapter<ViewHolder>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        parent_view = findViewById(android.R.id.content)

        // ViewModelProviders ties the view model to this activity, so it outlives configuration
        // changes.
        perangkatViewModel =
            ViewModelProviders.of(this, perangkatViewModelFactory)
                .get(PerangkatViewModel::class.java)

        // The first request sends limit "10" and offset "", because offset is still 0.
        getPerangkatList()

        rvNews.apply {
            // loads the next page once the list is scrolled to its end
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // This runs only at the bottom of the list, and only after a first page came
                    // back "ok". The offset moves one page ahead before the request, so with a
                    // limit of 10 the pages start at 10, 20, 30. Paging waits while a page is on
                    // its way.
                    if (!canScrollVertically(1) && loadMore) {
                        offset += limit
                        loadMore = false
                        getPerangkatNextList()
                    }
                }
            })
        }

        getFilter()


    }

    private fun getFilter() {
        btnFilter.text="OK"
        tvKategori.text="Berdasarkan"
        ivSort.setOnClickListener {
            if(isOrder){
                isOrder=false
                order="asc"
                // The arrow shows red for ascending and grey for descending.
                ivSort.setColorFilter(ContextCompat.getColor(this,R.color.red_500))
            }else{
                isOrder=true
                order="desc"
                ivSort.setColorFilter(ContextCompat.getColor(this,R.color.grey_60))
            }

        }

        val listCat = arrayOf("Name","Merk","Category")
        // The radio button lambdas capture these locals, and the OK button reads selectedTag, so
        // pressing OK without a choice sets orderBy to "".
        var selectedId = 0
        var selectedTag = ""
        listCat.map{category ->
            RadioButton(this).apply {
                // Each button gets a unique id so the RadioGroup can tell the buttons apart and
                // keep one checked.
                id = View.generateViewId()
                text = category
                // For example, "Category" becomes the tag "category" under the default locale.
                tag = category.toLowerCase(Locale.getDefault())
                setOnClickListener {
                    selectedId = it.id
                    selectedTag = it.tag.toString()

                }

            }
        }.forEach{
            rgFilter.addView(it)
        }
        ivCloseFilterNews.setOnClickListener {
            llFilterNews.visibility = View.GONE
        }

        btnFilter.setOnClickListener {
            llFilterNews.visibility = View.GONE
            orderBy=selectedTag
            search=et_search.text.toString()
            // As in News: the filtered list is asked for whole, from its start.
            offset=0
            limit=0
            getPerangkatList()
            // The request coroutine is dispatched onto Main, so it runs after this handler
            // returns; the list is emptied first and refilled later by initRecycleView.
            groupAdapter.clear()
            // Removing the listener means the filtered list is not paged further on scroll.
            rvNews.clearOnScrollListeners()

        }


    }

    private fun getPerangkatList() = launch(Dispatchers.Main) {
        groupLoading.visibility=View.VISIBLE
        try {
            // For example, limit 10 and offset 0 become "10" and "", and after a filter both
            // become "".
            var limit = if(limit!=0) "$limit" else ""
            var offset = if(offset!=0) "$offset" else ""
            // The result may be null, and then no observer is attached.
            var perangkat = perangkatViewModel.perangkat(limit,offset,orderBy,search,order)
            perangkat?.observe(this@PerangkatActivity, Observer {
                // Null values are skipped, and the observer stays attached until a real answer
                // arrives.
                if(it==null)return@Observer
                // One answer per request: the shared LiveData must not bring later pages here.
                perangkat.removeObservers(this@PerangkatActivity)
                if(it.status=="ok"){
                    loadMore=true
                    initRecycleView(it.data?.toPerangkatList())
                }else{
                    loadMore=false

                }
                groupLoading.visibility=View.GONE

            })

        }catch (e: Exception){
            groupLoading.visibility=View.GONE
            e.message?.let { ErrorHandle.showWarningDialog(this@PerangkatActivity, it) }

        }

    }

    private fun getPerangkatNextList()=launch(Dispatchers.Main){
        groupLoading.visibility=View.VISIBLE
        try {
            // Unlike the first page, both values are always sent as text, for example "10" and
            // "20".
            var limit = "$limit"
            var offset = "$offset"

            var perangkat = perangkatViewModel.perangkat(limit,offset,orderBy,search,order)

            perangkat?.observe(this@PerangkatActivity, Observer {
                if(it==null)return@Observer
                perangkat.removeObservers(this@PerangkatActivity)
                if(it.status=="ok"){
                    // An empty page is the end of the list.
                    loadMore=!it.data.isNullOrEmpty()
                    // New rows are appended after the current ones.
                    nextRecycleView(it.data?.toPerangkatList())

                }else{
                    loadMore=false

                }
                groupLoading.visibility=View.GONE

            })

        }catch (e: Exception){
            groupLoading.visibility=View.GONE
            e.message?.let { ErrorHandle.showWarningDialog(this@PerangkatActivity, it) }

        }



    }

    /**
     * Replaces the whole list and sets the layout manager and adapter each time; a null list
     * leaves the screen as it is.
     */
    private fun initRecycleView(items: List<PerangkatItem>?) {
        if(items!=null){
            groupAdapter.clear()
            groupAdapter.notifyDataSetChanged()
            totData=items.size
            groupAdapter.addAll(items)

            rvNews.apply {
                layoutManager = LinearLayoutManager(this@PerangkatActivity)
                adapter = groupAdapter
            }

            // Only PerangkatItem rows open the detail dialog.
            groupAdapter.setOnItemClickListener{ item, _ ->
                if(item is PerangkatItem){

                    showDialogDetail(item.perangkatData)

                }

            }
        }

    }

    private fun nextRecycleView(items: List<PerangkatItem>?) {
        if(items!=null){
            // totData ends up holding the size of the latest page only, not a running total.
            totData=items.size
            groupAdapter.addAll(items)
        }


    }
    /**
     * Wraps each record in a row item that takes this activity as its context.
     */
    private fun List<PerangkatData>.toPerangkatList(): List<PerangkatItem>{
        return this.map{
            PerangkatItem(it,this@PerangkatActivity)
        }
    }

    private fun showDialogDetail(perangkatData: PerangkatData) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_detail)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        // The synthetic view lookups below need setContentView to have run; the transparent window
        // lets the layout's own background show.
        dialog.show()

        // Glide binds the load to this activity's lifecycle and puts the image into the dialog.
        Glide.with(this).load(perangkatData.image).into(dialog.ivImage)
        dialog.tvName.text=perangkatData.name
        dialog.tvMerk.text=perangkatData.perangkatMerk
        dialog.tvCat.text=perangkatData.perangkatCategory




    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates the toolbar menu that holds the iFilter action handled below.
        menuInflater.inflate(R.menu.menu_toolbar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            R.id.iFilter ->{
                // Opens the filter panel; ivCloseFilterNews or the OK button hides it again.
                llFilterNews.visibility = View.VISIBLE
                return true
            }
            else ->{
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // This waits 100 ms before hiding the keyboard. If no view has focus, nothing is
            // posted, and if focus is gone by then, nothing is hidden.
            currentFocus?.postDelayed({
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            }, 100)
        }
    }
}
