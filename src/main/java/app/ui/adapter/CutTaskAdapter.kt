/*
 * Binds each CutTaskModel to a list row by setting its text fields, showing the badge only when
 * is_auth is 1, and loading the avatar with a placeholder. It also builds a row of tag chips in
 * code for each item.
 */
package app.ui.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.utils.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tools.qutaomi.R
import com.tools.qutaomi.model.CutTaskModel
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils

class CutTaskAdapter(@LayoutRes val layoutResId:Int) : BaseQuickAdapter<CutTaskModel, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: CutTaskModel) {
        helper.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_money, item.remuneration)
            .setText(R.id.tv_unit, item.unit)
            .setText(R.id.tv_text, item.introduce)
            .setVisible(R.id.iv_vip, item.is_auth == 1)
        ImageLoader.load(context,item.avatar, R.drawable.ic_login_head, imageView = helper.getView(R.id.iv_head))
        val ll=helper.getView<LinearLayout>(R.id.tags)
        // Rows are recycled, so the chips left by the previous item must be cleared first; without
        // this, tags would pile up as the list scrolls.
        ll.removeAllViews()
        // When tags is null, nothing is added and the container stays empty.
        item.tags?.forEach {
            val tv=TextView(ll.context)
            tv.text=it.name
            tv.textSize=11F
            // Padding is given in dp and converted to pixels, 6dp horizontally and 2dp vertically,
            // so the chips keep the same physical size on any screen density.
            tv.setPadding(ConvertUtils.dp2px(6F),ConvertUtils.dp2px(2F),ConvertUtils.dp2px(6F),ConvertUtils.dp2px(2F))
            tv.setBackgroundResource(R.drawable.task_tag)
            tv.setTextColor(ColorUtils.getColor(R.color.tagTextColor))
            // MarginLayoutParams carries the 8dp end margin that separates neighbouring chips
            // inside the LinearLayout.
            val params=ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            params.marginEnd=ConvertUtils.dp2px(8F)
            tv.layoutParams=params
            ll.addView(tv)
        }
    }
}
