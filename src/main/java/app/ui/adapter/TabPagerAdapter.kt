/*
 * Feeds a ViewPager with one HomeListNewFragment per TabModel, using each tab's name as the page
 * title and its id to create the fragment.
 */
package app.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.tools.qutaomi.model.TabModel
import com.tools.qutaomi.ui.fragment.HomeListNewFragment

class TabPagerAdapter(fm: FragmentManager,val data:List<TabModel>): FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return data.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return data[position].name
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so each
     * fragment keeps the id it was created with.
     */
    override fun getItem(position: Int): HomeListNewFragment {
        return HomeListNewFragment.newInstance(data[position].id)
    }
}
