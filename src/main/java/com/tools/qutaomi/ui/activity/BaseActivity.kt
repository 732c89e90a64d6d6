/*
 * Base screen that inflates layout_base, adds an optional toolbar and child layout into it, and
 * runs one tag-scoped request behind a loading layer and an error layer. onCreate fixes the order:
 * layout, status bar, retry hook, initData, and then the first request unless the subclass opts
 * out. The request tag ties the screen's calls to HttpHelper.cancelTag in onDestroy.
 */
package com.tools.qutaomi.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.tools.qutaomi.R
import com.tools.qutaomi.http.HttpHelper

abstract class BaseActivity<T> : AppCompatActivity() {

    private var titleView: TextView? = null

    /**
     * Looked up on each use; it resolves only after setContentView in onCreate.
     */
    private val baseView: View
        get() = findViewById(R.id.ll_base)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_base)
        // The toolbar's back icon finishes the screen. titleView stays null when there is no
        // toolbar.
        titleView = setUpBaseLayout(baseView, toolBarLayoutResID(), childLayoutResID()) { finish() }
            ?.findViewById(R.id.tv_title)
        initStatusBar()
        loadingReset()
        initData()
        if (useLoadingLayout()) startRequest()
    }

    /** setTitle(...) shows in the toolbar's tv_title. */
    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        titleView?.text = title
    }

    open fun toolBarLayoutResID(): Int? = null

    open fun childLayoutResID(): Int? = null

    open fun initStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
    }

    open fun loadingReset() = setUpRequestLayers(baseView) { startRequest() }

    private fun startRequest() = requestBehindLayers(baseView, { success, error -> sendRequest(getRequestTag(), success, error) }, ::setData)

    fun showLoading() = showRequestLayer(baseView, progress = true, error = false)

    fun hideLoading() = showRequestLayer(baseView, progress = false, error = false)

    fun showErrorLayout(@ColorRes colorRes: Int) = showRequestLayer(baseView, progress = false, error = true, errorColor = colorRes)

    /**
     * Class name plus identity hash, so two open instances of the same screen cancel only their
     * own calls.
     */
    open fun getRequestTag(): String = javaClass.name + hashCode()

    open fun useLoadingLayout(): Boolean = true

    abstract fun initData()

    abstract fun sendRequest(tag: String, success: (T?) -> Unit, error: () -> Unit)

    abstract fun setData(data: T)

    override fun onDestroy() {
        HttpHelper.cancelTag(getRequestTag())
        super.onDestroy()
    }
}
