/*
 * Robolectric tests that seed a local API server with tasks, open MainActivity and tap rows of the
 * home task list. setUp resets the stored config and the static click debounce, starts the server
 * and waits until the list shows rows, keeping its RecyclerView in rv. Each test taps rows through
 * click() and takes the activities that were started through started(). It then checks the
 * server's recorded requests, copy reports and events, polling with AppRun.waitUntil for the ones
 * sent in the background.
 */
package com.tools.qutaomi

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.utils.AppPrefs
import com.blankj.utilcode.util.SPUtils
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.parser.CutTaskParser
import com.tools.qutaomi.ui.activity.MainActivity
import com.tools.qutaomi.ui.activity.WebViewActivity
import com.tools.qutaomi.ui.fragment.HomeListNewFragment
import com.tools.qutaomi.ui.home.HomeFragment
import com.tools.qutaomi.utils.ClickHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * A tall screen, so every row the tests reach by index is laid out as a child of the RecyclerView.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class TaskListTest {

    /**
     * Positions 0 to 4 are tasks 1 to 5 and position 5 is task 8; task 6 (other region) and task 7
     * (category 9) must be absent from the list.
     */
    private val seed = """{"categories":[{"id":5,"name":"兼职"}],"tasks":[
        {"id":1,"category_id":5,"title":"外链","is_outerlink":1,"outerlink_text":"http://o.test/p?a=1"},
        {"id":2,"category_id":5,"title":"广告","is_ad":1,"ad_visit_way":2,"ad_link":"http://ad.test/x","outerlink_text":""},
        {"id":3,"category_id":5,"title":"内广","is_ad":1,"ad_visit_way":1,"ad_link":"http://ad.test/in","outerlink_text":""},
        {"id":4,"category_id":5,"title":"联系","contact_list_open":1,"contact_type":3,"contact_number":"13800000000"},
        {"id":5,"category_id":5,"title":"详情","service_region":"北京市","details_url":"http://d.test/5"},
        {"id":6,"category_id":5,"title":"外地","service_region":"上海市"},
        {"id":7,"category_id":9,"title":"别类"},
        {"id":8,"category_id":5,"title":"无号","contact_list_open":1}]}"""

    private lateinit var server: ApiServer
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var rv: RecyclerView

    @Before
    fun setUp() {
        SPUtils.getInstance(AppPrefs.CONFIG_FILE_NAME).clear()
        // lastClickTime is static and outlives a test; resetting it stops a click from an earlier
        // test from counting as recent.
        ClickHelper::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -500L)
        // Set before the server and activity start; the tasks request is expected to carry it as
        // service_region.
        AppPrefs.setLocationCity("北京市")
        server = AppRun.startServer(seed)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppRun.waitUntil("the task rows") {
            val home = main.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            val list = home.childFragmentManager.fragments.filterIsInstance<HomeListNewFragment>().firstOrNull()
            // Elvis binds tighter than >, so this reads (childCount ?: 0) > 0, which is false
            // until the fragment, its view and at least one row exist.
            list?.view?.findViewById<RecyclerView>(R.id.rv)?.also { rv = it }?.childCount ?: 0 > 0
        }
    }

    @After
    fun tearDown() {
        main.pause().stop().destroy()
        server.stop()
    }

    private fun click(position: Int) {
        // Advancing the clock 600 ms first takes each click out of the debounce window that
        // swallows the unadvanced click in the second test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call takes the next started intent off the shadow's queue, giving null once none is
     * left.
     */
    private fun started(): Intent = shadowOf(main.get()).nextStartedActivity

    @Test
    fun tag4LoadsCategoryRowsAndEachKindOpensItsPage() {
        val titles = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_title).text }
        assertEquals(listOf("外链", "广告", "内广", "联系", "详情", "无号"), titles)
        assertTrue(server.requests().any { it["path"] == "tasks" && it["categroy_id"] == "5" && it["service_region"] == "北京市" })

        click(0)
        val deviceId = AppPrefs.getUniqueDeviceId()
        assertTrue(deviceId.isNotEmpty())
        started().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // The outer link already has a query, so task_id and device_id follow with &; the ad
            // link below has none and gets ?.
            assertEquals("http://o.test/p?a=1&task_id=1&device_id=$deviceId", it.dataString)
        }
        click(1)
        assertEquals("http://ad.test/x?task_id=2&device_id=$deviceId", started().dataString)
        click(2)
        // Visit way 1 opens the in-app WebViewActivity with only is_ad=1 added and no task or
        // device id.
        started().let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals("http://ad.test/in?is_ad=1", it.getStringExtra("url"))
        }

        click(3)
        AppRun.waitUntil("the contact dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("手机号:13800000000", dialog.findViewById<TextView>(R.id.tv_fs).text)
        dialog.findViewById<TextView>(R.id.tv_oks).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("13800000000", clipboard.primaryClip!!.getItemAt(0).text)
        AppRun.waitUntil("the copy report") { server.copyActivations().map { it["task_id"] } == listOf("4") }

        click(4)
        assertEquals("http://d.test/5", started().getStringExtra("url"))
        // Only the contact and detail rows are recorded, newest first: task 5 was opened after
        // task 4.
        assertEquals(listOf(5, 4), CutTaskParser.parse(1).map { it.id })
        AppRun.waitUntil("the click events") {
            server.events().filter { it["event_id"] == "home_click_list_event" && it["category_id"] == "5" }
                .map { it["task_id"] }.toSet() == setOf("1", "2", "3", "4", "5")
        }
    }

    @Test
    fun secondClickWithinHalfASecondAndClosingTheDialogDoNothing() {
        click(0)
        // Clicked without advancing the clock, so it falls inside the debounce after row 0 and
        // starts nothing.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        started()
        assertNull(shadowOf(main.get()).nextStartedActivity)

        click(3)
        AppRun.waitUntil("the contact dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_ts).performClick()
        click(4)
        // Three events, for tasks 1, 4 and 5, because the debounced click on row 1 sent none.
        AppRun.waitUntil("the click events") { server.events().count { it["event_id"] == "home_click_list_event" } == 3 }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(server.copyActivations().isEmpty())
        // Task 4 is recorded even though its dialog was closed without copying.
        assertEquals(listOf(5, 4), CutTaskParser.parse(1).map { it.id })
    }

    @Test
    fun aContactRowWhoseDetailHasNoNumberOpensNoDialog() {
        // Position 5 is task 8, which has contact_list_open but no contact_number in the seed.
        click(5)
        AppRun.waitUntil("the detail answer") {
            // Waits until the detail request has been seen and OkHttp has no call still running,
            // so the answer has arrived.
            server.requests().any { it["path"] == "tasks/8" } && HttpHelper.client.dispatcher.runningCallsCount() == 0
        }
        // Runs the main-thread callbacks that handle the detail answer before checking that no
        // dialog was made.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
