/*
 * Binds each MediaModel to a card that shows the avatar, title, nickname, formatted participant
 * count and verified badge. The picture is given its width and height before loading starts, and
 * it is hidden when the item has no picture.
 */
package app.ui.adapter

import android.text.TextUtils
import androidx.annotation.LayoutRes
import app.utils.AddressResolver
import app.utils.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tools.qutaomi.R
import com.tools.qutaomi.model.MediaModel
import com.tools.qutaomi.widget.ScaleImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy

class MediaAdapter(@LayoutRes val layoutResId:Int) : BaseQuickAdapter<MediaModel, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: MediaModel) {
        ImageLoader.load(context,item.avatar,  R.drawable.ic_login_head, imageView = helper.getView(R.id.iv_head))
        val iv=helper.getView<ScaleImageView>(R.id.iv_image)
        iv.setImageSize(item.width,item.height)
        // DiskCacheStrategy.ALL stores both the original and the decoded image on disk, so rows
        // that are revisited can be loaded from the cache.
        ImageLoader.load(context,item.picture, imageView = iv, diskCacheStrategy =DiskCacheStrategy.ALL )
        helper.setText(R.id.tv_title,item.title)
            .setText(R.id.tv_username,item.nickname)
            .setText(R.id.tv_total, AddressResolver.formatCount(item.join_number))
            .setGone(R.id.iv_image,TextUtils.isEmpty(item.picture))
            .setVisible(R.id.iv_vip,item.is_auth==1)
    }
}
