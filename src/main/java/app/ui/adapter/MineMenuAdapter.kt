/*
 * Binds menu labels to rows and picks each row's icon and divider by position rather than by label
 * text. The first four rows get fixed icons, and only the fourth one hides its divider.
 */
package app.ui.adapter

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tools.qutaomi.R

class MineMenuAdapter(@LayoutRes val layoutResId:Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.name,item)
        // Because the choice follows layoutPosition, reordering the labels gives them different
        // icons; positions past 3 match no case and keep whatever icon and line state the recycled
        // view already had.
        when(helper.layoutPosition){
            0->helper.setImageResource(R.id.icon,R.drawable.ic_cooperate)
                    .setVisible(R.id.line,true)
            1->helper.setImageResource(R.id.icon,R.drawable.ic_suggestion)
                    .setVisible(R.id.line,true)
            2->helper.setImageResource(R.id.icon,R.drawable.ic_about)
                    .setVisible(R.id.line,true)
            3->helper.setImageResource(R.id.icon,R.drawable.ic_setting)
                    .setVisible(R.id.line,false)
        }
    }
}
