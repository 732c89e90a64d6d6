/*
 * Exercises the follows list, the task log and the business contact screen against a local
 * ApiServer that each test seeds itself. start launches the new server first, then stops the
 * previous one and keeps the new one, so the After hook stops whichever server came last. The
 * follows test signs in through LoginHelper and posts follows with HttpHelper and a JsonCallback.
 * It waits on counters bumped by those callbacks before opening the list. The task log instead
 * shows tasks saved locally through HistoryHelper, and clicks are checked through the intents
 * Robolectric records.
 */
package com.tools.qutaomi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.utils.AppPrefs
import app.utils.UserManager
import com.blankj.utilcode.util.SPUtils
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tools.qutaomi.data.HistoryHelper
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.model.CutTaskModel
import com.tools.qutaomi.model.LzyResponse
import com.tools.qutaomi.model.TaskModel
import com.tools.qutaomi.ui.activity.BaseRefreshActivity
import com.tools.qutaomi.ui.activity.BusinessActivity
import com.tools.qutaomi.ui.activity.CollectActivity
import com.tools.qutaomi.ui.activity.TaskLogActivity
import com.tools.qutaomi.utils.LoginHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyScreensTest {

    /**
     * Nullable, so the After hook still works when a test never started a server.
     */
    private var server: ApiServer? = null

    @Before
    fun clearPrefs() = SPUtils.getInstance("config_xml").clear()

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * The new server is started before the old one is stopped, so during a loop two servers exist
     * briefly.
     */
    private fun start(seed: String) = AppRun.startServer(seed).also { server?.stop(); server = it }

    /**
     * Casts every adapter item to CutTaskModel; a screen holding any other item type would throw
     * here.
     */
    private fun titles(activity: BaseRefreshActivity<*, *>) =
        activity.adapter.data.map { (it as CutTaskModel).title }

    /**
     * Loading counts as done once the request layer is gone, whether rows or the error layer
     * followed.
     */
    private fun loaded(activity: Activity) =
        activity.findViewById<View>(R.id.request_layout).visibility == View.GONE

    @Test
    fun myFollowsListTheSignedInTokensTasks() {
        val server = start("""{"tasks":[{"id":1,"title":"One"},
            {"id":2,"title":"Two","is_outerlink":1,"outerlink_text":"https://o.example/t?a=1"},{"id":3,"title":"Three"}]}""")
        // Opened before sign-in, the list finishes loading with the error layer shown instead of
        // rows.
        val signedOut = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        AppRun.waitUntil("the refused signed-out list") { loaded(signedOut) }
        assertEquals(View.VISIBLE, signedOut.findViewById<View>(R.id.request_error_layout).visibility)

        var signedIn = false
        LoginHelper.toLogin { signedIn = true }
        AppRun.waitUntil("sign-in") { signedIn }
        var followed = 0
        // Follows are posted one at a time, task 3 then task 2, and each success is awaited before
        // the next. The server therefore sees them in that order, and the list comes back as
        // Three, Two.
        for (id in listOf(3, 2)) {
            // expected is fixed per pass: 1 after following task 3, and 2 after task 2.
            val expected = followed + 1
            HttpHelper.post("follow", object : JsonCallback<LzyResponse<Boolean>>() {
                override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {
                    followed++
                }
            }, null, HttpHelper.createParams().apply { put("task_id", id) })
            AppRun.waitUntil("the follow of $id") { followed == expected }
        }

        val collect = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        AppRun.waitUntil("my follows") { collect.adapter.data.isNotEmpty() }
        assertEquals(listOf("Three", "Two"), titles(collect))
        // The latest myFollow call must carry the signed-in token and ask for page 1 with 10 items
        // per page.
        val call = server.requests().last { it["path"] == "myFollow" }
        assertEquals(listOf(UserManager.getToken(), "1", "10"), listOf(call["authorization"], call["page"], call["page_size"]))

        val rv = collect.findViewById<RecyclerView>(R.id.rv)
        // Row 1 is task 2, the outer-link task, so the click starts a view intent rather than an
        // app screen.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = shadowOf(collect).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The opened link is the stored link with task_id and device_id appended after its
        // existing query, joined by &.
        assertEquals("https://o.example/t?a=1&task_id=2&device_id=${AppPrefs.getUniqueDeviceId()}", opened.dataString)
    }

    @Test
    fun taskLogPagesTheSavedTasksNewestFirst() {
        val server = start("{}")
        // Thirteen saves with id 1 repeated last. The expected order shows the repeat moving to
        // the front instead of adding a row, which leaves twelve distinct tasks.
        for (id in listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1)) {
            HistoryHelper.save(TaskModel().apply {
                this.id = id
                title = "T$id"
                tags = listOf(TaskModel.TagsBean().apply { name = "tag$id" })
            })
        }
        val log = Robolectric.buildActivity(TaskLogActivity::class.java).setup().get()
        AppRun.waitUntil("the first page") { log.adapter.data.isNotEmpty() }
        // The first page holds ten tasks, newest first: 1, then 12 down to 4.
        assertEquals(listOf(1, 12, 11, 10, 9, 8, 7, 6, 5, 4).map { "T$it" }, titles(log))
        // Opening the log first sends a request whose path is task_log_event.
        assertEquals("task_log_event", server.requests()[0]["path"])
        val row = log.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("tag1", (row.findViewById<LinearLayout>(R.id.tags).getChildAt(0) as TextView).text)

        // autoLoadMore asks for the next page; idling one second of simulated time lets its
        // animation and delayed callbacks run.
        log.findViewById<SmartRefreshLayout>(R.id.srl).autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppRun.waitUntil("the second page") { log.adapter.data.size > 10 }
        // The second page holds the remaining two tasks, 3 then 2, and task 1 does not appear
        // again.
        assertEquals(listOf("T3", "T2"), titles(log).drop(10))
    }

    @Test
    fun businessContactShowsTheNumberAndTheIconOfItsType() {
        // Each contact type is paired with the drawable the screen must show for it, and each pass
        // seeds a new server with that type.
        for ((type, icon) in listOf(1 to R.drawable.ic_wechat, 2 to R.drawable.ic_qq, 3 to R.drawable.ic_phone)) {
            start("""{"contact":{"number":"kf$type","icon":"","type":$type}}""")
            val business = Robolectric.buildActivity(BusinessActivity::class.java).setup().get()
            AppRun.waitUntil("the contact") { loaded(business) }
            assertEquals("kf$type", business.findViewById<TextView>(R.id.tv_contact).text.toString())
            val drawable = business.findViewById<ImageView>(R.id.iv_icon).drawable
            // createdFromResId reports which drawable resource the image view was given.
            assertEquals(icon, shadowOf(drawable).createdFromResId)
        }
    }
}
