/*
 * Drives SearchActivity and its SearchResultFragment against a local ApiServer seeded with eleven
 * jobs and one outer-link task. open builds the activity from an intent and keeps both the
 * activity and the fragment. type enters a keyword, taps search and drains the looper. rowsAre
 * polls until the adapter ids and the rendered list agree. Paging is triggered by a simulated
 * upward drag on the refresh layout, and row clicks are read back as the next started intent.
 */
package com.tools.qutaomi

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.utils.AppPrefs
import com.blankj.utilcode.util.SPUtils
import com.tools.qutaomi.ui.activity.SearchActivity
import com.tools.qutaomi.ui.activity.WebViewActivity
import com.tools.qutaomi.ui.fragment.SearchResultFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private lateinit var server: ApiServer
    private lateinit var search: SearchActivity
    private lateinit var result: SearchResultFragment

    @Before
    fun setUp() {
        SPUtils.getInstance("config_xml").clear()
        // searchText belongs to SearchResultFragment rather than to an instance, so without this
        // reset the previous test's keyword would carry over.
        SearchResultFragment.searchText = ""
        // Eleven jobs, ids 1 to 11, so a first page of ten leaves exactly one for the second page.
        val jobs = (1..11).joinToString { """{"id":$it,"title":"兼职$it","details_url":"https://d.example/$it"}""" }
        server = AppRun.startServer("""{"tasks":[$jobs,
            {"id":21,"title":"试玩","is_outerlink":1,"outerlink_text":"https://o.example/t?a=1"}]}""")
    }

    @After
    fun stop() = server.stop()

    private fun open(intent: Intent) {
        search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        result = search.supportFragmentManager.findFragmentById(R.id.fl_result) as SearchResultFragment
    }

    private fun type(text: String) {
        search.findViewById<EditText>(R.id.et_search).setText(text)
        search.findViewById<View>(R.id.tv_search).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Waits for both the expected ids and at least one laid-out child, because clickRow needs view
     * holders.
     */
    private fun rowsAre(vararg ids: Int) = AppRun.waitUntil("rows ${ids.toList()}") {
        result.adapter.data.map { it.id } == ids.toList() && rv().childCount > 0
    }

    private fun rv() = result.requireView().findViewById<RecyclerView>(R.id.rv)

    private fun clickRow(position: Int): Intent {
        // Scrolling and idling first lets the list lay out the target row, so
        // findViewHolderForAdapterPosition can find it.
        rv().scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        rv().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(search).nextStartedActivity
    }

    /**
     * Fakes a finger drag. It presses 10 pixels above the bottom, makes ten moves of dy/10 each 10
     * ms apart, then releases at y+dy; the default -400 ends 400 pixels higher. The one-second
     * idle lets the load-more animation and request callbacks run.
     */
    private fun pullUp(srl: View, dy: Float = -400f) {
        val x = srl.width / 2f
        val y = srl.height - 10f
        val t = SystemClock.uptimeMillis()
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0))
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun logShown() = search.findViewById<LinearLayout>(R.id.ll_log_items).let { items ->
        (0 until items.childCount).map { (items.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun keywordPagesOpensRowLogsKeywordAndEmptyKeywordClears() {
        open(Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("keyword", "兼职").putExtra("banner_id", 3).putExtra("banner_type", 2))
        // The keyword extra starts a search at once; the first page holds ids 1 to 10, and the
        // search log stays hidden while results are shown.
        rowsAre(*(1..10).toList().toIntArray())
        assertEquals(View.GONE, search.findViewById<View>(R.id.ll_search_log).visibility)

        // Scrolling to the last loaded row puts the list at its end, so the drag loads more
        // instead of refreshing.
        rv().scrollToPosition(9)
        shadowOf(Looper.getMainLooper()).idle()
        pullUp(result.requireView().findViewById(R.id.srl))
        rowsAre(*(1..11).toList().toIntArray())
        // Exactly two search requests are expected, for page 1 and page 2.
        assertEquals(listOf("1", "2"), server.requests().filter { it["path"] == "search" }.map { it["page"] })

        // A plain row opens WebViewActivity with its details URL, passing on the banner extras
        // from the launching intent.
        val detail = clickRow(0)
        assertEquals(WebViewActivity::class.java.name, detail.component!!.className)
        assertEquals("https://d.example/1", detail.getStringExtra("url"))
        assertEquals(3, detail.getIntExtra("banner_id", 0))
        assertEquals(2, detail.getIntExtra("banner_type", 0))
        // Opening a row stores the current keyword in the search log and shows it.
        assertEquals(listOf("兼职"), AppPrefs.getSearchLogTasks())
        assertEquals(listOf("兼职"), logShown())
        AppRun.waitUntil("the click event") { server.events().any { it["event_id"] == "search_details_click_event" && it["task_id"] == "1" } }

        type("试玩")
        rowsAre(21)
        type("")
        // An empty keyword clears the results and brings the search log back.
        assertEquals(0, result.adapter.data.size)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.ll_search_log).visibility)
    }

    @Test
    fun outerLinkRowOpensLinkAndRepeatedKeywordMovesFirstInLog() {
        open(Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java))
        type("兼职1")
        // The rows are those whose titles contain the keyword, ids 1, 10 and 11, in the order the
        // server returns them.
        rowsAre(1, 10, 11)
        clickRow(0)
        type("试玩")
        rowsAre(21)
        val link = clickRow(0)
        assertEquals(Intent.ACTION_VIEW, link.action)
        // The outer link gets task_id and device_id appended after its existing query with &.
        assertEquals("https://o.example/t?a=1&task_id=21&device_id=${AppPrefs.getUniqueDeviceId()}", link.dataString)
        type("兼职1")
        rowsAre(1, 10, 11)
        clickRow(2)
        // Opening a row again under a keyword already in the log moves that keyword back to the
        // front.
        assertEquals(listOf("兼职1", "试玩"), logShown())
    }
}
