/*
 * Starts other apps from a Context: a fixed launcher component, an mqqwpa chat URI, or any view
 * URI. It also copies text to the clipboard. Failures are caught and turned into a toast, a false
 * result, or nothing.
 */
package app.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ClipboardUtils

object ContactIntents {
    fun openWeChat(context: Context) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // Needed when context is not an Activity. The explicit component makes startActivity
            // throw if that app is missing, and the catch reports it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showShort("请安装微信后重试")
        }
    }

    fun openQqChat(context: Context, qq: String) {
        try {
            val qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=$qq"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl))
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("请安装QQ后重试")
        }
    }

    fun copyPhoneNumber(phoneNumber: String) {
        try {
            ClipboardUtils.copyText(phoneNumber)
            ToastUtils.showShort("复制成功请前往电话拨号")
        } catch (e: Exception) {
        }
    }

    // 返回是否成功打开
    fun openLink(context: Context, url: String): Boolean {
        // False comes only from startActivity throwing, for example when no installed app handles
        // the URI.
        return try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
