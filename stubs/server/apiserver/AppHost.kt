// The start command's host: runs the app under Robolectric (its host here) against the stand-in API server.
package apiserver

import android.content.ComponentName
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SlidingTabLayout
import com.tools.qutaomi.AppRun
import com.tools.qutaomi.R
import com.tools.qutaomi.ui.activity.MainActivity
import com.tools.qutaomi.ui.activity.SplashActivity
import com.tools.qutaomi.utils.location.LocationService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        AppRun.startServer(File("stubs/server/sample.json").readText())
        AppRun.grantLocation()
        val app = RuntimeEnvironment.getApplication()
        val location = Robolectric.setupService(LocationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LocationService::class.java), location.onBind(null))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        AppRun.waitUntil("the splash ad") { splash.findViewById<android.view.ViewGroup>(R.id.mSplashContainer).childCount > 0 }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        println("Screen: " + main.javaClass.simpleName)
        val tabs = main.findViewById<SlidingTabLayout>(R.id.tabs)
        AppRun.waitUntil("the category tabs") { tabs.tabCount > 0 }
        // no location fix comes here: the home's five-second location timeout lets the lists load
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        println("Tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTitleView(it).text })
        AppRun.waitUntil("the task rows") { main.findViewById<RecyclerView>(R.id.rv)?.adapter?.itemCount ?: 0 > 0 }
        val rows = main.findViewById<RecyclerView>(R.id.rv)
        for (i in 0 until rows.childCount) {
            println("Row: " + rows.getChildAt(i).findViewById<TextView>(R.id.tv_title).text)
        }
    }
}
