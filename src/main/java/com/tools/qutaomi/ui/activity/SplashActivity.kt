/*
 * Runs the app's launch screen: it gets privacy consent, asks for permissions, sets up networking
 * and an SDK, fetches channel data from the server, then either shows a splash ad or goes straight
 * to MainActivity. Control runs initData, then the privacy dialog if needed, then
 * requestPermissions, initAppServices and getChannel, which ends in activateApp plus loadSplashAd
 * or a delayed jump. setFull must run first, since it creates ttAdNative and reads codeId and
 * isExpress from the intent, all of which loadSplashAd uses. Ad callbacks, a resume after an ad
 * click and the countdown timer all end in goToMainActivity, which finishes this screen.
 */
package com.tools.qutaomi.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.AppUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.lzy.okgo.request.base.Request
import com.tools.channel.ChannelUtil
import com.tools.common.lib.util.AdManagerHolder
import com.tools.common.lib.util.ToastUtils
import com.tools.qutaomi.App
import com.tools.qutaomi.R
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.model.ChannelModel
import com.tools.qutaomi.model.LzyResponse
import com.tools.qutaomi.model.SimpleResponse
import app.api.AppConstants
import app.utils.AppPrefs
import com.tools.qutaomi.utils.CountDownTimerUtil
import app.utils.DebugLog
import com.tools.qutaomi.utils.SdkConfig
import com.tools.qutaomi.utils.screen.CutoutHelper
import com.tools.qutaomi.utils.screen.DisplayUtil
import com.tools.qutaomi.utils.screen.VendorCutoutHelper

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils

import me.jessyan.autosize.internal.CancelAdapt

import e.f.a.h.d_2
import com.lzy.okgo.model.Response

class SplashActivity : BaseActivity<Unit>(), CancelAdapt {

    companion object {
        const val TAG = "SplashActivity"
        /**
         * Passed as the third argument of loadSplashAd, the load timeout; when it runs out the
         * listener's onTimeout sends the user to the main screen.
         */
        const val AD_TIMEOUT = 3000
    }

    /**
     * Builds the permission list by API level: on API 29 and above only the two location
     * permissions are filled and the third slot stays null; below that, phone state is asked for
     * too.
     */
    @SuppressLint("WrongConstant")
    private fun requestPermissions() {
        val permissions = arrayOfNulls<String>(3)
        if (Build.VERSION.SDK_INT >= 29) {
            permissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION
            permissions[1] = Manifest.permission.ACCESS_FINE_LOCATION
        } else {
            permissions[0] = Manifest.permission.READ_PHONE_STATE
            permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION
            permissions[2] = Manifest.permission.ACCESS_FINE_LOCATION
        }
        // Both the granted and the denied callbacks continue into initAppServices, so startup
        // never stops on the user's answer.
        PermissionUtils.permission(*permissions)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    initAppServices()
                }

                override fun onDenied() {
                    initAppServices()
                }
            })
            .request()
    }

    /**
     * Skipped entirely when SdkConfig reports init as disabled; otherwise LogListener is handed to
     * this call so its log lines reach DebugLog.
     */
    private fun initSdk() {
        if (SdkConfig.isInitDisabled()) return
        e.g.b.b_2.b.a(LogListener)
    }

    /**
     * Must run before loadSplashAd: ttAdNative is created here and dereferenced with !! later, and
     * getExtraInfo sets the ad code id and express flag that the ad slot is built from.
     */
    private fun setFull() {
        ttAdNative = AdManagerHolder.getAdManager().createAdNative(this)
        getExtraInfo();
        // API 28 and above use the platform short-edges cutout mode; older devices get vendor
        // helpers only on Huawei with a notch or Xiaomi with a cutout, and any other device keeps
        // the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        } else if (RomUtils.isHuawei() && DisplayUtil.hasNotch(this)) {
            CutoutHelper.applyCutout(window)
        } else if (RomUtils.isXiaomi() && VendorCutoutHelper.hasCutout(this)) {
            VendorCutoutHelper.applyCutout(window)
        }
    }

    /**
     * Asks the server for the channel record, sending app version, the packaged channel and os;
     * the result decides whether the splash ad is shown.
     */
    private fun getChannel() {
        HttpHelper.get("getChannelAb", object : JsonCallback<LzyResponse<ChannelModel>>() {
            override fun onStart(request: Request<LzyResponse<ChannelModel>, out Request<*, *>>?) {
                super.onStart(request)
                showLoading()
            }

            override fun onSuccess(response: Response<LzyResponse<ChannelModel>>?) {
                hideLoading()
                // A missing body, data or channel_id is stored as -1, so the preference always
                // holds a value after a successful call.
                AppPrefs.setChannelId(response?.body()?.data?.channel_id ?: -1)
                LogUtils.d("渠道号读取：" + response?.body()?.data?.channel_id)
                // 渠道号为 3000 时不加载开屏广告，延迟后直接进入主页
                if (response?.body()?.data?.channel_id == 3000) {
                    Handler().postDelayed({
                        activateApp()
                        goToMainActivity()
                    }, 500L)
                    return
                }
                // Activation is posted on every successful channel fetch, in both the 3000 branch
                // and this one.
                activateApp()
                loadSplashAd()
            }

            override fun onError(response: Response<LzyResponse<ChannelModel>>?) {
                // No retry here; the error layout's click listener set in loadingReset calls
                // getChannel again.
                showErrorLayout(R.color.window_background)
            }
        }, getRequestTag(), HttpHelper.createParams().apply {
            put("version", AppUtils.getAppVersionName())
            put("channel_id", ChannelUtil.getChannel(App.instance))
            put("os", "android")
        })
    }

    /**
     * Default ad code id, replaced by a non-empty splash_rit intent extra in getExtraInfo.
     */
    private var codeId = "YOUR_SPLASH_CODE_ID"
    /**
     * When true, loadSplashAd also sets an express view size on the slot.
     */
    private var isExpress = false

    private var ttAdNative: TTAdNative? = null
    var times = 3

    /**
     * Set when the ad is clicked; onResume reads it so that returning from the ad's landing page
     * goes on to the main screen.
     */
    private var forceGoMain = false

    /**
     * Ticks every 1000 ms; when it finishes it also leads to the main screen.
     */
    private val countDownTimer: CountDownTimerUtil = object : CountDownTimerUtil(1471228928L, 1000L) {

        override fun onTick(millisUntilFinished: Long) {
            (millisUntilFinished / 1000).toString()
        }

        override fun onFinish() {
            goToMainActivity()
        }

    }

    /**
     * Reads launch extras: splash_rit overrides codeId only when non-empty, and is_express
     * defaults to false when absent.
     */
    private fun getExtraInfo() {
        val intent = intent
        if (intent != null) {
            val codeId = intent.getStringExtra("splash_rit")
            if (!TextUtils.isEmpty(codeId)) {
                this.codeId = codeId;
            }
            this.isExpress = intent.getBooleanExtra("is_express", false)
        }
    }

    /**
     * Going fullscreen first lets the splash view cover the status bar area.
     */
    private fun loadSplashAd() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Express size is given in dp, while the accepted image size is in pixels: screen width in
        // px and the dp height converted back to px.
        val expressWidth = DisplayUtil.getScreenWidthDp(this)
        val expressHeight = DisplayUtil.getScreenHeightDp(this)
        val imageAcceptWidth = ScreenUtils.getScreenWidth()
        val imageAcceptHeight = DisplayUtil.dp2px(this, expressHeight)
        // 广告请求参数
        val adSlot = if (this.isExpress) {
            AdSlot.Builder().setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageAcceptWidth, imageAcceptHeight)
                .setExpressViewAcceptedSize(
                    expressWidth.toFloat(),
                    expressHeight.toFloat()
                )
                .build()
        } else {
            AdSlot.Builder().setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageAcceptWidth, imageAcceptHeight)
                .build()
        }

        // Every failure path here (error, timeout, no container, finishing activity) falls through
        // to goToMainActivity, so the user is never left on this screen.
        ttAdNative!!.loadSplashAd(
            adSlot,
            object : TTAdNative.SplashAdListener {
                override fun onError(code: Int, message: String) {
                    Log.d(TAG, message)
                    showToast(message)
                    goToMainActivity()
                }

                override fun onTimeout() {
                    goToMainActivity()
                }

                override fun onSplashAdLoad(ad: TTSplashAd) {

                    Log.d(TAG, "开屏广告请求成功")

                    //获取SplashView
                    val view: View = ad.splashView
                    // The ad view is only attached while the container exists and the activity is
                    // not finishing; removeAllViews first keeps a single ad view in the container.
                    if (view != null && findViewById<FrameLayout>(R.id.mSplashContainer) != null &&
                        !isFinishing
                    ) {
                        findViewById<FrameLayout>(R.id.mSplashContainer).removeAllViews()
                        //把SplashView 添加到ViewGroup中
                        findViewById<FrameLayout>(R.id.mSplashContainer).addView(view)
                    } else {
                        goToMainActivity()
                    }
                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                        override fun onAdClicked(view: View, type: Int) {
                            Log.d(TAG, "onAdClicked")
                            // Navigation is not done here; it waits for onResume, after the user
                            // comes back from the ad's target.
                            forceGoMain = true;
                        }

                        override fun onAdShow(view: View, type: Int) {
                            Log.d(TAG, "onAdShow")
                        }

                        override fun onAdSkip() {
                            Log.d(TAG, "onAdSkip")
                            goToMainActivity()
                        }

                        override fun onAdTimeOver() {
                            Log.d(TAG, "onAdTimeOver")
                            goToMainActivity()
                        }
                    })
                    // 下载类广告
                    if (ad.interactionType == 4) {
                        ad.setDownloadListener(object : TTAppDownloadListener {
                            // Guards the progress callback so the downloading toast appears only
                            // on the first active update, not on every progress tick.
                            var hasShow = false

                            override fun onIdle() {}

                            override fun onDownloadActive(
                                totalBytes: Long, currBytes: Long,
                                fileName: String, appName: String
                            ) {
                                if (!hasShow) {
                                    showToast("下载中...")
                                    hasShow = true
                                }
                            }

                            override fun onDownloadPaused(
                                totalBytes: Long, currBytes: Long,
                                fileName: String, appName: String
                            ) {
                                showToast("下载暂停...")
                            }

                            override fun onDownloadFailed(
                                totalBytes: Long, currBytes: Long,
                                fileName: String, appName: String
                            ) {
                                showToast("下载失败...")
                            }

                            override fun onDownloadFinished(
                                totalBytes: Long, fileName: String,
                                appName: String
                            ) {
                                showToast("下载完成...")
                            }

                            override fun onInstalled(fileName: String, appName: String) {
                                showToast("安装完成...")
                            }
                        })
                    }

                }
            },
            AD_TIMEOUT
        )
    }

    private fun showToast(msg: String) {
        ToastUtils.show(this, msg)
    }

    /**
     * Zero transition animations make the jump look seamless, and finish drops this screen from
     * the back stack so Back does not return to the splash.
     */
    private fun goToMainActivity() {
        ActivityUtils.startActivity(MainActivity::class.java)
        overridePendingTransition(0, 0)

        finish()
    }

    override fun childLayoutResID(): Int? {
        return R.layout.activity_splash
    }

    override fun useLoadingLayout(): Boolean {
        return false
    }

    /**
     * Runs setFull before any branch so the ad client and extras are ready whichever path later
     * reaches loadSplashAd.
     */
    override fun initData() {
        // 初始化广告并适配刘海屏
        setFull()
        // Once consent is saved by AgreeClickListener, later launches skip the dialog and go
        // straight to the permission request.
        if (AppPrefs.isPrivacyAuthorized()) {
            requestPermissions()
        } else {
            showPrivacyDialog(this)
        }
    }

    override fun initStatusBar() {
    }

    override fun loadingReset() {
        // 拦截点击，不做处理
        findViewById<FrameLayout>(R.id.request_layout)?.setOnClickListener { }
        val errorLayout: LinearLayout? = findViewById<LinearLayout>(R.id.request_error_layout);
        // Tapping the error layout retries the channel request, the only recovery after a failed
        // fetch.
        errorLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getChannel()
            }
        })
    }

    /**
     * Left empty; this screen's requests go through getChannel and activateApp instead.
     */
    override fun sendRequest(tag: String, success: (data: Unit?) -> Unit, error: () -> Unit) {
    }

    override fun setData(data: Unit) {
    }

    /**
     * Checked before super.onResume so a clicked ad leads to the main screen as soon as the user
     * returns here.
     */
    override fun onResume() {
        if (forceGoMain) {
            goToMainActivity();
        }
        super.onResume()
    }

    /**
     * Order matters: HttpHelper must be initialized with the application before getChannel issues
     * its request.
     */
    private fun initAppServices() {
        HttpHelper.init(application)
        initSdk()
        getChannel()
    }

    /**
     * Forwards each message to DebugLog; the priority argument is ignored.
     */
    object LogListener : d_2 {
        override fun a(priority: Int, message: String) {
            DebugLog.log(message)
        }
    }

    /**
     * The dialog is not cancelable, so Back or an outside tap cannot dismiss it; the user must
     * agree or disagree.
     */
    private fun showPrivacyDialog(context: Context) {
        val padding = ConvertUtils.dp2px(16f)
        val dialog = Dialog(context, R.style.DialogTheme)
        val privacyLayout =
            View.inflate(context, R.layout.dialog_privacy_layout, null)
        dialog.setContentView(privacyLayout)
        dialog.setCancelable(false)
        dialog.show()
        val dialogWindow = dialog.window
        // The decor padding plus MATCH_PARENT width gives a dialog as wide as the screen minus 16
        // dp on each side.
        dialogWindow?.let {
            it.decorView.setPadding(padding, 0, padding, 0)
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        val okButton = dialog.findViewById<TextView>(R.id.tv_ok)
        okButton?.let {
            it.setOnClickListener(AgreeClickListener(dialog, this, context, padding))
        }
        val cancelButton = dialog.findViewById<TextView>(R.id.tv_cancel)
        cancelButton?.let {
            it.setOnClickListener(DisagreeClickListener(dialog, this, context, padding))
        }
        val textView = dialog.findViewById<TextView>(R.id.tv_privacy)
        // Builds the notice text with two colored clickable spans, each opening WebViewActivity
        // with the agreement or privacy policy URL and its title.
        SpanUtils.with(textView)
            .append("请您在使用前务必仔细阅读")
            .append("<" + AppUtils.getAppName() + "用户协议>")
            .setForegroundColor(ContextCompat.getColor(context, R.color.h5PrivacyDialogColor))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        context,
                        AppConstants.USER_AGREEMENT_URL,
                        getString(R.string.agreement_user_text)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    // 不调用 super，保持文字原有样式
                }
            })
            .append("<" + AppUtils.getAppName() + "隐私政策>")
            .setForegroundColor(ContextCompat.getColor(context, R.color.h5PrivacyDialogColor)).setClickSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.start(
                            context, AppConstants.PRIVACY_POLICY_URL,
                            getString(R.string.agreement_privacy_text)
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // 不调用 super，保持文字原有样式
                    }
                }
            ).create()
    }

    /**
     * Accepts the activate response without acting on it.
     */
    class SimpleResponseCallback : JsonCallback<SimpleResponse>() {
        override fun onSuccess(response: Response<SimpleResponse>?) {
            // 激活接口的返回结果不做处理
        }
    }

    /**
     * Posts with an empty parameter set created by HttpHelper.createParams.
     */
    private fun activateApp() {
        HttpHelper.post("activate", SimpleResponseCallback(), params = HttpHelper.createParams())
    }

    /**
     * 点击事件
     */
    class AgreeClickListener : View.OnClickListener {

        private lateinit var dialog: Dialog
        private lateinit var context: Context
        private lateinit var activity: SplashActivity
        private var padding = 0

        constructor(
            dialog: Dialog,
            activity: SplashActivity,
            context: Context,
            padding: Int
        ) {
            this.dialog = dialog
            this.activity = activity
            this.context = context
            this.padding = padding
        }

        /**
         * The agreement is persisted before permissions are requested, so a later launch goes
         * straight to requestPermissions from initData.
         */
        override fun onClick(v: View?) {
            dialog.dismiss()
            AppPrefs.setPrivacyAuthorized(true)
            activity.requestPermissions()
        }

    }

    /**
     * 点击事件
     */
    class DisagreeClickListener : View.OnClickListener {

        private lateinit var dialog: Dialog
        private lateinit var context: Context
        private lateinit var activity: SplashActivity
        private var padding = 0

        constructor(
            dialog: Dialog,
            activity: SplashActivity,
            context: Context,
            padding: Int
        ) {
            this.dialog = dialog
            this.activity = activity
            this.context = context
            this.padding = padding
        }

        /**
         * Declining closes the splash screen without saving anything, so the dialog shows again on
         * the next launch.
         */
        override fun onClick(v: View?) {
            dialog.dismiss()
            activity.finish()
        }

    }
}
