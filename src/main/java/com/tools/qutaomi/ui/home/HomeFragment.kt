/*
 * Builds the home screen: a banner carousel, a tab strip with a category pager, and a city label
 * filled by a bound location service. sendRequest fetches the category list, and setData builds
 * the tabs and pages from a list. setData also decides whether to bind the location service and
 * whether to arm a five-second fallback timer. City results come back through the service callback
 * into updateLocation, which stores the city, updates the label and unbinds. Each branch that ends
 * location lookup posts an event with tag 4. The handler field and the shared bound flag are
 * cleared again in onDestroyView.
 */
package com.tools.qutaomi.ui.home

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.PermissionUtils
import com.flyco.tablayout.SlidingTabLayout
import com.lzy.okgo.model.Response
import com.tools.qutaomi.R
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.model.BannerHomeModel
import com.tools.qutaomi.model.LzyResponse
import com.tools.qutaomi.model.ObjMessage
import com.tools.qutaomi.model.TabModel
import com.tools.qutaomi.ui.activity.SearchActivity
import com.tools.qutaomi.ui.activity.WebViewActivity
import com.tools.qutaomi.ui.fragment.BaseFragment
import com.tools.qutaomi.utils.location.LocationService
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ConvertUtils
import com.tools.qutaomi.http.callback.JsonCallback
import app.api.AppConstants
import app.ui.adapter.TabPagerAdapter
import app.utils.AddressResolver
import app.utils.AppPrefs
import app.utils.ChannelHelper
import app.utils.EventHelper
import app.utils.ImageLoader
import app.utils.gps.GpsUtils

/**
 * 首页
 */
class HomeFragment : BaseFragment<List<TabModel>>() {
    /**
     * Holds the fallback timer only while a first-time city lookup is waiting; it is null
     * otherwise.
     */
    private var handler: Handler? = null

    /**
     * Set only once the service connects, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var locationService: LocationService

    /**
     * 定义服务连接对象
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // The binder must be a LocationService.LocationBinder, or the cast throws
        // ClassCastException.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            locationService = (service as LocationService.LocationBinder).getService()

            locationService.setLocationCallback(object : LocationService.LocationCallback {
                override fun onLocationChanged(
                    lastLatitude: String,
                    lastLongitude: String,
                    latitude: String,
                    longitude: String,
                    country: String,
                    locality: String,
                    street: String
                ) {
                    // Of all the values the callback receives, only the locality is used.
                    updateLocation(locality)
                }
            })
        }

        // Left empty, so the bound flag is not reset when the service drops.
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    companion object {
        /**
         * It lives in the companion object, so every HomeFragment instance shares it. bindService
         * sets it and unbindLocationService clears it.
         */
        var bound = false

        fun newInstance(): HomeFragment {
            val args = Bundle()

            val fragment = HomeFragment()
            fragment.setArguments(args)
            return fragment;
        }
    }

    /**
     * Can be called repeatedly; once handler is null, it does nothing.
     */
    private fun cancelHandler() {
        handler?.removeMessages(0)
        handler = null
    }

    /**
     * 通知定位流程结束
     */
    private fun postTagEvent() {
        // Tag 4 marks the end of the location step, whether or not a city was found.
        val message = ObjMessage()
        message.tag = 4
        EventHelper.post(message)
    }

    /**
     * 轮播
     */
    private fun loadBanner() {
        // Calls "slide" with the os and channel_id params. A null or empty list hides the banner,
        // and errors are ignored, which leaves the banner as the layout set it.
        HttpHelper.get("slide", object : JsonCallback<LzyResponse<List<BannerHomeModel>>>() {
            override fun onSuccess(response: Response<LzyResponse<List<BannerHomeModel>>>?) {
                val data = response?.body()?.data
                if (data.isNullOrEmpty()) {
                    requireView().findViewById<Banner<*, *>>(R.id.banner).visibility = View.GONE
                } else {
                    requireView().findViewById<Banner<*, *>>(R.id.banner).visibility = View.VISIBLE
                    setBanner(response)
                }
            }

            override fun onError(response: Response<LzyResponse<List<BannerHomeModel>>>?) {
            }
        }, tag, HttpHelper.createParams().apply {
            put("os", "android")
            put("channel_id", ChannelHelper.getChannelId())
        })
    }

    /**
     * 启动定位服务
     */
    private fun startLocationService() {
        // BIND_AUTO_CREATE creates the service if needed. The returned flag records whether
        // binding succeeded, so unbind runs only after a real bind.
        val intent = Intent(_mActivity, LocationService::class.java)
        // 执行
        bound = _mActivity.bindService(
            intent,
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * 停止定位服务
     */
    private fun unbindLocationService() {
        // The guard stops a second unbind, which Android rejects with IllegalArgumentException.
        if (bound) {
            _mActivity.unbindService(serviceConnection)
            bound = false
        }
    }

    /**
     * Releases the binding and the timer before the base class tears the view down.
     */
    override fun onDestroyView() {
        unbindLocationService()
        cancelHandler()

        super.onDestroyView()
    }

    override fun childLayoutResID(): Int? {
        return R.layout.fragment_home
    }

    override fun initData() {
        loadBanner()
        view?.findViewById<TextView>(R.id.tv_search)?.setOnClickListener(SearchClickListener)

        // Shows the stored city, or the country string when none has been stored yet.
        view?.findViewById<TextView>(R.id.tv_location)?.text = if (AppPrefs.getLocationCity().isNotEmpty()) {
            AppPrefs.getLocationCity()
        } else {
            getString(R.string.country)
        }
    }

    /**
     * 更新定位信息
     */
    private fun updateLocation(city: String?) {
        // The work touches views and preferences, so it runs on the UI thread.
        _mActivity.runOnUiThread(object : Runnable {
            override fun run() {
                // 定位城市
                val locationCity = AddressResolver.getCityName(city)

                // Empty names and "未知" are rejected. The service then stays bound and waits for
                // another update.
                if (locationCity.isNotEmpty() && locationCity != "未知") {
                    // If a city was already stored, setData has already posted the event, so the
                    // new city is only saved. With no stored city, this is the first fix: stop the
                    // timer so it cannot post a second event, save the city, show it, then post.
                    if (AppPrefs.getLocationCity().isNotEmpty()) {
                        AppPrefs.setLocationCity(locationCity)
                    } else {
                        cancelHandler()

                        AppPrefs.setLocationCity(locationCity)
                        view?.findViewById<TextView>(R.id.tv_location)?.text = locationCity
                        postTagEvent()
                    }
                    // Unbinding after the first accepted city stops further updates.
                    unbindLocationService()
                }
            }
        })
    }

    /**
     * Banner初始化
     */
    private fun setBanner(response: Response<LzyResponse<List<BannerHomeModel>>>?) {
        // The adapter is attached only when data is non-null. The effect, indicator and click
        // listener below are applied either way.
        response?.body()?.data?.let {
            view?.findViewById<Banner<BannerHomeModel, BannerAdapter>>(R.id.banner)?.setAdapter(BannerAdapter(it, this));
        }

        view?.findViewById<Banner<*, *>>(R.id.banner)?.setBannerGalleryEffect(10, 10, 0.9f)
        view?.findViewById<Banner<*, *>>(R.id.banner)?.addBannerLifecycleObserver(this)?.setIndicator(CircleIndicator(_mActivity), false)?.setOnBannerListener(object : OnBannerListener<Any> {
            override fun OnBannerClick(data: Any?, position: Int) {
                // Each item is expected to be a BannerHomeModel. Its id is appended to the detail
                // URL opened in the web view.
                val model = data as BannerHomeModel
                WebViewActivity.start(
                    _mActivity,
                    "${AppConstants.Task_Detail_Url}${model.id}",
                    getString(R.string.details)
                )
            }
        })
    }

    override fun sendRequest(tag: String, success: (List<TabModel>?) -> Unit, error: () -> Unit) {
        // Wraps the success and error lambdas. success receives null when the body or its data is
        // missing.
        class CategoryCallback(
            private val success: ((List<TabModel>?) -> Unit)?, private val error: (() -> Unit)?
        ) : JsonCallback<LzyResponse<List<TabModel>>>() {
            override fun onError(response: Response<LzyResponse<List<TabModel>>>?) {
                error?.invoke()
            }

            override fun onSuccess(response: Response<LzyResponse<List<TabModel>>>?) {
                success?.invoke(response?.body()?.data)
            }
        }

        // The tag passed in is forwarded to HttpHelper with the request.
        HttpHelper.get("categorys", CategoryCallback(success, error), tag)
    }

    override fun setData(data: List<TabModel>) {//设置标题
        // Tabs and pager are wired only when both views exist.
        view?.findViewById<SlidingTabLayout>(R.id.tabs)?.let {
            view?.findViewById<ViewPager>(R.id.viewPager)?.let { viewpager ->
                viewpager.adapter = TabPagerAdapter(childFragmentManager, data)
                viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        // On every page change the tabs are restyled and a category event is
                        // reported.
                        setTabsTitleStyle(position, data[position])
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
                // Keeps every page alive: 5 categories give a limit of 4.
                viewpager.offscreenPageLimit = data.size - 1
            }
            it.setViewPager(view?.findViewById<ViewPager>(R.id.viewPager))
            // Expects at least one category, since data[0] is read directly to style the first
            // tab.
            setTabsTitleStyle(0, data[0])
        }

        // No permission posts the event at once. Permission without GPS posts at once and shows a
        // toast when no city is stored. With GPS on and a stored city, the service is bound and
        // the event is posted immediately. With no stored city, either updateLocation or the timer
        // posts it.
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (GpsUtils.isGpsEnabled()) {
                startLocationService()

                if (AppPrefs.getLocationCity().isNotEmpty()) {
                    postTagEvent()
                } else {
                    // 启用定时器。默认五秒后就停止定位
                    val handler = Handler()
                    // After 5000 ms without a city, it gives up: unbind, post the event and drop
                    // the timer.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            unbindLocationService()

                            postTagEvent()
                            cancelHandler()
                        }
                    }, 1000 * 5L)
                    // Stored in the field so that updateLocation and onDestroyView can cancel it.
                    this.handler = handler
                }
            } else {
                if (AppPrefs.getLocationCity().isEmpty()) {
                    ToastUtils.showShort("无法定位，请打开定位服务")
                }
                postTagEvent()
            }
        } else {
            postTagEvent()
        }
    }

    /**
     * tab被选中
     */
    private fun setTabsTitleStyle(position: Int, tabModel: TabModel) {
        // Reported on every call, including the initial styling of tab 0.
        HttpHelper.reportEvent("home_click_category_event", categoryId = tabModel.id)

        view?.findViewById<SlidingTabLayout>(R.id.tabs)?.let {
            val tabCount = it.tabCount//获取总的切换数
            for (i in 0 until tabCount) {//遍历
                it.getTitleView(i)?.apply {
                    // The selected tab is 20sp bold; every other tab is 15sp normal.
                    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (i == position) 20f else 15f)
                    this.setTypeface(
                        Typeface.defaultFromStyle(
                            if (i == position) Typeface.BOLD else Typeface.NORMAL
                        )
                    )
                }
            }
        }
    }

    override fun dispatchMessageEvent(obj: ObjMessage) {
        // The tag 4 branch is empty and other tags are ignored, so the location-finished event
        // causes no action here.
        when (obj.tag) {
            4 -> {
            }

        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * A single shared listener: it opens search and then reports the click.
     */
    object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ActivityUtils.startActivity(SearchActivity::class.java)
            HttpHelper.reportEvent("home_click_search_event")
        }
    }

    class BannerAdapter(data: List<BannerHomeModel>, private val fragment: HomeFragment) : BannerImageAdapter<BannerHomeModel>(data) {
        /**
         * Loads one_picture_path with ic_banner_one as the placeholder, passing 5dp converted to
         * pixels and the fragment for the load.
         */
        override fun onBindView(holder: BannerImageHolder, data: BannerHomeModel, position: Int, size: Int) {
            ImageLoader.load(
                fragment,
                data.one_picture_path,
                R.drawable.ic_banner_one,
                ConvertUtils.dp2px(5f),
                holder.imageView
            )
        }
    }
}
