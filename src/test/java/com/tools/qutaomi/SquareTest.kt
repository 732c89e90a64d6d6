/*
 * Tests the square list, MediaListFragment, shown on the second page of MainActivity, against a
 * local ApiServer seeded with squares, banners and tasks. openSquare creates the activity and
 * switches the ViewPager to page 1 before the remaining lifecycle steps, then waits until rows are
 * both loaded and laid out. Banner taps are checked through the intents Robolectric records and
 * the events the server logs. A simulated pull-down drag checks that a refresh replaces the data
 * without adding the header twice.
 */
package com.tools.qutaomi

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apiserver.ApiServer
import app.utils.AppPrefs
import com.blankj.utilcode.util.SPUtils
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.ui.activity.MainActivity
import com.tools.qutaomi.ui.activity.SearchActivity
import com.tools.qutaomi.ui.activity.WebViewActivity
import com.tools.qutaomi.ui.fragment.MediaListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SquareTest {

    private var server: ApiServer? = null

    @Before
    fun clearPrefs() = SPUtils.getInstance("config_xml").clear()

    @After
    fun stop() = server?.stop() ?: Unit

    private fun openSquare(seed: String): Pair<MainActivity, MediaListFragment> {
        server = AppRun.startServer(seed)
        // Only create() runs here, so the page can be switched before start and resume.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val main = controller.get()
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        controller.start().postCreate(null).resume().visible()
        val square = main.supportFragmentManager.fragments.filterIsInstance<MediaListFragment>().single()
        val rv = square.requireView().findViewById<RecyclerView>(R.id.rv)
        // Rows must be in the adapter and also laid out, because tests click their view holders.
        AppRun.waitUntil("the square rows") { square.adapter.data.isNotEmpty() && rv.childCount > 0 }
        return main to square
    }

    /**
     * Presses 10 pixels below the top, moves down by dy in ten steps 10 ms apart, then releases.
     * The one-second idle lets the refresh animation and its request finish.
     */
    private fun pullDown(srl: View, dy: Float = 400f) {
        val x = srl.width / 2f
        val y = 10f
        val t = SystemClock.uptimeMillis()
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0))
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun titles(square: MediaListFragment) = square.adapter.data.map { it.title }

    @Test
    fun bannersOpenTheirTargetsAndRowsShowUnderOneHotTitle() {
        val (main, square) = openSquare("""{"squares":[{"id":201,"title":"周末兼职分享"},{"id":202,"title":"试玩心得"}],
            "banners":[{"id":1,"type":1,"value":"https://l.example/a"},{"id":2,"type":1,"value":"https://l.example/b?x=1"},
            {"id":3,"type":2,"value":"兼职"},{"id":4,"type":3,"value":"https://w.example/p"}]}""")
        assertEquals(listOf("周末兼职分享", "试玩心得"), titles(square))
        // The header holds exactly two children: the hot-recommend title and the banner row.
        val header = square.adapter.headerLayout!!
        assertEquals(2, header.childCount)
        assertEquals(main.getString(R.string.hot_recommend), header.findViewById<TextView>(R.id.tv_hot_recommend).text)
        val banners = header.findViewById<LinearLayout>(R.id.banners_layout)
        assertEquals(4, banners.childCount)

        // Taps each banner in turn and collects the intent it started, in banner order.
        val started = (0 until 4).map {
            banners.getChildAt(it).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(main).nextStartedActivity
        }
        val device = AppPrefs.getUniqueDeviceId()
        assertEquals(Intent.ACTION_VIEW, started[0].action)
        // Type 1 banners open in a browser with banner_id, device_id and banner_type appended,
        // after ? when the link has no query and after & when it does.
        assertEquals("https://l.example/a?banner_id=1&device_id=$device&banner_type=1", started[0].dataString)
        assertEquals("https://l.example/b?x=1&banner_id=2&device_id=$device&banner_type=1", started[1].dataString)
        // A type 2 banner opens search with its value as the keyword; a type 3 banner opens the
        // web view with its value as the url.
        assertEquals(SearchActivity::class.java.name, started[2].component!!.className)
        assertEquals("兼职", started[2].getStringExtra("keyword"))
        assertEquals(3, started[2].getIntExtra("banner_id", 0))
        assertEquals(2, started[2].getIntExtra("banner_type", 0))
        assertEquals(WebViewActivity::class.java.name, started[3].component!!.className)
        assertEquals("https://w.example/p", started[3].getStringExtra("url"))
        assertEquals(4, started[3].getIntExtra("banner_id", 0))
        assertEquals(3, started[3].getIntExtra("banner_type", 0))
        AppRun.waitUntil("the banner events") { server!!.events().size == 4 }
        // Each tap logs one square_click_banner_event with the banner id and type; they are
        // compared as a set, so their order does not matter.
        assertEquals(setOf("1" to "1", "2" to "1", "3" to "2", "4" to "3"),
            server!!.events().map { assertEquals("square_click_banner_event", it["event_id"]); it["banner_id"] to it["type"] }.toSet())

        // Keeps the first row object so the wait can detect the refresh by identity, since the
        // refreshed rows have the same titles.
        val before = square.adapter.data.first()
        pullDown(square.requireView().findViewById(R.id.srl))
        AppRun.waitUntil("the refresh") { square.adapter.data.first() !== before }
        // After the refresh the header still has two children and four banners, so reloading did
        // not add them a second time.
        assertEquals(2, header.childCount)
        assertEquals(4, banners.childCount)
        assertEquals(listOf("周末兼职分享", "试玩心得"), titles(square))
    }

    @Test
    fun withoutBannersRowsShowWithNoHeader() {
        val (_, square) = openSquare("""{"squares":[{"id":201,"title":"周末兼职分享"}]}""")
        assertEquals(listOf("周末兼职分享"), titles(square))
        // Without banners no header layout is added at all.
        assertEquals(0, square.adapter.headerLayoutCount)
    }

    @Test
    fun aContactRowWhoseDetailHasNoNumberOpensNoDialog() {
        // The detail for task 201 carries no contact number, even though the row has its contact
        // list open.
        val (_, square) = openSquare("""{"squares":[{"id":201,"title":"无号","contact_list_open":1}],"tasks":[{"id":201}]}""")
        square.requireView().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppRun.waitUntil("the detail answer") {
            // Waits until the detail was requested and OkHttp has no running calls, so its answer
            // has been delivered before the dialog check.
            server!!.requests().any { it["path"] == "tasks/201" } && HttpHelper.client.dispatcher.runningCallsCount() == 0
        }
        // Drains any UI work the response posted before checking that no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
