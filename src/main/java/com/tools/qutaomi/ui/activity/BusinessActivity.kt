/*
 * Shows one contact entry on a screen built from the toolbar and business layouts. sendRequest
 * fetches the "contact" endpoint and wraps the given success and error lambdas in ContactCallback.
 * That callback unwraps the LzyResponse envelope and passes the ContactModel on. setData then
 * fills in the number text and the icon.
 */
package com.tools.qutaomi.ui.activity

import android.text.TextUtils
import com.lzy.okgo.model.Response
import com.tools.qutaomi.R
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.model.ContactModel
import com.tools.qutaomi.model.LzyResponse
import app.utils.ImageLoader
import android.widget.ImageView
import android.widget.TextView

class BusinessActivity : BaseActivity<ContactModel>() {

    override fun toolBarLayoutResID(): Int = R.layout.toolbar_layout

    override fun childLayoutResID(): Int = R.layout.activity_business

    override fun initData() {
        setTitle(getString(R.string.business_text))
    }

    override fun setData(data: ContactModel) {

        findViewById<TextView>(R.id.tv_contact)?.text=data.number

        // An empty or null icon URL falls back to a bundled drawable picked by type: 1 gives
        // WeChat, 2 gives QQ, and any other value, such as 3, gives the phone icon.
        if (TextUtils.isEmpty(data.icon)){
            findViewById<ImageView>(R.id.iv_icon).setImageResource(when(data.type){
                1 -> R.drawable.ic_wechat
                2 -> R.drawable.ic_qq
                else -> R.drawable.ic_phone
            })
        }else{
            // A non-empty icon is loaded from its URL into the same ImageView that the fallback
            // branch would use.
            ImageLoader.load(this,data.icon,imageView = findViewById(R.id.iv_icon))
        }

    }

    override fun sendRequest(tag: String, success: (ContactModel?) -> Unit, error: () -> Unit) {
        HttpHelper.get("contact",ContactCallback(success, error))
    }

    class ContactCallback(private val success: (ContactModel?) -> Unit, private val error: () -> Unit) : JsonCallback<LzyResponse<ContactModel>>(){
        override fun onSuccess(response: Response<LzyResponse<ContactModel>>?) {
            // A null response or body becomes null here, so success must handle a missing
            // ContactModel.
            success.invoke(response?.body()?.data)
        }

        override fun onError(response: Response<LzyResponse<ContactModel>>?) {
            // The failed response is not passed on, so the error lambda gets no details about the
            // failure.
            error.invoke()
        }
    }
}
