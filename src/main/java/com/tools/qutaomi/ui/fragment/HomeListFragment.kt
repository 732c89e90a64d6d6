/*
 * Shows one category's task list as a paged, refreshable list and handles every tap on its rows.
 * The base refresh fragment calls sendRequest for each page, and this fragment answers with a GET
 * to "tasks" filtered by the tagId placed in its arguments by newInstance. Row buttons follow or
 * unfollow a task, or share it through a bottom sheet, and each updates the row's counters in
 * place. Tapping a row opens an outer link, an ad or the task's details, and reports analytics
 * events tagged with the same category id. Event-bus messages trigger reloads, some of them only
 * after a page has arrived.
 */
package com.tools.qutaomi.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lzy.okgo.model.Response
import com.tools.qutaomi.App
import com.tools.qutaomi.R
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.http.callback.DialogCallback
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.model.LzyResponse
import com.tools.qutaomi.model.ObjMessage
import com.tools.qutaomi.model.TaskModel
import com.tools.qutaomi.model.TaskModelH
import com.tools.qutaomi.ui.activity.WebViewActivity
import com.tools.qutaomi.utils.LoginHelper
import com.umeng.socialize.bean.SHARE_MEDIA
import app.ui.adapter.TaskAdapter
import com.tools.qutaomi.data.HistoryHelper
import com.tools.share.ShareHelper
import app.utils.AppPrefs
import app.utils.ChannelHelper
import app.utils.ContactIntents
import app.utils.CopyDialog
import app.utils.UserManager

class HomeListFragment : BaseRefreshFragment<List<TaskModel>, TaskModel>() {

    /**
     * Starts false and becomes true after the first successful page; nothing here resets it, so
     * reloads for event tags 1 and 2 wait until one page has loaded.
     */
    private var dataLoaded = false

    companion object {
        const val TAG_ID_KEY = "tagId"

        /**
         * The tagId stored here is read back from arguments for the request's category filter and
         * for every reported event's categoryId, which falls back to 0 when arguments is null.
         */
        fun newInstance(tagId:Int): HomeListFragment {
            val args = Bundle()
            args.putInt(TAG_ID_KEY, tagId)
            val fragment = HomeListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createAdapter(): BaseQuickAdapter<TaskModel, BaseViewHolder> {
        return TaskAdapter(R.layout.item_task)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        super.initData()
        showProgress()
        // The item is looked up by the clicked position when the click happens, so the follow and
        // share paths act on the row as it is at that moment.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as TaskModel
            when (view.id) {
                R.id.tv_collect //任务收藏
                -> {
                    // A user who is not logged in is sent to login instead of following, and the
                    // row is not changed.
                    if (UserManager.isLogin()) {
                        if (data.is_follow == 1) {//取消任务收藏
                            deleteCollect(data, adapter, position)
                        } else {//添加任务收藏
                            addCollect(data, adapter, position)
                        }
                    } else {//登录
                        setStatusBarColor(android.R.color.transparent)
                        // The list is reloaded through the callback passed to toLogin, so follow
                        // states can be redrawn for the new user.
                        LoginHelper.toLogin {
                            autoRefresh()
                        }
                    }
                }
                R.id.tv_share//分享任务
                -> {
                    val dialog = BottomSheetDialog(_mActivity)
                    val contentView = View.inflate(_mActivity,
                        R.layout.dialog_share_layout, null)
                    dialog.setContentView(contentView)
                    // If the content view has no parent or the parent is not a View, the cast
                    // throws, the exception is swallowed and the sheet keeps its default
                    // background.
                    try{
                        val parent = contentView.parent as View
                        parent.setBackgroundResource(android.R.color.transparent)
                    }catch (e:Exception) {}

                    dialog.show()
                    // The views are looked up after show(), and the safe calls skip any button the
                    // layout lacks; each share option shares first and then dismisses the sheet.
                    dialog.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                        dialog.dismiss()
                    }

                    dialog.findViewById<TextView>(R.id.tv_weChat)?.setOnClickListener {
                        share(SHARE_MEDIA.WEIXIN, data, position)
                        dialog.dismiss()
                    }

                    dialog.findViewById<TextView>(R.id.tv_weChatCircle)?.setOnClickListener {
                        share(SHARE_MEDIA.WEIXIN_CIRCLE, data, position)
                        dialog.dismiss()
                    }

                    dialog.findViewById<TextView>(R.id.tv_qq)?.setOnClickListener {
                        share(SHARE_MEDIA.QQ, data, position)
                        dialog.dismiss()
                    }

                }
            }
        }
    }

    override fun requestData() {
        super.requestData()
    }

    override fun sendRequest(
        pageNum: Int,
        tag: String,
        success: ((List<TaskModel>?) -> Unit),
        error: (() -> Unit)
    ) {
        // With null arguments no request is sent, and neither success nor error is invoked.
        arguments?.let {
            val tagId = it.getInt(TAG_ID_KEY)
            val callback = object : JsonCallback<LzyResponse<List<TaskModel>>>() {
                override fun onSuccess(response: Response<LzyResponse<List<TaskModel>>>?) {
                    // The list passed to success is null when the response or its body carries no
                    // data.
                    success.invoke(response?.body()?.data)
                    dataLoaded = true
                }

                override fun onError(response: Response<LzyResponse<List<TaskModel>>>?) {
                    error.invoke()
                }
            }

            // createParams(pageNum) supplies the paging fields, and this block adds the channel,
            // the category from arguments (0 if the key is absent) and the stored location city.
            val params = HttpHelper.createParams(pageNum).apply {
                put("channel_id", ChannelHelper.getChannelId())
                put("categroy_id", tagId)
                put("service_region",
                    if (AppPrefs.getLocationCity().isNotEmpty()) AppPrefs.getLocationCity()
                    else "")
            }

            // The base class's tag goes with the request, so requests can be grouped under it.
            HttpHelper.get("tasks", callback, tag, params)
        }
    }

    /**
     * Follows a task, and only after the server succeeds does it change the row's state and
     * counter and report the follow event.
     */
    private fun addCollect(data: TaskModel, adapter: BaseQuickAdapter<*, *>, position: Int) {
        val callback = object :
            DialogCallback<LzyResponse<Boolean>>(_mActivity) {
            override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {
                // For example, a task with follow_number 12 shows 13 and the followed state once
                // notifyItemChanged redraws that one row.
                data.is_follow = 1
                data.follow_number = data.follow_number + 1
                adapter.notifyItemChanged(position)

                //统计用户“首页-关注按钮”   动作(点击关注事件)
                HttpHelper.reportEvent("home_click_follow_event", taskId = data.id, merchantId = data.merchant_id, categoryId = arguments?.getInt(TAG_ID_KEY) ?: 0)
            }
        }

        val params = HttpHelper.createParams().apply {
            put("task_id", data.id)
        }

        // Following uses POST and unfollowing uses DELETE on the same "follow" path, each with
        // only task_id added to the base params.
        HttpHelper.post("follow", callback, getRequestTag(), params)
    }

    private fun deleteCollect(data: TaskModel, adapter: BaseQuickAdapter<*, *>, position: Int) {
        val callback = object : DialogCallback<LzyResponse<Boolean>>(_mActivity) {
            override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {
                data.is_follow = 0
                // Mirrors addCollect: is_follow goes back to 0 and the counter drops by one, and
                // no event is reported here.
                data.follow_number = data.follow_number - 1
                adapter.notifyItemChanged(position)
            }
        }

        val params = HttpHelper.createParams().apply {
            put("task_id", data.id)
        }

        HttpHelper.delete("follow", callback, getRequestTag(), params)
    }

    /**
     * Starts the share, bumps the row's forward counter, then records the forward on the server
     * and reports events once that request succeeds.
     */
    private fun share(
        media: SHARE_MEDIA,
        data: TaskModel,
        position: Int
    ) {
        // The trailing lambda passed to ShareHelper is empty, so nothing here reacts to the
        // share's outcome.
        ShareHelper.share(
            _mActivity,
            media,
            data.share_url,
            data.title,
            data.picture,
            data.introduce
        ) {

        }

        // The counter rises as soon as the share is started, whatever the forward request below
        // returns.
        data.forward_number = data.forward_number + 1
        adapter.notifyItemChanged(position)

        val callback = object : JsonCallback<LzyResponse<Boolean>>() {
            override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {
                // Each of the three platforms offered in the sheet maps to its own event id; any
                // other media gets an empty id.
                val eventId = when (media) {
                    //用户点击分享按钮-转发微信好友
                    SHARE_MEDIA.WEIXIN -> {
                        "home_forward_wechat_friend"
                    }
                    //用户点击分享按钮-转发微信朋友圈
                    SHARE_MEDIA.WEIXIN_CIRCLE -> {
                        "home_forward_wechat_moments"
                    }
                    //用户点击分享按钮-转发QQ好友
                    SHARE_MEDIA.QQ -> {
                        "home_forward_qq_friend"
                    }
                    else -> ""
                }
                // An empty id skips only the per-platform event, and the general forward event
                // below is still reported.
                if (eventId.isNotEmpty())
                    HttpHelper.reportEvent(eventId, taskId = data.id, merchantId = data.merchant_id, categoryId = arguments?.getInt(TAG_ID_KEY) ?: 0)

                //统计用户“首页-转发按钮”   动作(转发事件)
                HttpHelper.reportEvent("home_click_forward_event", taskId = data.id, merchantId = data.merchant_id, categoryId = arguments?.getInt(TAG_ID_KEY) ?: 0)
            }
        }

        val params = HttpHelper.createParams().apply {
            put("task_id", data.id)
        }
        HttpHelper.post("forward", callback, getRequestTag(), params)

    }

    /**
     * The branches are checked in order, so an item with both is_outerlink and is_ad set to 1 is
     * handled as an outer link.
     */
    override fun onItemClickListener(
        adapter: BaseQuickAdapter<TaskModel, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        val data = adapter.getItem(position)

        if (data.is_outerlink == 1) {
            // Parameters are appended with "&" when the link already has a query and with "?"
            // otherwise, so "p?a=1" becomes "p?a=1&task_id=7&device_id=…"; the lambda passed to
            // getDeviceId stores the id it receives in AppPrefs and returns it unchanged.
            ContactIntents.openLink(_mActivity, if (data.outerlink_text.contains("?"))
                "${data.outerlink_text}&task_id=${data.id}&device_id=${ChannelHelper.getDeviceId(
                    App.instance) {
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }}"
            else
                "${data.outerlink_text}?task_id=${data.id}&device_id=${ChannelHelper.getDeviceId(
                    App.instance) {
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }}")
        } else if (data.is_ad == 1) {
            // When ad_visit_way is 1, the ad opens in the app's web view with only is_ad appended;
            // any other value opens it with task_id and device_id through ContactIntents.
            if (data.ad_visit_way == 1)
                WebViewActivity.start(_mActivity, if (data.ad_link.contains("?"))
                    "${data.ad_link}&is_ad=${data.is_ad}"
                else
                    "${data.ad_link}?is_ad=${data.is_ad}", getString(R.string.details))
            else
                ContactIntents.openLink(_mActivity, if (data.ad_link.contains("?"))
                    "${data.ad_link}&task_id=${data.id}&device_id=${ChannelHelper.getDeviceId(App.instance) {
                        AppPrefs.setUniqueDeviceId(it)
                        it
                    }}"
                else
                    "${data.ad_link}?task_id=${data.id}&device_id=${ChannelHelper.getDeviceId(App.instance) {
                        AppPrefs.setUniqueDeviceId(it)
                        it
                    }}")
        } else {
            // Tasks whose contact list is open fetch their details and show a copy dialog; the
            // rest open details_url in the web view.
            if (data.contact_list_open == 1) {
                val callBack = object : JsonCallback<LzyResponse<TaskModelH>>() {
                    override fun onSuccess(response: Response<LzyResponse<TaskModelH>>?) {
                        // contact_type can be null, and then it picks the else branches for both
                        // the dialog title and the action taken after copying.
                        val type = response?.body()?.data?.contact_type
                        // With no contact number in the response, this returns before any dialog
                        // is shown.
                        val contact = response?.body()?.data?.contact_number ?: return

                        val contactTitle = when(type) {
                            1-> "微信号"
                            2-> "QQ号"
                            5-> "添加公众号"
                            else-> "手机号"
                        }

                        // Both the copy event and reportTaskCopy are sent from inside this lambda,
                        // so they are recorded only through the dialog.
                        CopyDialog.showCopyDialog(_mActivity, "提示", contactTitle , contact
                        ) {

                            //统计用户“任务详情页(微信，手机号)-复制按钮” (复制按钮-点击事件)
                            HttpHelper.reportEvent("details_copy_button_event", taskId = data.id, merchantId = data.merchant_id, categoryId = arguments?.getInt(TAG_ID_KEY) ?: 0)

                            CopyDialog.reportTaskCopy(data.id)

                            // After copying, type 2 opens a QQ chat with the contact, types 1 and
                            // 5 open WeChat, and anything else goes to copyPhoneNumber.
                            when(type) {
                                2-> ContactIntents.openQqChat(_mActivity, contact)
                                1,5-> ContactIntents.openWeChat(_mActivity)
                                else-> ContactIntents.copyPhoneNumber(contact)
                            }
                        }
                    }

                    override fun onError(response: Response<LzyResponse<TaskModelH>>?) {
                    }
                }

                // Unlike the other requests here, this GET is sent without a request tag.
                HttpHelper.get("tasks/${data.id}", callBack)
            } else
                WebViewActivity.start(_mActivity, data.details_url, getString(R.string.details))

            // Saved only for ordinary tasks, not outer links or ads; the list-click event below
            // is sent for every item.
            HistoryHelper.save(data)
        }

        //统计用户“首页-任务列表” 动作
        HttpHelper.reportEvent("home_click_list_event", taskId = data.id, merchantId = data.merchant_id, categoryId = arguments?.getInt(TAG_ID_KEY) ?: 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Turns on the base class's event-bus handling for this fragment, and dispatchMessageEvent
     * receives the messages.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Tags 1 and 2 reload only once a page has loaded, tag 4 always calls refresh(true), and every
     * other tag is ignored.
     */
    override fun dispatchMessageEvent(obj: ObjMessage) {
        when (obj.tag) {
            // reload once the list has been requested
            1, 2
            -> {
                if (dataLoaded)
                refresh()
            }
            4
            -> {
                refresh(true)
            }
        }
    }

}
