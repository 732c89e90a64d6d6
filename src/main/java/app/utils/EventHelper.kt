/*
 * Posts a message to the default EventBus for its subscribers.
 */
package app.utils

import com.tools.qutaomi.model.ObjMessage
import org.greenrobot.eventbus.EventBus

object EventHelper {

    fun post(msg: ObjMessage) {
        EventBus.getDefault().post(msg)
    }
}
