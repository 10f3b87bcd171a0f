// Stand-in for Groupie's kotlin-android-extensions module (com.xwray.groupie.kotlinandroidextensions),
// not served here. This file: a view holder that is a LayoutContainer, so synthetic view properties
// work on it.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View
import com.xwray.groupie.GroupieViewHolder
import kotlinx.android.extensions.LayoutContainer

open class ViewHolder(override val containerView: View) : GroupieViewHolder(containerView), LayoutContainer
