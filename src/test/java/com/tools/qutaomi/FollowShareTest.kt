/*
 * Robolectric tests of a task row's follow and share actions, run against ApiServer seeded with
 * one category and one task. Before each test, the prefs are cleared, the server is started,
 * MainActivity is set up, and the test waits until HomeListNewFragment shows a row. Each test taps
 * tv_collect or tv_share on row 0. It then checks the row's model, the requests and events the
 * server recorded, and the intent that was started. After each test, the activity is torn down and
 * the server is stopped.
 */
package com.tools.qutaomi

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.utils.AppPrefs
import app.utils.EventHelper
import app.utils.UserManager
import com.blankj.utilcode.util.SPUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tools.qutaomi.model.ObjMessage
import com.tools.qutaomi.model.TaskModel
import com.tools.qutaomi.ui.activity.MainActivity
import com.tools.qutaomi.ui.fragment.HomeListNewFragment
import com.tools.qutaomi.ui.home.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FollowShareTest {

    /**
     * Task 1 in category 5 starts with follow_number 3 and forward_number 2. The assertions below
     * count up and down from these values and expect event pairs of "1" to "5".
     */
    private val seed = """{"categories":[{"id":5,"name":"兼职"}],"tasks":[{"id":1,"category_id":5,"merchant_id":8,
        "title":"发传单","introduce":"周末","share_url":"http://s.test/1","follow_number":3,"forward_number":2}]}"""

    private lateinit var server: ApiServer
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var list: HomeListNewFragment

    /**
     * Read fresh each time, because a reload puts new model objects in the adapter; the tests spot
     * a reload by a change of identity.
     */
    private val task: TaskModel get() = list.adapter.data[0]

    @Before
    fun setUp() {
        // With the prefs cleared no token is left from an earlier test, so the first tap on
        // tv_collect signs the device in.
        SPUtils.getInstance(AppPrefs.CONFIG_FILE_NAME).clear()
        server = AppRun.startServer(seed)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppRun.waitUntil("the task row") {
            val home = main.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            // Stores the list fragment in list as it searches. The elvis binds tighter than the
            // comparison, so a missing view counts as 0 rows.
            home.childFragmentManager.fragments.filterIsInstance<HomeListNewFragment>().firstOrNull()
                ?.also { list = it }?.view?.findViewById<RecyclerView>(R.id.rv)?.childCount ?: 0 > 0
        }
    }

    @After
    fun tearDown() {
        main.pause().stop().destroy()
        server.stop()
    }

    private fun tap(id: Int) {
        // The !! throws if row 0 is not laid out.
        val row = list.requireView().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!
        row.itemView.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits while time runs on, for the refresh layout's animated auto refresh. */
    private fun waitFor(what: String, done: () -> Boolean) = AppRun.waitUntil(what) {
        // idleFor moves the clock on by 100 ms on each pass, so delayed posts and animations run;
        // a plain idle does not advance time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    /** Reloads the list as HomeFragment's location flow does and returns the server's row. */
    private fun reload(): TaskModel {
        val old = task
        EventHelper.post(ObjMessage().apply { tag = 4 })
        // Done once row 0 holds a new object, which means the list was reloaded.
        AppRun.waitUntil("the reloaded row") { task !== old }
        return task
    }

    /**
     * Server events with the given event_id, each mapped to its task_id and category_id strings.
     */
    private fun events(id: String) = server.events().filter { it["event_id"] == id }.map { it["task_id"] to it["category_id"] }

    @Test
    fun signInThenFollowUnfollowAndShare() {
        val shown = task
        // The first tap only signs in. The list then reloads, and the follow state stays at 0 and
        // 3.
        tap(R.id.tv_collect)
        waitFor("the reload after sign-in") { task !== shown }
        val token = UserManager.getToken()
        assertTrue(UserManager.isLogin())
        assertEquals(AppPrefs.getUniqueDeviceId(), server.requests().single { it["path"] == "flashLogin" }["device_id"])
        // The last tasks request carries the token saved from the sign-in.
        assertEquals(token, server.requests().last { it["path"] == "tasks" }["authorization"])
        assertEquals(0 to 3, task.is_follow to task.follow_number)

        tap(R.id.tv_collect)
        AppRun.waitUntil("the follow") { task.is_follow == 1 }
        assertEquals(4, task.follow_number)
        // Exactly one follow request, a POST that carries the signed-in token.
        assertEquals(listOf("POST" to token), server.requests().filter { it["path"] == "follow" }.map { it["method"] to it["authorization"] })
        // The reload shows that the server kept the follow, not only the row.
        reload().let { assertEquals(1 to 4, it.is_follow to it.follow_number) }
        AppRun.waitUntil("the follow event") { events("home_click_follow_event") == listOf("1" to "5") }

        // A third tap unfollows, bringing the count back from 4 to 3.
        tap(R.id.tv_collect)
        AppRun.waitUntil("the unfollow") { task.is_follow == 0 }
        assertEquals(3, task.follow_number)
        reload().let { assertEquals(0 to 3, it.is_follow to it.follow_number) }

        tap(R.id.tv_share)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.tv_weChat)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Choosing WeChat closes the bottom sheet.
        assertFalse(sheet.isShowing)
        val sent = shadowOf(main.get()).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "com.tencent.mm", sent.action to sent.`package`)
        // The text is title, introduce and share_url from the seed, joined by newlines.
        assertEquals("发传单\n周末\nhttp://s.test/1", sent.getStringExtra(Intent.EXTRA_TEXT))
        // forward_number goes from the seeded 2 to 3, and the reload below shows that the server
        // counted it too.
        assertEquals(3, task.forward_number)
        AppRun.waitUntil("the forward events") {
            events("home_forward_wechat_friend") == listOf("1" to "5") && events("home_click_forward_event") == listOf("1" to "5")
        }
        assertEquals(3, reload().forward_number)
    }

    @Test
    fun aFollowTheServerRefusesLeavesTheRowAsItWas() {
        // A token the server never issued, so the follow request is refused.
        UserManager.saveToken("token-not-issued")
        tap(R.id.tv_collect)
        val progress = ShadowDialog.getLatestDialog()
        // The progress dialog closing marks the end of the follow request.
        AppRun.waitUntil("the refused follow") { !progress.isShowing }
        assertEquals(listOf("token-not-issued"), server.requests().filter { it["path"] == "follow" }.map { it["authorization"] })
        assertEquals(0 to 3, task.is_follow to task.follow_number)
        // A refused follow records no follow event.
        assertTrue(events("home_click_follow_event").isEmpty())
    }

    @Test
    fun withTheServerGoneFollowStaysUnchangedButTheForwardIsCountedLocally() {
        val shown = task
        tap(R.id.tv_collect)
        waitFor("the reload after sign-in") { task !== shown }
        // With the server stopped after sign-in, the next request fails.
        server.stop()

        tap(R.id.tv_collect)
        val progress = ShadowDialog.getLatestDialog()
        AppRun.waitUntil("the failed follow") { !progress.isShowing }
        assertEquals(0 to 3, task.is_follow to task.follow_number)

        tap(R.id.tv_share)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_qq)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("com.tencent.mobileqq", shadowOf(main.get()).nextStartedActivity.`package`)
        // The share still starts the QQ intent, and forward_number goes from 2 to 3 although the
        // server could not be reached.
        assertEquals(3, task.forward_number)
    }
}
