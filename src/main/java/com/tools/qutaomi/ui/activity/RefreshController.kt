/*
 * Shared view plumbing for the base screens: helpers that fill layout_base and toggle its loading
 * and error layers, plus a controller that pages a list into a BaseQuickAdapter under a
 * SmartRefreshLayout. Requests are passed in as functions, so the controller uses nothing of
 * HttpHelper except its page size. pageNum and loadMore are shared state: load reads them when it
 * starts, and it steps pageNum back when a later page fails.
 */
package com.tools.qutaomi.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tools.qutaomi.R
import com.tools.qutaomi.http.HttpHelper

/**
 * Adds the optional toolbar (index 0 of ll_base, iv_back runs onBack) and the child layout (index 0 of
 * fl_content) to an inflated layout_base. Returns the toolbar view, or null.
 */
internal fun setUpBaseLayout(root: View, toolbarRes: Int?, childRes: Int?, onBack: () -> Unit): View? {
    val inflater = LayoutInflater.from(root.context)
    // The toolbar is placed above everything else in ll_base. It is inflated with attachToRoot
    // false so it can be added at index 0.
    val toolbar = toolbarRes?.let {
        val base = root.findViewById<LinearLayout>(R.id.ll_base)
        inflater.inflate(it, base, false).also { bar ->
            base.addView(bar, 0)
            bar.findViewById<View>(R.id.iv_back)?.setOnClickListener { onBack() }
        }
    }
    childRes?.let {
        val content = root.findViewById<FrameLayout>(R.id.fl_content)
        // Added at index 0, below the loading and error layers that come later in fl_content, so
        // those layers draw on top.
        content.addView(inflater.inflate(it, content, false), 0)
    }
    return toolbar
}

/**
 * Shows or hides layout_base's loading layer (request_layout) and error layer (request_error_layout). Only
 * fl_content's own children are looked at, so a nested screen's layers (a hosted fragment) are not touched.
 */
internal fun showRequestLayer(root: View, progress: Boolean, error: Boolean, @ColorRes errorColor: Int = R.color.window_background) {
    val content = root.findViewById<ViewGroup>(R.id.fl_content) ?: return
    for (i in 0 until content.childCount) {
        val layer = content.getChildAt(i)
        when (layer.id) {
            R.id.request_layout -> layer.visibility = if (progress) View.VISIBLE else View.GONE
            R.id.request_error_layout -> {
                layer.visibility = if (error) View.VISIBLE else View.GONE
                // The background is set each time the layer is shown, for example to a screen's
                // own color through showErrorLayout.
                if (error) layer.setBackgroundResource(errorColor)
            }
        }
    }
}

/** The loading layer swallows clicks; a tap on the error layer calls retry. */
internal fun setUpRequestLayers(root: View, retry: () -> Unit) {
    // An empty listener makes the layer clickable, so taps do not reach the list behind it.
    root.findViewById<View>(R.id.request_layout)?.setOnClickListener { }
    root.findViewById<View>(R.id.request_error_layout)?.setOnClickListener { retry() }
}

/**
 * Sends a request behind the loading layer: success hides it and hands non-null data to setData, an
 * error shows the error layer. Shared by BaseActivity and BaseFragment.
 */
internal fun <T> requestBehindLayers(root: View, send: (success: (T?) -> Unit, error: () -> Unit) -> Unit, setData: (T) -> Unit) {
    showRequestLayer(root, progress = true, error = false)
    send({ data ->
        showRequestLayer(root, progress = false, error = false)
        // Null data hides the layer but leaves the screen as it was.
        if (data != null) setData(data)
    }, {
        showRequestLayer(root, progress = false, error = true)
    })
}

/**
 * The paging shared by BaseRefreshActivity and BaseRefreshFragment: root holds layout_base with
 * layout_refresh (srl > rv) inside. Page 1 replaces the rows, later pages are added; a page shorter
 * than HttpHelper.PAGE_SIZE ends loading more.
 */
internal class RefreshController<M>(
    private val root: View,
    private val adapter: BaseQuickAdapter<M, BaseViewHolder>,
    layoutManager: RecyclerView.LayoutManager,
    private val useEmpty: () -> Boolean,
    private val request: (pageNum: Int, success: (List<M>?) -> Unit, error: () -> Unit) -> Unit,
    onItemClick: (view: View, position: Int) -> Unit
) {
    val srl: SmartRefreshLayout = root.findViewById(R.id.srl)
    var pageNum = 1
    var loadMore = false
    /**
     * True once any page has been shown; after that, a failed load keeps the list and shows no
     * error layer.
     */
    private var loaded = false

    init {
        root.findViewById<RecyclerView>(R.id.rv).let {
            it.layoutManager = layoutManager
            it.adapter = adapter
        }
        adapter.setOnItemClickListener { _, view, position -> onItemClick(view, position) }
        srl.setOnRefreshListener { refresh(false) }
        srl.setOnLoadMoreListener {
            // Advanced before loading; load's error path steps it back so the next try asks for
            // the same page.
            pageNum++
            loadMore = true
            load()
        }
    }

    fun showProgress() = showRequestLayer(root, progress = true, error = false)

    fun refresh(showProgress: Boolean) {
        pageNum = 1
        loadMore = false
        if (showProgress) showProgress()
        load()
    }

    /** Loads pageNum, adding the rows when loadMore is set, else replacing them. */
    fun load() {
        // Read once, so a refresh started while this page is in flight does not change how its
        // answer is applied.
        val append = loadMore
        request(pageNum, {
            showRequestLayer(root, progress = false, error = false)
            show(it ?: emptyList(), append)
        }, {
            if (append) {
                // If page 3 fails, pageNum goes back to 2, so pulling again retries page 3.
                pageNum--
                srl.finishLoadMore(false)
            } else {
                srl.finishRefresh(false)
            }
            showRequestLayer(root, progress = false, error = !loaded)
        })
    }

    fun show(list: List<M>, append: Boolean = loadMore) {
        loaded = true
        // With PAGE_SIZE 10, a page of 7 rows is the last one, while a page of 10 rows lets
        // loading go on.
        val lastPage = list.size < HttpHelper.PAGE_SIZE
        if (append) {
            adapter.addData(list)
            if (lastPage) srl.finishLoadMoreWithNoMoreData() else srl.finishLoadMore()
        } else {
            // The empty view is inflated once and then reused; isUseEmpty follows useEmpty on each
            // replace.
            if (useEmpty() && !adapter.hasEmptyView()) adapter.setEmptyView(R.layout.layout_empty)
            adapter.isUseEmpty = useEmpty()
            adapter.setList(list)
            if (lastPage) srl.finishRefreshWithNoMoreData() else srl.finishRefresh()
            // Clears the no-more flag after a full first page, so load-more works again after a
            // refresh.
            srl.setNoMoreData(lastPage)
        }
    }
}
