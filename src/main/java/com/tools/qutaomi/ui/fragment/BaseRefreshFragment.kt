/*
 * Base for paged list fragments whose data is a list of M. initData builds a RefreshController
 * over layout_refresh's list and refresh layout, with the subclass's adapter and layout manager.
 * The controller asks for pages through the four-argument sendRequest, which subclasses implement
 * with a page number. The first load and a retry from the error layer go through requestData,
 * which refreshes page 1 behind the progress layer. The final three-argument sendRequest maps
 * BaseFragment's request path to page 1 with load-more off. The remaining methods forward to the
 * controller or the adapter.
 */
package com.tools.qutaomi.ui.fragment

import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tools.qutaomi.R
import com.tools.qutaomi.ui.activity.RefreshController

abstract class BaseRefreshFragment<T : List<M>, M> : BaseFragment<T>() {

    lateinit var adapter: BaseQuickAdapter<M, BaseViewHolder>

    private lateinit var controller: RefreshController<M>

    override fun childLayoutResID(): Int? = R.layout.layout_refresh

    abstract fun createAdapter(): BaseQuickAdapter<M, BaseViewHolder>

    open fun setLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(_mActivity)

    open fun onItemClickListener(adapter: BaseQuickAdapter<M, BaseViewHolder>, view: View, position: Int) {
    }

    open fun isUseEmpty(): Boolean = true

    abstract fun sendRequest(pageNum: Int, tag: String, success: (T?) -> Unit, error: () -> Unit)

    /** Sets up rv, srl and the adapter; subclasses call super.initData() first. */
    override fun initData() {
        val root = requireView()
        adapter = createAdapter()
        // isUseEmpty is passed as a function, so the controller asks each time. Page requests use
        // getRequestTag, so BaseFragment's onDestroyView cancels them too.
        controller = RefreshController(root, adapter, setLayoutManager(), ::isUseEmpty,
            { pageNum, success, error -> sendRequest(pageNum, getRequestTag(), success, error) },
            { view, position -> onItemClickListener(adapter, view, position) })
    }

    /** Lazy init and a tap on the error layer: page 1 behind the progress layer. */
    override fun requestData() = refresh(true)

    /**
     * The page count restarts at 1 and load-more is turned off before the request, so a later load
     * continues from page 1.
     */
    final override fun sendRequest(tag: String, success: (T?) -> Unit, error: () -> Unit) {
        setPageNum(1)
        setLoadMore(false)
        sendRequest(1, tag, success, error)
    }

    /**
     * Each loaded page goes to the controller, which shows it in the list.
     */
    override fun setData(data: T) = controller.show(data)

    fun showProgress() = controller.showProgress()

    fun refresh(showProgress: Boolean = false) = controller.refresh(showProgress)

    fun autoRefresh() {
        // This starts the refresh layout's own animated refresh rather than calling refresh(), so
        // the refresh begins after the animation.
        controller.srl.autoRefresh()
    }

    fun loadData() = controller.load()

    fun setPageNum(n: Int) {
        controller.pageNum = n
    }

    fun setLoadMore(b: Boolean) {
        controller.loadMore = b
    }

    fun addHeaderView(view: View, index: Int = -1) {
        adapter.addHeaderView(view, index)
    }

    fun setStatusBarColor(@ColorRes colorRes: Int) {
        _mActivity.window.statusBarColor = ContextCompat.getColor(_mActivity, colorRes)
    }
}
