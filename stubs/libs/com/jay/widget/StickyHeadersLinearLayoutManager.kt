// Stand-in for the sticky-headers layout manager library: lays the list out, header rows included, as a vertical
// LinearLayoutManager does; headers scroll with the list instead of sticking to the top.
package com.jay.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class StickyHeadersLinearLayoutManager<T>(context: Context?) : LinearLayoutManager(context)
        where T : RecyclerView.Adapter<*>, T : StickyHeaders
