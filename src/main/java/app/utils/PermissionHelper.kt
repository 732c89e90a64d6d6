/*
 * Requests runtime permissions through the library's PermissionUtils and routes the outcome to
 * three caller callbacks. PermissionCallback reports full grants and hands back denials. On
 * permanent denials it either shows a toast or opens a non-cancellable dialog whose positive
 * button goes to the app's system settings page. The message string serves as the toast text after
 * denials and after cancelling that dialog, and it is skipped when empty.
 */
package app.utils

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.blankj.utilcode.util.PermissionUtils
import com.tools.qutaomi.R
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils

object PermissionHelper {

    @SuppressLint("WrongConstant")
    fun requestPermissions(context: Context, describe: String, message: String, permissions: Array<String>, granted:()->Unit, denied:(List<String>)->Unit, deniedForever:(List<String>, List<String>)->Unit) {
        // Each call builds a new callback holding this request's arguments, so each request keeps
        // its own.
        PermissionUtils.permission(*permissions).callback(PermissionCallback(permissions, granted, deniedForever, message, context, describe, denied)).request()
    }

    fun showPermissionDialog(context: Context, describe: String, message: String) {
        AlertDialog.Builder(context, R.style.PermissionDialogStyle)
                .setTitle(StringUtils.getString(R.string.apply_Permissions_text))
                .setMessage("“" + StringUtils.getString(R.string.app_name) + "”" + StringUtils.getString(R.string.apply_Permissions_tips_text) + "\n" + describe)
                .setPositiveButton(StringUtils.getString(R.string.apply_go_text), PermissionHelper.GoSettingsClickListener).setNegativeButton(StringUtils.getString(R.string.cancel), PermissionHelper.MessageClickListener(message))
                .setCancelable(false).create().show()
    }

    internal class PermissionCallback(private val permissions: Array<String>, private val grantedAction: () -> Unit, private val deniedForeverAction: (List<String>, List<String>) -> Unit, private val message: String, private val context: Context, private val describe: String, private val deniedAction: (List<String>) -> Unit) : PermissionUtils.FullCallback {
        override fun onGranted(granted: List<String>) {
            // granted runs only when every requested permission came back granted. Asking for two
            // and getting one compares 2 with 1 and skips it. DebugLog.log discards its arguments.
            if (permissions.size == granted.size) {
                grantedAction()
            }
            DebugLog.log("granted = $granted")
        }

        override fun onDenied(deniedForever: List<String>, denied: List<String>) {
            DebugLog.log("denied = $denied" + ",deniedForever = " + deniedForever)
            // deniedForeverAction always runs first on this branch, and then the list sizes pick
            // the follow-up. Denied [A, B] with deniedForever [A] gives 1 < 2 and only shows the
            // toast. Equal sizes, such as [A] and [A], open the settings dialog.
            if (deniedForever.size > 0) {
                deniedForeverAction(deniedForever, denied)
                if (deniedForever.size < denied.size) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showShort(message)
                    }
                } else {
                    showPermissionDialog(context, describe, message)
                }
            } else {
                deniedAction(denied)
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showShort(message)
                }
            }
        }
    }

    object GoSettingsClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // A single stateless object, so every dialog shares this one listener.
            PermissionUtils.launchAppDetailsSettings()
        }
    }

    internal class MessageClickListener(private val message: String) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showShort(message)
            }
        }
    }
}
