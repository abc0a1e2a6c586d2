package com.symerel.multiplicationtable

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Lays the list out tall enough for all its rows and returns their views in order. */
fun rowViews(recyclerView: RecyclerView): List<View> {
    recyclerView.measure(0, 0)
    recyclerView.layout(0, 0, 320, 4000)
    return (0 until recyclerView.adapter!!.itemCount).map {
        recyclerView.findViewHolderForAdapterPosition(it)!!.itemView
    }
}
