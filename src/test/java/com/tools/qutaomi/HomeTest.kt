/*
 * Drives MainActivity's home screen under Robolectric against a local ApiServer seeded with
 * categories and slides. The tests check the tabs, the banner, the located city and the search
 * link, and how the screen recovers when categories fail to load. setUp clears the prefs file,
 * resets HomeFragment.bound and grants location, then registers a real LocationService binder so
 * the activity's bindService reaches that exact object. Tests push a location fix by reading the
 * service's private callback by reflection and calling it directly, then drain the main looper
 * before asserting. tearDown reads both controller and server, so every test must assign them.
 */
package com.tools.qutaomi

import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import app.utils.AppPrefs
import com.blankj.utilcode.util.SPUtils
import com.flyco.tablayout.SlidingTabLayout
import com.tools.qutaomi.ui.activity.MainActivity
import com.tools.qutaomi.ui.activity.SearchActivity
import com.tools.qutaomi.ui.home.HomeFragment
import com.tools.qutaomi.utils.location.LocationService
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private lateinit var server: ApiServer
    private lateinit var service: LocationService
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // Clearing the prefs file keeps a city stored by an earlier test from carrying over into
        // this one.
        SPUtils.getInstance("config_xml").clear()
        // bound lives on HomeFragment itself rather than on an instance, so it outlives each test;
        // resetting it makes the later assertFalse reflect only this run.
        HomeFragment.bound = false
        AppRun.grantLocation()
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.setupService(LocationService::class.java)
        // Robolectric hands back this binder only for a matching component name, so the activity
        // binds to the same service object whose callback the test later reads.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, LocationService::class.java), service.onBind(null)
        )
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.stop()
    }

    private fun start(slides: String): MainActivity {
        server = AppRun.startServer(
            """{"categories": [{"id": 1, "name": "推荐"}, {"id": 2, "name": "兼职"}], "slides": $slides}"""
        )
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val tabs = main.findViewById<SlidingTabLayout>(R.id.tabs)
        // All three must hold before returning. Tabs prove the categories arrived, a slide request
        // proves the banner fetch was sent, and a non-null callback proves the screen registered
        // with the service, which locate() relies on.
        AppRun.waitUntil("the tabs") { tabs.tabCount > 0 && requests("slide") > 0 && locationCallback() != null }
        return main
    }

    /**
     * Counts recorded requests whose path entry equals the given path; the list is read fresh on
     * every poll.
     */
    private fun requests(path: String) = server.requests().count { it["path"] == path }

    /**
     * Reads the private callback field by reflection; it is null until something has set it on the
     * service.
     */
    private fun locationCallback() = LocationService::class.java.getDeclaredField("callback")
        .apply { isAccessible = true }.get(service) as LocationService.LocationCallback?

    private fun locate(city: String) =
        locationCallback()!!.onLocationChanged("", "", "30.27", "120.15", "中国", city, "")

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsTabsBannerLocatedCityAndOpensSearch() {
        val main = start("""[{"id": 401}, {"id": 402}]""")
        val tabs = main.findViewById<SlidingTabLayout>(R.id.tabs)
        assertEquals(listOf("推荐", "兼职"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        val banner = main.findViewById<Banner<*, *>>(R.id.banner)
        AppRun.waitUntil("the banner") { banner.adapter != null }
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(2, banner.realCount)

        locate("杭州市")
        // Drains whatever the callback posted to the main looper, so the stored and shown city can
        // be checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("杭州市", AppPrefs.getLocationCity())
        assertEquals("杭州市", text(main, R.id.tv_location))
        // The flag is expected to stay false even after a city has arrived.
        assertFalse(HomeFragment.bound)

        main.findViewById<View>(R.id.tv_search).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun failedCategoriesShowTheErrorLayerAndATapRetries() {
        // A server that is started and then stopped at once gives the category fetch nothing to
        // reach, so the error layer appears.
        server = AppRun.startServer("{}").apply { stop() }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
        val error = home.findViewById<View>(R.id.request_error_layout)
        val loading = home.findViewById<View>(R.id.request_layout)
        AppRun.waitUntil("the error layer") { error.visibility == View.VISIBLE }
        val tabs = home.findViewById<SlidingTabLayout>(R.id.tabs)
        assertEquals(0, tabs.tabCount)

        // A freshly seeded server with one category is in place before the retry tap, and the
        // retry must load its data.
        server = AppRun.startServer("""{"categories": [{"id": 1, "name": "推荐"}]}""")
        error.performClick()
        AppRun.waitUntil("the tabs") { tabs.tabCount == 1 }
        // After a successful retry, both the error layer and the loading layer are hidden.
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun noSlidesHidesBannerAndSavedCityOnlyRefreshesTheStoredValue() {
        // Storing a city before launch makes the home screen start with that city already shown.
        AppPrefs.setLocationCity("北京市")
        val main = start("[]")
        val banner = main.findViewById<Banner<*, *>>(R.id.banner)
        AppRun.waitUntil("the hidden banner") { banner.visibility == View.GONE }
        assertEquals("北京市", text(main, R.id.tv_location))

        // A fix with an empty city leaves the stored value untouched.
        locate("")
        assertEquals("北京市", AppPrefs.getLocationCity())
        locate("杭州市")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("杭州市", AppPrefs.getLocationCity())
        // With a city already saved, a new fix updates only the stored value; the label keeps the
        // city that was shown at launch.
        assertEquals("北京市", text(main, R.id.tv_location))
    }
}
