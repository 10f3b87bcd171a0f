/*
 * Loads one list endpoint into the activity_list layout. The suspend source yields LiveData, and
 * each non-null reply goes through toItems into Groupie rows for rvList. Exceptions thrown while
 * getting or observing the LiveData end in a warning dialog.
 */
package com.vallaria.ppi.ui

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallaria.ppi.R
import com.vallaria.ppi.base.ScopeActivity
import com.vallaria.ppi.utilities.ErrorHandle
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows one list endpoint in activity_list, the way NewsActivity shows its first page. toItems
 * returns null for a reply that is not "ok", which leaves the list empty.
 */
fun <T> ScopeActivity.showList(source: suspend () -> LiveData<out T>, toItems: (T) -> List<Item>?) =
    launch(Dispatchers.Main) {
        try {
            // With the activity as owner, LiveData delivers replies only while the activity is
            // started and drops the observer when it is destroyed.
            source().observe(this@showList, Observer { response ->
                if (response == null) return@Observer
                toItems(response)?.let { items ->
                    findViewById<RecyclerView>(R.id.rvList).apply {
                        // Each reply gets a fresh layout manager and adapter, so it replaces the
                        // rows of an earlier reply rather than adding to them.
                        layoutManager = LinearLayoutManager(this@showList)
                        adapter = GroupAdapter<GroupieViewHolder>().apply { addAll(items) }
                    }
                }
                // Hidden even when toItems gave null, so a non-ok reply also ends the loading
                // state.
                findViewById<LinearLayout>(R.id.groupLoading).visibility = View.GONE
            })
        } catch (e: Exception) {
            // An exception without a message shows no dialog.
            e.message?.let { ErrorHandle.showWarningDialog(this@showList, it) }
        }
    }
