/*
 * Base for screens made of a TabLayout above a ViewPager, using a shared tab layout with no
 * toolbar and no data request. Subclasses supply the pager adapter and the tab count, and initData
 * connects the two.
 */
package app.ui.base

import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.tools.qutaomi.R
import com.tools.qutaomi.ui.activity.BaseActivity

abstract class BaseTabActivity : BaseActivity<Unit>() {

    override fun childLayoutResID(): Int? {
        return R.layout.tab_layout
    }

    override fun toolBarLayoutResID(): Int? {
        return null
    }

    override fun initData() {
        // Returns early when the layout has no tab view, which also leaves the pager without an
        // adapter.
        val tab = findViewById<TabLayout>(R.id.tab) ?: return
        val count = getTabCount()
        // setupWithViewPager repopulates the tabs from the adapter's count and titles, replacing
        // the blank tabs added here.
        for (i in 0 until count) {
            tab.addTab(tab.newTab())
        }
        findViewById<ViewPager>(R.id.viewPager)?.run {
            adapter = getPagerAdapter()
            tab.setupWithViewPager(this)
        }
    }

    override fun setData(data: Unit) {
    }

    abstract fun getPagerAdapter(): FragmentPagerAdapter

    abstract fun getTabCount(): Int

    override fun sendRequest(tag: String, success: (Unit?) -> Unit, error: () -> Unit) {
    }
}
