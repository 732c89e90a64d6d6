/*
 * Shows a URL in a WebView under a toolbar whose title comes from the title extra. start packs the
 * URL, title and banner values as extras. initData reads them back, adds the non-zero banner
 * values to the URL as query parameters, and loads it with JavaScript on. The page has no request
 * of its own.
 */
package com.tools.qutaomi.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tools.qutaomi.R

class WebViewActivity : BaseActivity<Unit>() {

    companion object {
        fun start(context: Context, url: String?, title: String?, bannerId: Int = 0, bannerType: Int = 0) {
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra("url", url)
                .putExtra("title", title)
                .putExtra("banner_id", bannerId)
                .putExtra("banner_type", bannerType)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun toolBarLayoutResID(): Int? = R.layout.toolbar_layout

    override fun childLayoutResID(): Int? = R.layout.activity_webview

    override fun useLoadingLayout(): Boolean = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        title = intent.getStringExtra("title") ?: ""
        var url = intent.getStringExtra("url") ?: ""
        // Non-zero banner values travel as query parameters.
        val params = listOfNotNull(
            intent.getIntExtra("banner_id", 0).takeIf { it != 0 }?.let { "banner_id=$it" },
            intent.getIntExtra("banner_type", 0).takeIf { it != 0 }?.let { "banner_type=$it" }
        )
        if (params.isNotEmpty()) {
            url += (if (url.contains("?")) "&" else "?") + params.joinToString("&")
        }
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // With a WebViewClient set, links that are tapped load inside this WebView rather than
            // being handed to another app.
            webViewClient = WebViewClient()
            loadUrl(url)
        }
    }

    override fun sendRequest(tag: String, success: (Unit?) -> Unit, error: () -> Unit) {
    }

    override fun setData(data: Unit) {
    }
}
