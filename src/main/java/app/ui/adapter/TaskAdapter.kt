/*
 * Binds each TaskModel to a list row with reward, unit, description, remaining and formatted
 * participant counts, and avatar. It registers two child views for click callbacks and picks a
 * corner badge by task type.
 */
package app.ui.adapter

import androidx.annotation.LayoutRes
import app.utils.AddressResolver
import app.utils.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tools.qutaomi.R
import com.tools.qutaomi.model.TaskModel

class TaskAdapter(@LayoutRes val layoutResId:Int) : BaseQuickAdapter<TaskModel, BaseViewHolder>(layoutResId) {

    init {
        // Registering these ids in init lets the adapter's child click listener receive taps on
        // the collect and share views of every row.
        addChildClickViewIds(R.id.tv_collect, R.id.tv_share)
    }

    override fun convert(helper: BaseViewHolder, item: TaskModel) {
        helper.setText(R.id.tv_title, item.title)
            .setText(R.id.tv_money, item.remuneration)
            .setText(R.id.tv_unit, item.unit)
            .setText(R.id.tv_text, item.introduce)
            .setText(R.id.tv_sy_total, item.remaining_number.toString())
            .setText(R.id.tv_total, AddressResolver.formatCount(item.join_number))
        ImageLoader.load(context,item.avatar, R.drawable.ic_login_head, imageView = helper.getView(R.id.iv_head))
        // Only the placeholder drawable decides what is shown here: tasks_type 1 selects iv_gg,
        // and any other value selects hot_home.
        ImageLoader.load(context,"",if(item.tasks_type==1) R.drawable.iv_gg else R.drawable.hot_home, imageView = helper.getView(R.id.iv_hot_gg))
    }
}
