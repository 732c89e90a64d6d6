/*
 * Binds settings labels to rows and sets the arrow, the description text and the divider according
 * to position. It hides the final entry from logged-out users by reporting one row fewer than the
 * data holds.
 */
package app.ui.adapter

import androidx.annotation.LayoutRes
import app.utils.UserManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tools.qutaomi.R
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils

class SettingsMenuAdapter(@LayoutRes val layoutResId:Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    // The last entry is only shown to logged-in users
    override fun getDefItemCount(): Int {
        // The login state is read every time the count is requested, so a change takes effect once
        // the adapter is notified; for example, five labels give five rows when logged in and four
        // when logged out.
        return if (UserManager.isLogin()) {
            super.getDefItemCount()
        } else {
            data.size-1
        }
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.name,item)
        // Positions beyond 3 match no case and keep the visibility settings of the recycled view.
        when(helper.layoutPosition){
            0->helper.setVisible(R.id.arrow,true)
                    .setVisible(R.id.tv_describe,false)
                    .setVisible(R.id.line,true)
            1->helper.setVisible(R.id.arrow,true)
                    .setVisible(R.id.tv_describe,false)
                    .setVisible(R.id.line,true)
            // The third row shows a size in place of the arrow: the internal cache, external cache
            // and code cache directory lengths are summed in bytes, then formatted by
            // byte2FitMemorySize into a unit such as KB or MB. The sizes are read from disk on
            // every bind.
            2->helper.setVisible(R.id.arrow,false)
                    .setVisible(R.id.tv_describe,true)
                    .setText(R.id.tv_describe,ConvertUtils.byte2FitMemorySize(FileUtils.getLength(PathUtils.getInternalAppCachePath())+FileUtils.getLength(
                        PathUtils.getExternalAppCachePath()
                    )+FileUtils.getLength(
                        PathUtils.getInternalAppCodeCacheDir()
                    )))
                    .setVisible(R.id.line,true)
            3->helper.setVisible(R.id.arrow,true)
                    .setVisible(R.id.tv_describe,false)
                    .setVisible(R.id.line,false)
        }
    }
}
