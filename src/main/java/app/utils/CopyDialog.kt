/*
 * Shows a confirm dialog for copying a contact string, and reports copy events to the server.
 * showCopyDialog inflates the layout, shows the dialog, and then sizes its window and fills its
 * texts. The confirm button copies contact, dismisses the dialog and runs the caller's block,
 * while the close row only dismisses. reportTaskCopy works apart from the dialog: it posts
 * activate/copy on every call, and copy only for a logged-in user, each with a callback that only
 * logs.
 */
package app.utils

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.R
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.model.LzyResponse
import com.tools.qutaomi.model.SimpleResponse
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ConvertUtils
import com.lzy.okgo.model.Response

object CopyDialog {

    /**
     * Shows a non-cancellable dialog. label names the kind of contact and contact is the text that
     * gets copied. Confirming copies contact, dismisses the dialog, then runs block.
     */
    fun showCopyDialog(
        context: Context,
        title:String, label:String?, contact:String?, block:() -> Unit
    ) {
        // Horizontal inset for the decor view. With the MATCH_PARENT width set below, the dialog
        // spans the screen width less this amount on each side.
        val padding = ConvertUtils.dp2px(28f)
        val dialog = Dialog(context, R.style.DialogTheme)
        val view = View.inflate(dialog.context, R.layout.dialog_copy_new_layout, null)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()

        val window = dialog.window
        // When the window is null, the dialog keeps the size its theme gives it.
        if (window != null) {
            window.decorView.setPadding(padding, 0, padding, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }

        // 公众号与其他类型显示不同内容
        if (label.equals("添加公众号")) {
            // The fixed public-account label puts contact inside a follow prompt. Any other label,
            // including null, takes the else branch, which shows label and contact joined by a
            // colon under an add button.
            dialog.findViewById<TextView?>(R.id.tv_fs)?.text = "添加公众号 $contact 领取任务"
            dialog.findViewById<TextView?>(R.id.tv_oks)?.text = "一键关注"
        } else {
            dialog.findViewById<TextView?>(R.id.tv_fs)?.text = "${label}:${contact}"
            dialog.findViewById<TextView?>(R.id.tv_oks)?.text = "一键添加"
        }

        dialog.findViewById<TextView?>(R.id.tv_title)?.text = title

        // 复制内容并执行回调
        dialog.findViewById<TextView?>(R.id.tv_oks)?.setOnClickListener(
            CopyClickListener( dialog,padding, label, contact, title, context, block)
        )

        // 取消弹窗按钮
        dialog.findViewById<LinearLayout?>(R.id.ll_ts)?.setOnClickListener(
            DismissClickListener(  dialog)
        )
    }


    /**
     * 上报复制任务
     */
    fun reportTaskCopy(taskId: Int) {
        // Sent on every call, whatever the login state. Its params hold only task_id.
        HttpHelper.post("activate/copy", CopyActivateCallback(), params = HttpHelper.createParams().apply {
            put("task_id", taskId)
        })

        // 已登录需上报复制任务
        if (UserManager.isLogin()) {
            HttpHelper.post("copy", CopyCallback(), params = HttpHelper.createParams().apply {
                put("task_id", taskId)
            })
        }
    }

    // 复制上报请求回调
    internal class CopyCallback : JsonCallback<LzyResponse<Boolean>>() {
        /**
         * A failure is only logged. Nothing retries the request and nothing is shown to the user.
         */
        override fun onError(response: Response<LzyResponse<Boolean>>?) {
            LogUtils.d("打印错误日志 接口名字copy： " + response?.exception)
        }

        override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {

        }
    }

    // 复制上报请求回调
    internal class CopyActivateCallback : JsonCallback<SimpleResponse>() {
        override fun onError(response: Response<SimpleResponse>?) {
            LogUtils.d("打印错误日志 接口名字activate/copy： " + response?.exception)
        }

        override fun onSuccess(response: Response<SimpleResponse>?) {
            LogUtils.d("打印成功日志 接口名字activate/copy： " + response?.body()?.status.toString())
        }
    }

    internal class CopyClickListener(private val dialog: Dialog, private val padding:Int, private val label:String?,private val contact:String?,private val title:String,private val context: Context,private val block: () -> Unit) : View.OnClickListener {

        override fun onClick(view: View?) {
            // The dialog is dismissed before block runs, so block finds it closed. If the
            // clipboard service is null, the copy is skipped, but dismissal and block still
            // happen.
            val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            manager?.setText(contact)
            dialog.dismiss()
            block()
        }
    }

    /**
     * Bound to the close row. Because setCancelable(false) turns off back presses and outside
     * touches, this row and the confirm button are the only ways to close the dialog.
     */
    internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }
}
