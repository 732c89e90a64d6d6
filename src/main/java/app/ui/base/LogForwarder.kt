/*
 * Implements d_2 by passing each message on to DebugLog and ignoring its priority.
 */
package app.ui.base

import app.utils.DebugLog
import e.f.a.h.d_2

object LogForwarder : d_2 {

    override fun a(priority: Int, message: String?) {
        DebugLog.log(message)
    }
}
