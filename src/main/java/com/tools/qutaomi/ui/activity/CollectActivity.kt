/*
 * Lists the user's collected tasks, one page at a time. Each page is requested from "myFollow"
 * with the page number and request tag. ListCallback unwraps the list and passes it to the success
 * lambda, and CutTaskAdapter renders it. A click on a row opens one of two pages. An outer-link
 * task opens its own link with the task id and device id added, and any other task opens its
 * details page in WebViewActivity.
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
import app.ui.adapter.CutTaskAdapter
import app.utils.AppPrefs
import app.utils.ChannelHelper
import app.utils.ContactIntents

/**
 * 我的收藏
 */
class CollectActivity : BaseRefreshActivity<List<CutTaskModel>, CutTaskModel>(){


    override fun toolBarLayoutResID(): Int = R.layout.toolbar_layout


    override fun initData() {
        // The base class initialisation runs first, and then the title is set.
        super.initData()
        setTitle(getString(R.string.myCollectText))
    }

    override fun createAdapter(): CutTaskAdapter =CutTaskAdapter(R.layout.item_cut_task)

    override fun sendRequest(
            pageNum: Int,
            tag: String,
            success: (List<CutTaskModel>?) -> Unit, error: () -> Unit) {
        // createParams turns pageNum into the paging parameters. The tag travels with the request.
        HttpHelper.get("myFollow",ListCallback(success, error),tag,HttpHelper.createParams(pageNum))
    }

    class ListCallback(private val success: (List<CutTaskModel>?) -> Unit, private val error: () -> Unit) : JsonCallback<LzyResponse<List<CutTaskModel>>>(){
        override fun onSuccess(response: Response<LzyResponse<List<CutTaskModel>>>?) {
            success.invoke(response?.body()?.data)
        }

        override fun onError(response: Response<LzyResponse<List<CutTaskModel>>>?) {
            error.invoke()
        }
    }



    override fun onItemClickListener(adapter: BaseQuickAdapter<CutTaskModel, BaseViewHolder>, view: View, position: Int) {

        val model=adapter.getItem(position)

        // Only an is_outerlink value of exactly 1 takes this branch. Any other value falls through
        // to the details page.
        if (model.is_outerlink==1){
            // Outer links get the task id and device id appended as query parameters
            ContactIntents.openLink(this,if (model.outerlink_text.contains("?")){
                "${model.outerlink_text}&task_id=${model.id}&device_id=${ChannelHelper.getDeviceId(App.context){
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }}"
            }else{
                "${model.outerlink_text}?task_id=${model.id}&device_id=${ChannelHelper.getDeviceId(App.context){
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }}"
            })
            // Returning here stops the details page from also opening for an outer-link task.
            return
        }

        WebViewActivity.start(this,model.details_url,getString(R.string.details))
    }
}
