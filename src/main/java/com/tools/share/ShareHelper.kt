/*
 * share builds one plain-text send intent and limits it to the package for the chosen media.
 * onShared runs only after an activity was started.
 */
package com.tools.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Hands a share to WeChat or QQ through a plain send intent.
 */
object ShareHelper {

    fun share(
        activity: Activity,
        media: SHARE_MEDIA,
        url: String?,
        title: String?,
        picture: String?,
        description: String?,
        onShared: () -> Unit
    ) {
        // picture is not sent: a text share carries no image.
        val text = listOf(title, description, url).filter { !it.isNullOrBlank() }.joinToString("\n")
        // The text joins the non-blank values of title, description and url with newlines. For
        // example, title "A", a null description and url "u" give "A\nu".
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, text)
            setPackage(
                when (media) {
                    SHARE_MEDIA.QQ -> "com.tencent.mobileqq"
                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> "com.tencent.mm"
                }
            )
        }
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("未安装该应用")
            return
        }
        onShared()
    }
}
