/*
 * Shows a refreshable list of cut-task log entries, where the base activity drives paging through
 * sendRequest. Each request first calls the task_log_event endpoint; only after it succeeds is the
 * page parsed on a background thread and the list returned on the UI thread. Tapping an entry
 * opens either its external link, with task and device ids appended, or its details page in an
 * in-app web view.
 */
package com.tools.qutaomi.ui.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.tools.qutaomi.App
import com.tools.qutaomi.R
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.model.CutTaskModel
import com.tools.qutaomi.model.LzyResponse
import com.tools.qutaomi.parser.CutTaskParser
import app.ui.adapter.CutTaskAdapter
import app.utils.AppPrefs
import app.utils.ChannelHelper
import app.utils.ContactIntents
import kotlin.concurrent.thread

class TaskLogActivity : BaseRefreshActivity<List<CutTaskModel>, CutTaskModel>() {
    override fun createAdapter(): CutTaskAdapter = CutTaskAdapter(R.layout.item_cut_task)
    override fun toolBarLayoutResID(): Int = R.layout.toolbar_layout

    override fun initData() {
        super.initData()
        setTitle(getString(R.string.myLogText))
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<CutTaskModel, BaseViewHolder>, view: View, position: Int) {
        val model = adapter.getItem(position)
        // An is_outerlink value of 1 picks the external link, and any other value opens
        // details_url. The device-id lambda saves the id it receives through AppPrefs and returns
        // it for the URL.
        if (model.is_outerlink == 1) {
            // 链接已带问号时用 & 追加参数，否则用 ? 开始参数
            val url = if (model.outerlink_text.contains("?"))
                "${model.outerlink_text}&task_id=${model.id}&device_id=${ChannelHelper.getDeviceId(App.instance) { AppPrefs.setUniqueDeviceId(it); it }}"
            else
                "${model.outerlink_text}?task_id=${model.id}&device_id=${ChannelHelper.getDeviceId(App.instance) { AppPrefs.setUniqueDeviceId(it); it }}"
            ContactIntents.openLink(this, url)
        } else {
            WebViewActivity.start(this, model.details_url, this.getString(R.string.details))
        }
    }

    override fun sendRequest(pageNum: Int, tag: String, success: (data: List<CutTaskModel>?) -> Unit, error: () -> Unit) {
        // The Boolean payload is never read, so only success or failure matters here. On failure
        // the parser is skipped and error is invoked.
        HttpHelper.get("task_log_event", callback = object : JsonCallback<LzyResponse<Boolean>>() {
            override fun onError(response: Response<LzyResponse<Boolean>>?) {
                error.invoke()
            }

            override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {
                // Parsing runs off the main thread, and runOnUiThread makes sure success is
                // invoked on the UI thread.
                thread {
                    val tasks = CutTaskParser.parse(pageNum)
                    runOnUiThread {
                        success(tasks)
                    }
                }
            }
        })
    }
}
