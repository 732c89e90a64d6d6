/*
 * Covers SplashActivity's consent dialog, channel fetch, activation and hand-off to MainActivity,
 * using a local ApiServer seeded with the channel id to return. start seeds the server and
 * launches the splash; consent taps the dialog's ok button and drains the looper. Timed steps are
 * advanced with idleFor on the main looper. This lets the tests check both that MainActivity is
 * not started too early and that it starts once enough simulated time has passed.
 */
package com.tools.qutaomi

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import app.utils.AppPrefs
import com.blankj.utilcode.util.SPUtils
import com.tools.qutaomi.ui.activity.MainActivity
import com.tools.qutaomi.ui.activity.SplashActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        SPUtils.getInstance("config_xml").clear()
        AppRun.grantLocation()
    }

    @After
    fun tearDown() = server.stop()

    private fun start(channel: Int): SplashActivity {
        server = AppRun.startServer("""{"channels": {"official": $channel}}""")
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    private fun consent() {
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun startedMain(splash: SplashActivity): Boolean =
        shadowOf(splash).nextStartedActivity?.component?.className == MainActivity::class.java.name

    @Test
    fun consentSavesChannelActivatesAndOpensMainAfterTheAd() {
        val splash = start(1001)
        consent()
        val container = splash.findViewById<ViewGroup>(R.id.mSplashContainer)
        // Waits until an ad view is in the container and the server has recorded an activation.
        AppRun.waitUntil("the ad") { container.childCount > 0 && server.activations().isNotEmpty() }

        assertTrue(AppPrefs.isPrivacyAuthorized())
        assertEquals(1001, AppPrefs.getChannelId())
        assertEquals(1, server.activations().size)
        val versionName = splash.packageManager.getPackageInfo(splash.packageName, 0).versionName!!
        // The channel request must carry the installed version name.
        assertEquals(versionName, server.requests().first { it["path"] == "getChannelAb" }["version"])
        assertEquals(View.GONE, splash.findViewById<View>(R.id.request_layout).visibility)
        // Nothing is started while the ad is still showing.
        assertNull(shadowOf(splash).nextStartedActivity)
        // After 3000 ms more of simulated time, the splash opens MainActivity and finishes.
        idleFor(3000)
        assertTrue(startedMain(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun decliningFinishesWithoutCallingTheServer() {
        val splash = start(1001)
        // Declining finishes the splash before any request is made, and privacy stays
        // unauthorized.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(splash.isFinishing)
        assertTrue(server.requests().isEmpty())
        assertFalse(AppPrefs.isPrivacyAuthorized())
    }

    @Test
    fun failedChannelFetchShowsErrorAndTapRetries() {
        // With consent already stored, no dialog appears and the channel fetch starts at once; the
        // stopped server makes that fetch fail.
        AppPrefs.setPrivacyAuthorized(true)
        server = AppRun.startServer("""{"channels": {"official": 1001}}""")
        server.stop()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val error = splash.findViewById<View>(R.id.request_error_layout)
        AppRun.waitUntil("the error layer") { error.visibility == View.VISIBLE }
        assertNull(ShadowDialog.getLatestDialog())

        server = AppRun.startServer("""{"channels": {"official": 1001}}""")
        // Tapping the error layer retries against the new server, which then stores the channel
        // and records an activation.
        error.performClick()
        AppRun.waitUntil("the retried fetch") { server.activations().isNotEmpty() }
        assertEquals(1001, AppPrefs.getChannelId())
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun channel3000SkipsTheAd() {
        // For this channel, no ad view is added and MainActivity opens within 500 ms of simulated
        // time, yet activation is still sent.
        val splash = start(3000)
        consent()
        AppRun.waitUntil("the channel") { AppPrefs.getChannelId() == 3000 }
        assertNull(shadowOf(splash).nextStartedActivity)
        idleFor(500)

        assertTrue(startedMain(splash))
        assertEquals(0, splash.findViewById<ViewGroup>(R.id.mSplashContainer).childCount)
        AppRun.waitUntil("the activation") { server.activations().size == 1 }
    }
}
