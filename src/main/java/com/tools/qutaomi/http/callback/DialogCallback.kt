/*
 * Pairs HttpHelper's call lifecycle with a modal spinner: onStart builds and shows a bare,
 * transparent dialog, and onFinish clears and dismisses it. The dialog field is the only state, so
 * one callback object shows at most one dialog at a time.
 */
package com.tools.qutaomi.http.callback

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import com.lzy.okgo.request.base.Request

/**
 * A JsonCallback that shows a progress dialog over the activity from onStart until onFinish. No
 * dialog is shown when the activity is already finishing, and none is dismissed once it is
 * destroyed.
 */
abstract class DialogCallback<T>(private val activity: Activity) : JsonCallback<T>() {

    private var dialog: Dialog? = null

    override fun onStart(request: Request<T, out Request<*, *>>?) {
        super.onStart(request)
        // If a dialog is already set, this callback was started again, so the existing dialog is
        // kept.
        if (activity.isFinishing || activity.isDestroyed || dialog != null) {
            return
        }
        val progressDialog = Dialog(activity)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(ProgressBar(activity))
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        dialog = progressDialog
    }

    override fun onFinish() {
        super.onFinish()
        val shown = dialog ?: return
        // Cleared before dismissing, so a later onStart can show a new dialog even if dismiss
        // throws.
        dialog = null
        if (shown.isShowing && !activity.isDestroyed) {
            try {
                shown.dismiss()
            } catch (e: IllegalArgumentException) {
                // The window was already detached from the activity.
            }
        }
    }
}
