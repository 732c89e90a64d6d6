/*
 * Shows paged search results for a keyword kept in a companion field, and opens a tapped task
 * either as an outside link or as an in-app details page. setSearchText stores the keyword and
 * then either clears the list or resets paging to page 1 before loading. sendRequest sends the
 * "search" GET with that keyword, and SearchCallback hands the list or an error back to the
 * caller. Every search request uses the one tag searchOkTag, so a new request and onDestroyView
 * can both cancel pending searches.
 */
package com.tools.qutaomi.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.tools.qutaomi.App
import com.tools.qutaomi.R
import com.tools.qutaomi.data.HistoryHelper
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.model.CutTaskModel
import com.tools.qutaomi.model.LzyResponse
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.ui.activity.SearchActivity
import com.tools.qutaomi.ui.activity.WebViewActivity
import app.ui.adapter.CutTaskAdapter
import app.utils.AppPrefs
import app.utils.ChannelHelper
import app.utils.ContactIntents

class SearchResultFragment : BaseRefreshFragment<List<CutTaskModel>, CutTaskModel>() {

    override fun onItemClickListener(adapter: BaseQuickAdapter<CutTaskModel, BaseViewHolder>, view: View, position: Int) {
        // The keyword is logged on every tap, whichever branch follows.
        AppPrefs.addSearchLogTask(searchText)
        (_mActivity as SearchActivity).onSearchItemClick()
        val item = adapter.getItem(position)
        if (item.is_outerlink == 1) {
            var outerText = item.outerlink_text
            // The separator depends on whether the link already has a query: "page?a=1" gets
            // "&task_id=…", while "page" gets "?task_id=…".
            outerText = if (outerText.contains("?")) {
                // The lambda saves the id it is given to prefs and returns it unchanged.
                outerText + "&task_id=" + item.id + "&device_id=" + ChannelHelper.getDeviceId(App.context) {
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }
            } else {
                outerText + "?task_id=" + item.id + "&device_id=" + ChannelHelper.getDeviceId(App.context) {
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }
            }
            ContactIntents.openLink(_mActivity, outerText)
        } else {
            val url = item.details_url
            val title = getString(R.string.details)
            // If there are no arguments, both banner values fall back to 0.
            val bannerId = arguments?.getInt(bannerIdKey) ?: 0
            val bannerType = arguments?.getInt(bannerTypeKey) ?: 0
            WebViewActivity.start(_mActivity, url, title, bannerId, bannerType)
            // Only in-app details pages are saved to history.
            HistoryHelper.save(item)
        }
        // The click event is reported for both link kinds, after navigation has been started.
        HttpHelper.reportEvent("search_details_click_event", item.id, merchantId = item.merchant_id)
    }

    fun setSearchText(value: String) {
        searchText = value
        if (TextUtils.isEmpty(value)) {
            // An empty keyword clears the results without sending a request.
            adapter.setList(null)
        } else {
            // A new keyword restarts paging from the first page.
            setPageNum(1)
            setLoadMore(false)
            loadData()
        }
    }

    override fun onDestroyView() {
        // Cancels searches still in flight so their callbacks do not reach a destroyed view.
        HttpHelper.cancelTag(searchOkTag)
        super.onDestroyView()
    }


    companion object {
        const val searchOkTag = "search_ok_tag"
        const val bannerIdKey = "bannerId"
        const val bannerTypeKey = "bannerType"

        /**
         * Because it lives in the companion, this keyword is shared by all instances and outlives
         * any single fragment.
         */
        var searchText: String = ""

        fun newInstance(bannerId: Int, bannerType: Int): SearchResultFragment {
            val fragment = SearchResultFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            bundle.putInt(bannerIdKey, bannerId)
            bundle.putInt(bannerTypeKey, bannerType)
            return fragment
        }
    }

    override fun createAdapter(): CutTaskAdapter {
        return CutTaskAdapter(R.layout.item_cut_task)
    }

    override fun sendRequest(pageNum: Int, tag: String, success: (List<CutTaskModel>?) -> Unit, error: () -> Unit) {
        val callback = SearchCallback(success, error)
        // The tag parameter is not used; the fixed searchOkTag is used instead.
        HttpHelper.get("search", callback, searchOkTag, HttpHelper.createParams(pageNum).also {
            it.put("keyword", searchText)
            it.put("channel_id", ChannelHelper.getChannelId())
        })
    }

    /**
     * The body is empty and super is not called.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
    }

    private class SearchCallback(private val success: (List<CutTaskModel>?) -> Unit, private val error: () -> Unit) : JsonCallback<LzyResponse<List<CutTaskModel>>>() {
        // Cancel any pending search before a new one starts
        override fun onStart(request: Request<LzyResponse<List<CutTaskModel>>, out Request<*, *>>?) {
            HttpHelper.cancelTag(searchOkTag)
            super.onStart(request)
        }

        override fun onSuccess(response: Response<LzyResponse<List<CutTaskModel>>>?) {
            // A null response or body passes null to success.
            success(response?.body()?.data)
        }

        override fun onError(response: Response<LzyResponse<List<CutTaskModel>>>?) {
            // The response is dropped, so the caller learns only that the request failed.
            error()
        }
    }
}
