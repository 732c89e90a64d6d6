/*
 * Checks app rules in isolation under Robolectric: the search log kept in AppPrefs, row visibility
 * in the two menu adapters, the PermissionHelper callbacks and toast, and MediaModel parceling.
 * Each test starts from a cleared prefs file. Adapters are rendered by attaching them to a
 * detached RecyclerView of fixed size, so their rows exist without an activity. The permission
 * test moves Robolectric's permission state from granted to denied. It builds UtilsTransActivity
 * from the intent the helper started, in order to answer the request.
 */
package com.tools.qutaomi

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager
import android.os.Parcel
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.MineMenuAdapter
import app.ui.adapter.SettingsMenuAdapter
import app.utils.AppPrefs
import app.utils.PermissionHelper
import app.utils.UserManager
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.google.gson.Gson
import com.tools.qutaomi.model.MediaModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clearPrefs() = SPUtils.getInstance("config_xml").clear()

    @Test
    fun searchLogKeepsTenNewestFirstWithoutRepeatsOrEmpties() {
        ('a'..'l').forEach { AppPrefs.addSearchLogTask(it.toString()) }
        AppPrefs.addSearchLogTask("e")
        AppPrefs.addSearchLogTask("")
        assertEquals("e,l,k,j,i,h,g,f,d,c".split(","), AppPrefs.getSearchLogTasks())
    }

    /**
     * Measures and lays out the list at exactly 720 by 4000 pixels so rows get bound; only the
     * children that layout created are returned.
     */
    private fun rows(adapter: RecyclerView.Adapter<*>): List<View> {
        val rv = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter }
        rv.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 720, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    @Test
    fun menuRowsFollowSignInAndPosition() {
        val settings = SettingsMenuAdapter(R.layout.item_menu).apply { setList(listOf("a", "b", "c", "d")) }
        // While signed out, the settings adapter produces three rows for its four items.
        assertEquals(3, rows(settings).size)
        // Saving a token signs in; laying out the same adapter again then gives all four rows.
        UserManager.saveToken("token-1")
        val signedIn = rows(settings)
        assertEquals(listOf("a", "b", "c", "d"), signedIn.map { it.findViewById<TextView>(R.id.name).text.toString() })
        // The third row shows its description and hides its arrow, and the last row hides its
        // divider line.
        assertEquals(View.VISIBLE, signedIn[2].findViewById<View>(R.id.tv_describe).visibility)
        assertEquals(View.INVISIBLE, signedIn[2].findViewById<View>(R.id.arrow).visibility)
        assertEquals(View.INVISIBLE, signedIn[3].findViewById<View>(R.id.line).visibility)

        val mine = rows(MineMenuAdapter(R.layout.item_menu).apply { setList(listOf("a", "b", "c", "d")) })
        // Mine menu rows take their icons by position, in exactly this order.
        assertEquals(listOf(R.drawable.ic_cooperate, R.drawable.ic_suggestion, R.drawable.ic_about, R.drawable.ic_setting),
            mine.map { shadowOf(it.findViewById<ImageView>(R.id.icon).drawable).createdFromResId })
        assertEquals(View.INVISIBLE, mine[3].findViewById<View>(R.id.line).visibility)
    }

    @Test
    fun permissionRequestCallsGrantedOrDeniedAndToasts() {
        val calls = mutableListOf<String>()
        fun request(vararg permissions: String) = PermissionHelper.requestPermissions(app, "why", "no location", arrayOf(*permissions),
            { calls += "granted" }, { calls += "denied $it" }, { forever, _ -> calls += "forever $forever" })

        AppRun.grantLocation()
        request(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        // With both location permissions granted, only the granted callback runs.
        assertEquals(listOf("granted"), calls)

        // Fine location is denied and marked as needing a rationale, while coarse stays granted
        // from the earlier grant.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        request(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        // The helper started UtilsTransActivity; building it from that recorded intent carries out
        // its permission request.
        val asking = Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Only the missing permission is requested, because coarse location is already granted.
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(asking).lastRequestedPermission.requestedPermissions.toList())
        // Answering with a denial adds the denied callback entry listing the denied permissions,
        // and the forever callback is not called.
        asking.onRequestPermissionsResult(1, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf("granted", "denied [$ACCESS_FINE_LOCATION]"), calls)
        // The denial message passed to the helper is shown as a toast.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)
        assertEquals("no location", toast.text.toString())
    }

    @Test
    fun mediaModelSurvivesAParcel() {
        val gson = Gson()
        val media = gson.fromJson("""{"id":7,"title":"t","picture":"p","join_number":3,"nickname":"n","avatar":"a",
            "is_auth":1,"merchant_id":9,"details_url":"d","width":300,"height":400,"is_ad":1,"ad_link":"l",
            "is_outerlink":1,"outerlink_text":"o"}""", MediaModel::class.java)
        val parcel = Parcel.obtain()
        media.writeToParcel(parcel, 0)
        // The read position must be rewound to 0 before the written data can be read back.
        parcel.setDataPosition(0)
        // Comparing the Gson form of the original with that of the unparceled copy checks that
        // every serialized field survives writeToParcel and CREATOR.
        assertEquals(gson.toJson(media), gson.toJson(MediaModel.CREATOR.createFromParcel(parcel)))
    }
}
