// Stand-in for Groupie (com.xwray.groupie), not served here: a small working RecyclerView adapter with
// only the members this app calls. This file: the base view holder and its older name ViewHolder.
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class GroupieViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView)

typealias ViewHolder = GroupieViewHolder
