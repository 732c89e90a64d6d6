/*
 * Shows a two-column staggered list of media items loaded page by page from the "squares"
 * endpoint, with an optional row of banners above it. For page 1, sendRequest first asks for
 * "banners" when the privacy channel id matches the saved one. A non-empty banner result builds or
 * refills a header and sets useEmpty to false, which getData then reads to add a bold
 * hot-recommend title as the second header. Taps on banners and list items report an event, then
 * open a link, a search screen, a web page or a contact dialog, adding task or banner ids and the
 * device id to outgoing links.
 */
package com.tools.qutaomi.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tools.qutaomi.App
import com.tools.qutaomi.R
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.model.BannerModel
import com.tools.qutaomi.model.LzyResponse
import com.tools.qutaomi.model.MediaModel
import com.tools.qutaomi.model.TaskModelH
import com.tools.qutaomi.ui.activity.SearchActivity
import com.tools.qutaomi.ui.activity.WebViewActivity
import app.ui.adapter.MediaAdapter
import app.utils.AppPrefs
import app.utils.ChannelHelper
import app.utils.ContactIntents
import app.utils.CopyDialog
import app.utils.ImageLoader
import com.tools.qutaomi.widget.SpaceItemDecoration
import com.tools.privacy.PrivacyHelper
import com.blankj.utilcode.util.ConvertUtils

class MediaListFragment : BaseRefreshFragment<List<MediaModel>, MediaModel>() {
    /**
     * Starts true and is set to false only when a banner response has at least one entry. Nothing
     * here sets it back, so once banners have loaded it stays false, and it also decides whether
     * getData adds the hot-recommend title.
     */
    var useEmpty = true
    override fun isUseEmpty(): Boolean = useEmpty

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle; this class reads no values from it.
         */
        fun newInstance(): MediaListFragment {
            val args = Bundle()
            val fragment = MediaListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        super.initData()

        // Runs after the base setup. If the view is null or either id is missing, the safe calls
        // skip that step instead of failing.
        view?.findViewById<RecyclerView>(R.id.rv)?.let {
            val mSpaceItemDecoration = SpaceItemDecoration(ConvertUtils.dp2px(10f), true)
            mSpaceItemDecoration.orientation = RecyclerView.HORIZONTAL
            it.addItemDecoration(mSpaceItemDecoration)
        }
        view?.findViewById<SmartRefreshLayout>(R.id.srl)?.setBackgroundResource(R.color.mediaPageBgColor)
    }

    override fun toolBarLayoutResID(): Int {
        return R.layout.media_toolbar_layout
    }

    override fun createAdapter(): MediaAdapter {
        return MediaAdapter(R.layout.item_media)
    }

    /**
     * Two spans in vertical orientation put the items in two columns, and each item keeps its own
     * height instead of lining up in rows.
     */
    override fun setLayoutManager(): StaggeredGridLayoutManager {
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    private fun setHeaderData(data: List<BannerModel>, layout: LinearLayout) {
        // Clearing first lets a page-1 refresh reuse the same banners layout without stacking a
        // second set of images.
        layout.removeAllViews()
        data.forEachIndexed { index, banner ->
            val imageView = ImageView(_mActivity)
            ImageLoader.load(this, banner.picture, imageView = imageView)

            val layoutParams = ViewGroup.MarginLayoutParams(
                ConvertUtils.dp2px(110f),
                ConvertUtils.dp2px(122f)
            )
            // Every banner gets a start margin, and only the last one also gets an end margin, so
            // the row has equal padding at both edges. For three banners, the total width is
            // 10+110+10+110+10+110+10 = 370, with each value converted by ConvertUtils.dp2px.
            layoutParams.marginStart = ConvertUtils.dp2px(10f)
            if (index == data.size - 1) {
                layoutParams.marginEnd = ConvertUtils.dp2px(10f)
            }
            imageView.layoutParams = layoutParams
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            layout.addView(imageView)
            // The event is reported before the switch, so it is sent on every tap whatever the
            // banner type.
            imageView.setOnClickListener {
                HttpHelper.reportEvent("square_click_banner_event", bannerId = banner.id, type = banner.type)

                when (banner.type) {
                    // For type 1, banner.value is used as a link and three query parameters are
                    // joined with '?' or '&'. With id 3, a value "p" becomes
                    // "p?banner_id=3&device_id=…&banner_type=1", and "p?x=1" becomes
                    // "p?x=1&banner_id=3&…".
                    1 -> {
                        var url = banner.value
                        if (url.contains("?")) {
                            // The lambda given to getDeviceId saves whatever id it receives
                            // through AppPrefs.setUniqueDeviceId and returns it unchanged; every
                            // link built in this class uses the same pattern.
                            url = "$url&banner_id=${banner.id}&device_id=${ChannelHelper.getDeviceId(App.context) {
                                AppPrefs.setUniqueDeviceId(it)
                                it
                            }}&banner_type=${banner.type}"
                        } else {
                            url = "$url?banner_id=${banner.id}&device_id=${ChannelHelper.getDeviceId(App.context) {
                                AppPrefs.setUniqueDeviceId(it)
                                it
                            }}&banner_type=${banner.type}"
                        }
                        ContactIntents.openLink(_mActivity, url)
                    }
                    2 -> {
                        // Type 2 passes banner.value as the search argument, together with the
                        // banner id and type.
                        SearchActivity.start(it.context, banner.value, banner.id, banner.type)
                    }
                    else -> {
                        // Any other type value opens banner.value in the in-app web view, titled
                        // with the details string.
                        WebViewActivity.start(
                            _mActivity,
                            banner.value,
                            getString(R.string.details),
                            banner.id,
                            banner.type
                        )
                    }
                }

            }
        }
    }

    override fun onItemClickListener(
        adapter: BaseQuickAdapter<MediaModel, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        // The branches are checked in order. An item with both is_outerlink and is_ad equal to 1
        // takes only the outer-link path, and contact_list_open is checked only when neither of
        // those flags is 1.
        val item = adapter.getItem(position)
        if (item?.is_outerlink == 1) {
            var url = item.outerlink_text
            // Uses the same query-joining rule as banners but with task_id: outerlink_text "p"
            // with id 42 becomes "p?task_id=42&device_id=…".
            if (url.contains("?")) {
                url = "$url&task_id=${item.id}&device_id=${ChannelHelper.getDeviceId(
                    App.context
                ) {
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }}"
            } else {
                url = "$url?task_id=${item.id}&device_id=${ChannelHelper.getDeviceId(
                    App.context
                ) {
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }}"
            }
            ContactIntents.openLink(_mActivity, url)
        } else if (item?.is_ad == 1) {
            // Ad items get the same task_id and device_id suffix added to ad_link.
            var url = item.ad_link
            if (url.contains("?")) {
                url = "$url&task_id=${item.id}&device_id=${ChannelHelper.getDeviceId(
                    App.context
                ) {
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }}"
            } else {
                url = "$url?task_id=${item.id}&device_id=${ChannelHelper.getDeviceId(
                    App.context
                ) {
                    AppPrefs.setUniqueDeviceId(it)
                    it
                }}"
            }
            ContactIntents.openLink(_mActivity, url)
        } else if (item?.contact_list_open == 1) {
            // The contact details come from a separate tasks/{id} request, so the dialog appears
            // only after that response. The list click event at the end of this method is sent
            // before the response arrives.
            HttpHelper.get("tasks/${item.id}", object : JsonCallback<LzyResponse<TaskModelH>>() {
                override fun onSuccess(response: Response<LzyResponse<TaskModelH>>?) {
                    val data = response?.body()?.data
                    val contactType = data?.contact_type
                    val contactNumber = data?.contact_number ?: return
                    // contact_type picks the dialog label. Values 1, 2 and 5 each get their own
                    // label, and any other value, including null, falls back to the phone-number
                    // label.
                    val contactTitle =
                        when (contactType) {
                            1 -> "微信号"
                            2 -> "QQ号"
                            5 -> "添加公众号"
                            else -> "手机号"
                        }
                    // A task response with no contact number shows no dialog.
                    CopyDialog.showCopyDialog(
                        _mActivity,
                        "提示",
                        contactTitle,
                        contactNumber
                    ) {
                        // This block is the action passed to the copy dialog. It reports a copy
                        // event and a task copy for the tapped item before opening the matching
                        // app.
                        HttpHelper.reportEvent("details_copy_button_event", taskId = item.id, mediaId = item.merchant_id)
                        CopyDialog.reportTaskCopy(item.id)
                        // Types 1 and 5 both open WeChat, type 2 opens a QQ chat with the number,
                        // and every other type goes to copyPhoneNumber.
                        when (contactType) {
                            2 -> {
                                ContactIntents.openQqChat(_mActivity, contactNumber)
                            }
                            1, 5 -> {
                                ContactIntents.openWeChat(_mActivity)
                            }
                            else -> {
                                ContactIntents.copyPhoneNumber(contactNumber)
                            }
                        }
                    }
                }

                override fun onError(response: Response<LzyResponse<TaskModelH>>?) {
                }

            })
        } else {
            // Items with none of the three flags set to 1 open details_url in the web view. Unlike
            // the banner path, no id or type is passed.
            WebViewActivity.start(_mActivity, item!!.details_url, getString(R.string.details))
        }
        // Runs after whichever branch was taken, so each click reports one list event with the
        // task id and the merchant id.
        HttpHelper.reportEvent("square_click_list_event", taskId = item!!.id, mediaId = item.merchant_id)
    }

    private fun getData(
        pageNum: Int,
        tag: String,
        success: (data: List<MediaModel>?) -> Unit,
        error: () -> Unit
    ) {
        // Paging parameters come from HttpHelper.createParams(pageNum). channel_id is added so the
        // server also receives the current channel id.
        val params: HttpParams = HttpHelper.createParams(pageNum)
        params.put("channel_id", ChannelHelper.getChannelId())
        HttpHelper.get("squares", object : JsonCallback<LzyResponse<List<MediaModel>>>() {
            override fun onError(result: Response<LzyResponse<List<MediaModel>>>?) {
                error.invoke()
            }

            override fun onSuccess(result: Response<LzyResponse<List<MediaModel>>>?) {
                val data = result?.body()?.data
                // Add the hot-recommend title below the banner header once
                if (!useEmpty && !data.isNullOrEmpty()) {
                    val headerView =
                        adapter.headerLayout?.findViewById<TextView>(R.id.tv_hot_recommend)
                    // Looking the title up by id in the header layout stops later pages and
                    // refreshes from adding a second copy.
                    if (null == headerView) {
                        val textView = TextView(_mActivity)
                        textView.id = R.id.tv_hot_recommend
                        textView.text = getString(R.string.hot_recommend)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        textView.setTextColor(
                            ContextCompat.getColor(
                                textView.context,
                                R.color.textColor
                            )
                        )
                        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        val padding = ConvertUtils.dp2px(10f)
                        textView.setPadding(padding, 0, padding, 0)
                        // Index 1 places the title after the banner header.
                        addHeaderView(textView, 1)
                    }
                }
                // success is called even when data is null or empty, so the caller decides how an
                // empty page is handled.
                success.invoke(data)
            }
        }, tag, params)
    }

    override fun sendRequest(
        pageNum: Int,
        tag: String,
        success: (data: List<MediaModel>?) -> Unit,
        error: () -> Unit
    ) {
        // Banners are fetched only for page 1 and only while the saved privacy channel id matches
        // AppPrefs.getChannelId(); otherwise the list is requested directly. Here the list request is
        // made from onRetry, and onSuccess only builds or refills the banner header.
        if (PrivacyHelper.getSavedChannelId(App.context) == AppPrefs.getChannelId() &&
            pageNum == 1
        ) {
            // Only onSuccess and onRetry are overridden here. The banner response itself never
            // calls success or error.
            HttpHelper.get("banners", object : JsonCallback<LzyResponse<List<BannerModel>>>() {
                override fun onSuccess(result: Response<LzyResponse<List<BannerModel>>>?) {
                    val data = result?.body()?.data
                    // A missing or empty banner list leaves both the existing header and useEmpty
                    // untouched.
                    if (!data.isNullOrEmpty()) {
                        useEmpty = false
                        val bannersLayout =
                            adapter.headerLayout?.findViewById<LinearLayout>(R.id.banners_layout)
                        // The first successful load inflates media_list_header and adds it. Later
                        // loads find banners_layout already in the header and refill it in place.
                        if (null == bannersLayout) {
                            val headerView = View.inflate(_mActivity, R.layout.media_list_header, null)
                            val banners =
                                headerView.findViewById<LinearLayout>(R.id.banners_layout)
                            setHeaderData(data, banners)
                            addHeaderView(headerView)
                        } else {
                            setHeaderData(data, bannersLayout)
                        }
                    }
                }

                override fun onRetry() {
                    // When banners are requested, this is the only call that loads page 1 of the
                    // list, so success and error reach the caller only through it.
                    getData(pageNum, tag, success, error)
                }
            }, tag)
        } else {
            // Pages after the first, or a channel id mismatch, skip banners and load the list
            // directly.
            getData(pageNum, tag, success, error)
        }
    }

    /**
     * Adds nothing beyond the base implementation.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
