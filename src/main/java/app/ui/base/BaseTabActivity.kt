package app.ui.base

import androidx.viewpager.widget.ViewPager
import c.r.b.k_2
import com.google.android.material.tabs.TabLayout
import com.tools.qutaomi.R
import com.tools.qutaomi.ui.activity.BaseActivity

abstract class BaseTabActivity : BaseActivity<Unit>() {

    override fun getLayoutId(): Int? {
        return R.layout.tab_layout
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun initView() {
        // Without the tab view the pager is never set up.
        val tab = findViewById<TabLayout>(R.id.tab) ?: return
        val count = getTabCount()
        // setupWithViewPager rebuilds the tabs from the pager adapter's titles and removes these.
        for (i in 0 until count) {
            tab.addTab(tab.newTab())
        }
        findViewById<ViewPager>(R.id.viewPager)?.run {
            adapter = getPagerAdapter()
            tab.setupWithViewPager(this)
        }
    }

    override fun handleData(data: Unit) {
    }

    abstract fun getPagerAdapter(): k_2

    abstract fun getTabCount(): Int

    override fun request(tag: String, success: (Unit) -> Unit, error: () -> Unit) {
    }
}
