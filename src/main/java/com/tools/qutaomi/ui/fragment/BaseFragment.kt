/*
 * Base for fragments that load one value of type T behind layout_base's loading, error and content
 * layers. onCreateView inflates layout_base with the subclass's toolbar and child layouts.
 * onViewCreated sets up the request layers and calls initData. The first onResume after each new
 * view calls onLazyInitView, which by default runs requestData; that sends the subclass's
 * sendRequest under getRequestTag and passes a result to setData. When useEventBus is true, the
 * fragment receives ObjMessage posts on the main thread through dispatchMessageEvent. Requests
 * under the tag are cancelled when the view goes.
 */
package com.tools.qutaomi.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.tools.qutaomi.R
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.model.ObjMessage
import com.tools.qutaomi.ui.activity.requestBehindLayers
import com.tools.qutaomi.ui.activity.setUpBaseLayout
import com.tools.qutaomi.ui.activity.setUpRequestLayers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment<T> : Fragment() {

    lateinit var _mActivity: AppCompatActivity

    /**
     * Reset in onDestroyView, so a view that is created again, for example one returning from the
     * back stack, loads again on its next resume.
     */
    private var lazyInitDone = false
    /**
     * Kept from onViewCreated because onLazyInitView runs later, in onResume.
     */
    private var savedState: Bundle? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not an AppCompatActivity makes this cast throw ClassCastException.
        _mActivity = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (useEventBus()) EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.layout_base, container, false)
        // The toolbar's back action finishes the whole host activity rather than popping only this
        // fragment.
        setUpBaseLayout(root, toolBarLayoutResID(), childLayoutResID()) { _mActivity.finish() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedState = savedInstanceState
        setUpRequestLayers(view) { requestData() }
        initData()
    }

    override fun onResume() {
        super.onResume()
        // The first time this view is shown.
        if (!lazyInitDone) {
            lazyInitDone = true
            onLazyInitView(savedState)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(obj: ObjMessage) {
        dispatchMessageEvent(obj)
    }

    open fun dispatchMessageEvent(obj: ObjMessage) {
    }

    open fun toolBarLayoutResID(): Int? = null

    open fun childLayoutResID(): Int? = null

    open fun onLazyInitView(savedInstanceState: Bundle?) {
        requestData()
    }

    /** The request behind layout_base's loading layer; on error, a tap on the error layer calls this again. */
    open fun requestData() = requestBehindLayers(requireView(), { success, error -> sendRequest(getRequestTag(), success, error) }, ::setData)

    open fun useEventBus(): Boolean = false

    /**
     * The class name joined with this instance's hashCode, so cancelTag in onDestroyView reaches
     * only this fragment's requests. Subclasses that override it must return the same value each
     * time, or the cancel misses.
     */
    open fun getRequestTag(): String = javaClass.name + hashCode()

    abstract fun initData()

    abstract fun sendRequest(tag: String, success: (T?) -> Unit, error: () -> Unit)

    abstract fun setData(data: T)

    override fun onDestroyView() {
        // Requests sent under this fragment's tag are cancelled as the view their answers would
        // fill goes away.
        HttpHelper.cancelTag(getRequestTag())
        lazyInitDone = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Registration happened only if useEventBus returned true, so the check keeps unregister
        // from running for a fragment that never registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
