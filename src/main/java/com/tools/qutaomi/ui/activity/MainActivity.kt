/*
 * Two-tab home screen that puts the home and square pages in a FragmentPagerAdapter. It makes no
 * request of its own, so BaseActivity skips the first request behind the loading layer.
 */
package com.tools.qutaomi.ui.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.base.BaseTabActivity
import com.tools.qutaomi.R
import com.tools.qutaomi.ui.fragment.MediaListFragment
import com.tools.qutaomi.ui.home.HomeFragment

class MainActivity : BaseTabActivity() {

    override fun getPagerAdapter(): FragmentPagerAdapter {
        val pages = listOf<Fragment>(HomeFragment.newInstance(), MediaListFragment.newInstance())
        val titles = listOf(getString(R.string.home_text), getString(R.string.square_text))
        // With this behaviour only the selected page reaches RESUMED; the other page stops at
        // STARTED.
        return object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.size

            override fun getItem(position: Int): Fragment = pages[position]

            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
    }

    /**
     * Matches the two pages built above.
     */
    override fun getTabCount(): Int = 2

    override fun useLoadingLayout(): Boolean = false
}
