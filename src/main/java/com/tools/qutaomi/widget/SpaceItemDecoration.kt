/*
 * getItemOffsets picks the mode from orientation, which defaults to VERTICAL. Items with no
 * adapter position get no offset. In the grid mode, span data comes from either a
 * StaggeredGridLayoutManager or a GridLayoutManager together with the matching layout params; any
 * other pairing gets no offset.
 */
package com.tools.qutaomi.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * VERTICAL: a linear list with space below each item (and above the first when includeEdge).
 * HORIZONTAL: grid columns spaced by span index, outer edges too when includeEdge; full-span
 * items (headers) get no offset.
 */
class SpaceItemDecoration(private val space: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    var orientation: Int = RecyclerView.VERTICAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (orientation == RecyclerView.HORIZONTAL) {
            setGridOffsets(outRect, view, parent)
        } else {
            outRect.bottom = space
            if (includeEdge && position == 0) {
                outRect.top = space
            }
        }
    }

    private fun setGridOffsets(outRect: Rect, view: View, parent: RecyclerView) {
        val spanCount: Int
        val spanIndex: Int
        val fullSpan: Boolean
        val params = view.layoutParams
        val manager = parent.layoutManager
        if (params is StaggeredGridLayoutManager.LayoutParams && manager is StaggeredGridLayoutManager) {
            spanCount = manager.spanCount
            spanIndex = params.spanIndex
            fullSpan = params.isFullSpan
        } else if (params is GridLayoutManager.LayoutParams && manager is GridLayoutManager) {
            spanCount = manager.spanCount
            spanIndex = params.spanIndex
            // For a GridLayoutManager, an item counts as full span when it takes every column.
            fullSpan = params.spanSize >= spanCount
        } else {
            return
        }
        if (fullSpan || spanIndex < 0 || spanCount <= 0) {
            return
        }
        if (includeEdge) {
            // Each column's left and right insets add up to a fixed share of space. With space 30,
            // 3 columns and edges included: column 0 gets 30 and 10, column 1 gets 20 and 20, and
            // column 2 gets 10 and 30. Every inner gap and both outer edges come to 30.
            outRect.left = space - spanIndex * space / spanCount
            outRect.right = (spanIndex + 1) * space / spanCount
        } else {
            // With the same numbers and no edges: column 0 gets 0 and 20, column 1 gets 10 and 10,
            // and column 2 gets 20 and 0. Each inner gap stays 30 and the outer edges are 0.
            outRect.left = spanIndex * space / spanCount
            outRect.right = space - (spanIndex + 1) * space / spanCount
        }
        // Only a bottom offset is set, so the first row has no space above it.
        outRect.bottom = space
    }
}
