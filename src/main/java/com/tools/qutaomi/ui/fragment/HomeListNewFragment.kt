/*
 * Shows a paged list of tasks for one category and handles taps on each row. The category id
 * arrives in the fragment arguments under TAG_ID_KEY. It is sent as the list filter and as the
 * last value of every reportEvent call. sendRequest fetches each page from the tasks endpoint,
 * passes it to the base class callbacks and sets dataLoaded, which event-bus messages check before
 * refreshing. A row tap opens an outer link, an ad, a contact-copy dialog or a details page. The
 * collect and share buttons call the follow and forward endpoints, update the item's counters in
 * place and redraw the row.
 */
package com.tools.qutaomi.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lzy.okgo.model.Response
import com.tools.qutaomi.App
import com.tools.qutaomi.R
import com.tools.qutaomi.data.HistoryHelper
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.http.callback.DialogCallback
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.model.LzyResponse
import com.tools.qutaomi.model.ObjMessage
import com.tools.qutaomi.model.TaskModel
import com.tools.qutaomi.model.TaskModelH
import com.tools.qutaomi.ui.activity.WebViewActivity
import app.ui.adapter.TaskAdapter
import app.utils.AppPrefs
import app.utils.ChannelHelper
import com.tools.qutaomi.utils.ClickHelper
import app.utils.ContactIntents
import app.utils.CopyDialog
import com.tools.qutaomi.utils.LoginHelper
import app.utils.UserManager
import com.tools.share.ShareHelper
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 首页列表
 */
class HomeListNewFragment : BaseRefreshFragment<List<TaskModel>, TaskModel>() {

    /**
     * Set to true after a page request succeeds and never reset in this class.
     * dispatchMessageEvent checks it, so tags 1 and 2 refresh only after at least one load has
     * succeeded.
     */
    private var dataLoaded = false

    override fun createAdapter(): BaseQuickAdapter<TaskModel, BaseViewHolder> {
        return TaskAdapter(R.layout.item_new_task)
    }

    override fun initData() {
        super.initData()
        showProgress()
        // Child clicks are routed by view id. Only tv_collect and tv_share are handled; other
        // child views do nothing.
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The listener's adapter is untyped, so the item is cast back to TaskModel.
                val item = adapter.getItem(position) as TaskModel

                when (view.id) {

                    //收藏
                    R.id.tv_collect -> {
                        // For a logged-in user, the action depends on is_follow: 1 means followed,
                        // so the follow is removed, and any other value adds one. Otherwise the
                        // status bar is made transparent, the login flow starts and autoRefresh is
                        // passed as its callback.
                        if (UserManager.isLogin()) {
                            if (item.is_follow == 1) unfollowTask(item, adapter, position)
                            else followTask(item, adapter, position)

                        } else {
                            setStatusBarColor(android.R.color.transparent)
                            LoginHelper.toLogin { autoRefresh() }

                        }
                    }
                    //转发
                    R.id.tv_share -> {
                        // A bottom sheet offers three share targets. Each button shares the same
                        // item and position, then dismisses the sheet. Buttons missing from the
                        // layout are skipped by the safe calls.
                        val shareDialog = BottomSheetDialog(_mActivity)
                        val view =
                            View.inflate(_mActivity, R.layout.dialog_share_layout, null)
                        shareDialog.setContentView(view)
                        // Makes the sheet's parent container transparent. If the parent is not a
                        // View, the cast throws and the exception is ignored.
                        try {
                            (view.parent as View).setBackgroundResource(android.R.color.transparent)
                        } catch (e: Exception) {
                        }
                        shareDialog.show()

                        shareDialog.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                            shareDialog.dismiss()
                        }
                        shareDialog.findViewById<TextView>(R.id.tv_weChat)?.setOnClickListener {
                            shareTask(SHARE_MEDIA.WEIXIN, item, position)
                            shareDialog.dismiss()
                        }
                        shareDialog.findViewById<TextView>(R.id.tv_weChatCircle)
                            ?.setOnClickListener {
                                shareTask(SHARE_MEDIA.WEIXIN_CIRCLE, item, position)
                                shareDialog.dismiss()
                            }
                        shareDialog.findViewById<TextView>(R.id.tv_qq)?.setOnClickListener {
                            shareTask(SHARE_MEDIA.QQ, item, position)
                            shareDialog.dismiss()
                        }

                    }
                }
            }

        })
    }

    //收藏接口
    private fun followTask(
        item: TaskModel,
        adapter: BaseQuickAdapter<*, *>,
        position: Int
    ) {
        HttpHelper.post("follow", object : DialogCallback<LzyResponse<Boolean>>(_mActivity) {

            // Counters change only after the server accepts the follow. is_follow becomes 1 and
            // follow_number goes up by one, e.g. 12 to 13. The row at position is then redrawn and
            // the follow event is reported with the category id, or 0 when arguments are missing.
            override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {
                item.is_follow = 1
                item.follow_number = item.follow_number + 1
                adapter.notifyItemChanged(position)

                HttpHelper.reportEvent("home_click_follow_event",
                    item.id, 0, 0, item.merchant_id, 0,
                    arguments?.getInt(TAG_ID_KEY) ?: 0
                )

            }

        }, getRequestTag(), HttpHelper.createParams().apply {
            put("task_id", item.id)
        })

    }

    //取消收藏
    private fun unfollowTask(
        item: TaskModel,
        adapter: BaseQuickAdapter<*, *>,
        position: Int
    ) {
        HttpHelper.delete("follow", object : DialogCallback<LzyResponse<Boolean>>(_mActivity) {

            // Works like followTask but uses DELETE. On success is_follow becomes 0 and
            // follow_number drops by one, e.g. 13 to 12. No analytics event is sent here.
            override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {
                item.is_follow = 0
                item.follow_number = item.follow_number - 1
                adapter.notifyItemChanged(position)


            }

        }, getRequestTag(), HttpHelper.createParams().apply {
            put("task_id", item.id)
        })
    }

    /**
     * Opens the platform share with the item's url, title, picture and introduce, and passes an
     * empty completion callback. The code below therefore runs without waiting for the share to
     * finish or succeed.
     */
    private fun shareTask(shareMedia: SHARE_MEDIA, item: TaskModel, position: Int) {
        ShareHelper.share(
            _mActivity, shareMedia,
            item.share_url,
            item.title,
            item.picture,
            item.introduce
        ) {
        }
        // The forward count is raised locally right away, e.g. 4 to 5, whatever the forward
        // request's outcome.
        item.forward_number = item.forward_number + 1
        adapter.notifyItemChanged(position)

        HttpHelper.post("forward", object : JsonCallback<LzyResponse<Boolean>>() {

            override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {
                // Maps the three sheet targets to their own event ids. Any other medium gives an
                // empty id, which the check below skips; the generic forward event is still sent
                // on every success.
                val eventId = when (shareMedia) {
                    SHARE_MEDIA.WEIXIN -> "home_forward_wechat_friend"
                    SHARE_MEDIA.WEIXIN_CIRCLE -> "home_forward_wechat_moments"
                    SHARE_MEDIA.QQ -> "home_forward_qq_friend"
                    else -> ""
                }

                if (eventId.isNotEmpty()) {
                    HttpHelper.reportEvent(eventId, item.id, 0, 0, item.merchant_id, 0,
                        arguments?.getInt(TAG_ID_KEY) ?: 0
                    )
                }

                //转发
                HttpHelper.reportEvent("home_click_forward_event",
                    item.id, 0, 0, item.merchant_id, 0,
                    arguments?.getInt(TAG_ID_KEY) ?: 0
                )

            }
        }, getRequestTag(), HttpHelper.createParams().apply {
            put("task_id", item.id)
        })


    }


    override fun onItemClickListener(
        adapter: BaseQuickAdapter<TaskModel, BaseViewHolder>,
        view: View,
        position: Int
    ) {

        // The whole handler, including the list-click event at the end, runs only when
        // ClickHelper.canClick() returns true.
        if (ClickHelper.canClick()) {
            val item = adapter.getItem(position)

            // Branch order matters: is_outerlink == 1 is checked before is_ad. Only items that are
            // neither reach the contact or details path, which also saves history.
            if (item.is_outerlink == 1) {
                //外部链接
                ContactIntents.openLink(
                    _mActivity,
                    if (item.outerlink_text.contains("?")) {
                        // The separator depends on whether the link already contains '?'. 'p?a=1'
                        // becomes 'p?a=1&task_id=7&device_id=...', while 'p' becomes
                        // 'p?task_id=7&device_id=...'. The lambda passed to getDeviceId stores the
                        // id it receives in AppPrefs and returns it unchanged.
                        item.outerlink_text + "&task_id=" + item.id + "&device_id=" + ChannelHelper.getDeviceId(
                            App.context
                        ) { id -> AppPrefs.setUniqueDeviceId(id); id }
                    } else {
                        item.outerlink_text + "?task_id=" + item.id + "&device_id=" + ChannelHelper.getDeviceId(
                            App.context
                        ) { id -> AppPrefs.setUniqueDeviceId(id); id }
                    }
                )
            } else if (item.is_ad == 1) {
                //广告

                //跳转方案（1：app内部，2：浏览器）
                if (item.ad_visit_way == 1) {
                    // In-app ad pages get only is_ad appended, e.g. 'ad?x=1' becomes
                    // 'ad?x=1&is_ad=1'. Any ad_visit_way other than 1 opens the link externally,
                    // with task_id and device_id added as for outer links.
                    WebViewActivity.start(
                        _mActivity,
                        if (item.ad_link.contains("?")) {
                            item.ad_link + "&is_ad=" + item.is_ad
                        } else {
                            item.ad_link + "?is_ad=" + item.is_ad
                        },
                        getString(R.string.details)
                    )
                } else {
                    ContactIntents.openLink(
                        _mActivity,
                        if (item.ad_link.contains("?")) {
                            item.ad_link + "&task_id=" + item.id + "&device_id=" + ChannelHelper.getDeviceId(
                                App.context
                            ) { id -> AppPrefs.setUniqueDeviceId(id); id }
                        } else {
                            item.ad_link + "?task_id=" + item.id + "&device_id=" + ChannelHelper.getDeviceId(
                                App.context
                            ) { id -> AppPrefs.setUniqueDeviceId(id); id }
                        }
                    )
                }

            } else {
                // When contact_list_open is 1, the task detail is fetched and its contact is
                // offered for copying. Otherwise details_url opens in the web view.
                if (item.contact_list_open == 1) {
                    HttpHelper.get("tasks/" + item.id, object :
                        JsonCallback<LzyResponse<TaskModelH>>() {

                        override fun onSuccess(response: Response<LzyResponse<TaskModelH>>?) {
                            val data = response?.body()?.data
                            val contactType = data?.contact_type
                            // Returns without showing anything when the body, data or
                            // contact_number is null. A null contact_type is still accepted and
                            // falls into the phone-number cases below.
                            val contactNumber = data?.contact_number ?: return

                            // Picks the dialog label from contact_type, e.g. 2 gives 'QQ号'.
                            // Unknown or null types are labelled as a phone number.
                            val copyDialogTitle = when (contactType) {
                                1 -> {
                                    "微信号"
                                }
                                2 -> {
                                    "QQ号"
                                }
                                5 -> {
                                    "添加公众号"
                                }
                                else -> {
                                    "手机号"
                                }
                            }

                            CopyDialog.showCopyDialog(
                                _mActivity,
                                "提示", copyDialogTitle,
                                contactNumber
                            ) {
                                // Runs from the dialog's callback. It reports the copy event and
                                // the task copy before opening the matching app.
                                HttpHelper.reportEvent("details_copy_button_event", item.id, 0, 0,
                                    item.merchant_id, 0,
                                    arguments?.getInt(TAG_ID_KEY) ?: 0
                                )

                                CopyDialog.reportTaskCopy(item.id)
                                // Runs after the copy confirmation. Types 1 and 5 both open
                                // WeChat, 2 opens a QQ chat with the number, and the rest go to
                                // copyPhoneNumber.
                                when (contactType) {
                                    //qq
                                    2 -> {
                                        ContactIntents.openQqChat(
                                            _mActivity,
                                            contactNumber
                                        )
                                    }
                                    //微信号
                                    1, 5 -> {
                                        ContactIntents.openWeChat(
                                            _mActivity
                                        )
                                    }
                                    //手机号
                                    else -> {
                                        ContactIntents.copyPhoneNumber(contactNumber)
                                    }
                                }

                            }
                        }

                        // onError is overridden with an empty body and no super call, so a failed
                        // detail request shows no dialog.
                        override fun onError(response: Response<LzyResponse<TaskModelH>>?) {
                        }
                    })

                } else {
                    WebViewActivity.start(_mActivity, item.details_url, getString(R.string.details))

                }
                // History is saved as soon as the click is handled. This happens before the detail
                // request returns, and also for items whose details page opens directly.
                HistoryHelper.save(item)

            }


            // Reported for every click that passes canClick, whichever branch ran above.
            HttpHelper.reportEvent(
                "home_click_list_event",
                item.id, 0, 0, item.merchant_id, 0,
                arguments?.getInt(TAG_ID_KEY) ?: 0
            )
        }
    }

    override fun sendRequest(
        pageNum: Int,
        tag: String,
        success: (data: List<TaskModel>?) -> Unit,
        error: () -> Unit
    ) {
        // getInt returns 0 when the key is absent. A null arguments bundle, though, skips the
        // request entirely, and neither success nor error is called.
        arguments?.getInt(TAG_ID_KEY)?.run {
            HttpHelper.get("tasks", object : JsonCallback<LzyResponse<List<TaskModel>>>() {
                override fun onSuccess(response: Response<LzyResponse<List<TaskModel>>>?) {
                    // A null body or data reaches success as null. dataLoaded is set only after
                    // success has been called.
                    success(response?.body()?.data)
                    dataLoaded = true
                }

                override fun onError(response: Response<LzyResponse<List<TaskModel>>>?) {
                    error()
                }

            }, tag, HttpHelper.createParams(pageNum).apply {
                // Besides the page parameters from createParams(pageNum), the request filters by
                // channel, category and the stored location city. service_region is sent as an
                // empty string when no city is stored.
                put("channel_id", ChannelHelper.getChannelId())
                put("categroy_id", this@run)
                put(
                    "service_region",
                    if (AppPrefs.getLocationCity().isNotEmpty()) AppPrefs.getLocationCity() else ""
                )
            })

        }
    }

    /**
     * Empty override, so lazy view init does nothing in this class.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {

    }

    override fun dispatchMessageEvent(obj: ObjMessage) {

        // Tags 1 and 2 refresh only after a successful load. Tag 4 calls refresh(true) in every
        // case. Other tags are ignored.
        when (obj.tag) {
            1, 2 -> {
                if (dataLoaded) {
                    refresh()
                }
            }

            4 -> {
                refresh(true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun useEventBus() = true

    companion object {

        /**
         * Arguments key for the category id. It is read by sendRequest and by every reportEvent
         * call here; the events fall back to 0 when arguments are missing.
         */
        const val TAG_ID_KEY = "tagId"

        /**
         * Builds the fragment with its category id stored under TAG_ID_KEY. sendRequest needs
         * these arguments to send any request.
         */
        fun newInstance(tagId: Int) = HomeListNewFragment().apply {
            arguments = Bundle().apply {
                putInt(TAG_ID_KEY, tagId)
            }
        }
    }
}
